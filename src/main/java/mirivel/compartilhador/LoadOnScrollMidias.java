/*
 * Pages through the server's media for one list as a scroll listener. The owner calls setCarregado
 * once the first page is in, setSwipe when a refresh starts, setCarregadoSwipe when it ends, and
 * setPrimeiro with the anchor the server returned. Params is the owner's map, not a copy: pag and
 * primeiro are written into it before each request, so its other keys go along too. Each page
 * reply is appended to the adapter, or marks the end when empty.
 */
package mirivel.compartilhador;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Map;

/**
 * Loads the next page when the last item shows; not before the first load, during a load or a
 * refresh, nor after an empty page.
 */
public class LoadOnScrollMidias extends RecyclerView.OnScrollListener {

    private RecyclerView mRecyclerView;
    private Map<String, String> params;
    private AdapterMidias adapter;

    /**
     * Index of the last page asked for; the first load counts as page 0.
     */
    private int pag = 0;
    /**
     * Sent with every page so the server keeps paging over the same set.
     */
    private int primeiro = 0;
    private boolean carregado = false;
    private boolean carregando = false;
    private boolean swipe = false;
    private boolean fim = false;

    public LoadOnScrollMidias(RecyclerView recyclerView, Map<String, String> params, AdapterMidias adapter) {
        this.mRecyclerView = recyclerView;
        this.params = params;
        this.adapter = adapter;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // With 10 items the last index is 9, so a view whose last visible position is 8 returns
        // here and one showing 9 loads.
        if (!carregado || carregando || swipe || fim
                || layoutManager.findLastVisibleItemPosition() < adapter.getItemCount() - 1) {
            return;
        }
        // Set before the request, so scroll events that arrive while it is out send no second
        // request for the same page.
        carregando = true;
        // Raised before asking, so the first scroll load asks for page 1.
        pag++;
        params.put("pag", Integer.toString(pag));
        params.put("primeiro", Integer.toString(primeiro));

        RetornarMidiasJson retornarMidiasJson = new RetornarMidiasJson(mRecyclerView.getContext(), Confs.urlJsonMidias, params);
        retornarMidiasJson.setOnCompleteEventListener(new RetornarMidiasJson.OnCompleteEventListener() {
            @Override
            public void onComplete(ArrayList<Midia> midias, int primeiro) {
                if (midias.size() > 0) {
                    adapter.addItens(midias);
                } else {
                    // Blocks further loads until a refresh that brings items clears it.
                    fim = true;
                }
                carregando = false;
            }
        });
    }

    public void setCarregado() {
        carregado = true;
    }

    public void setSwipe() {
        swipe = true;
    }

    /** 1: the refresh brought items, paging starts again from page 0. 0: the counter stays. */
    public void setCarregadoSwipe(int carregadoSwipe) {
        swipe = false;
        if (carregadoSwipe == 1) {
            pag = 0;
            fim = false;
        }
    }

    public void setPrimeiro(int primeiro) {
        this.primeiro = primeiro;
    }

}
