/*
 * Keeps the media list behind a RecyclerView and binds each row, inflated from item_midia, to one
 * Midia. The list only grows through addItens, which appends a page and announces just the new
 * range, and limparItens empties it before a refresh.
 */
package mirivel.compartilhador;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each media's title and picture. The picture loads through VolleyProvider's image loader.
 */
public class AdapterMidias extends RecyclerView.Adapter<AdapterMidias.MidiaViewHolder> {

    /**
     * The adapter's own list; position in it is the row position that RecyclerView asks for.
     */
    private ArrayList<Midia> midias = new ArrayList<>();
    private Context context;

    public AdapterMidias(LinearLayoutManager linearLayoutManager, String idChave, Context context) {
        this.context = context;
    }

    static class MidiaViewHolder extends RecyclerView.ViewHolder {
        TextView mTitulo;
        ImageView mImagem;

        MidiaViewHolder(View itemView) {
            super(itemView);
            mTitulo = itemView.findViewById(R.id.titulo_midia);
            mImagem = itemView.findViewById(R.id.imagem_midia);
        }
    }

    @Override
    public MidiaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // False attaches nothing yet but keeps the parent's layout params, since RecyclerView
        // attaches the row itself.
        return new MidiaViewHolder(LayoutInflater.from(context).inflate(R.layout.item_midia, parent, false));
    }

    @Override
    public void onBindViewHolder(MidiaViewHolder holder, int position) {
        Midia midia = midias.get(position);
        holder.mTitulo.setText(midia.titulo);
        VolleyProvider.getImageLoader().get(midia.imagem, holder.mImagem);
    }

    @Override
    public int getItemCount() {
        return midias.size();
    }

    public void addItens(ArrayList<Midia> novas) {
        // Taken before addAll, so with 10 items and a page of 10 the range announced is 10 to 19.
        int inicio = midias.size();
        midias.addAll(novas);
        notifyItemRangeInserted(inicio, novas.size());
    }

    public void limparItens() {
        midias.clear();
        // A full change is announced because every earlier position is gone.
        notifyDataSetChanged();
    }

}
