/*
 * Posts the given params to url and turns the JSON reply into Midia objects. The request is queued
 * inside the constructor and its answer goes only to the listener, so setOnCompleteEventListener
 * has to be called before the reply arrives. Both the reply and the error path end in exactly one
 * onComplete call.
 */
package mirivel.compartilhador;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks for one page of media when constructed, with a copy of the params. A failed request or an
 * unreadable reply gives an empty list and primeiro 0.
 */
public class RetornarMidiasJson {

    public interface OnCompleteEventListener {
        void onComplete(ArrayList<Midia> midias, int primeiro);
    }

    private OnCompleteEventListener listener;

    public RetornarMidiasJson(Context context, String url, Map<String, String> params) {
        new VolleyProvider(context);
        // Copied because LoadOnScrollMidias writes the next pag and primeiro into the same map,
        // which would otherwise change this request's body.
        final Map<String, String> paramsPedido = new HashMap<>(params);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String resposta) {
                ArrayList<Midia> midias = new ArrayList<>();
                int primeiro = 0;
                try {
                    JSONObject json = new JSONObject(resposta);
                    JSONArray lista = json.getJSONArray("midias");
                    for (int i = 0; i < lista.length(); i++) {
                        JSONObject m = lista.getJSONObject(i);
                        midias.add(new Midia(m.getInt("id"), m.getString("titulo"), m.getString("imagem")));
                    }
                    // Read after the items, so a reply with a full list but no primeiro key still
                    // throws, and the catch drops those items.
                    primeiro = json.getInt("primeiro");
                } catch (JSONException e) {
                    // Drops items already parsed, so a partly readable reply gives an empty list,
                    // not a partial page.
                    midias.clear();
                }
                listener.onComplete(midias, primeiro);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onComplete(new ArrayList<Midia>(), 0);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these into the POST body.
                return paramsPedido;
            }
        };
        // Each page and each refresh goes to the server instead of being answered from an earlier
        // cached reply.
        request.setShouldCache(false);
        VolleyProvider.getRequestQueue().add(request);
    }

    public void setOnCompleteEventListener(OnCompleteEventListener listener) {
        this.listener = listener;
    }

}
