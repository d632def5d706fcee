/*
 * Shows a list of media items in a RecyclerView, fetched page by page from Confs.urlJsonMidias
 * with the tab parameter "mais_compartilhados". onCreateView builds the views and the adapter.
 * onActivityCreated then fills a request map, hands it and the adapter to a LoadOnScrollMidias
 * scroll listener, and sends the first RetornarMidiasJson request. Swipe-to-refresh is enabled
 * only after that first page arrives. A refresh resets the page in the same map and swaps in the
 * new items.
 */
package mirivel.compartilhador;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentMaisCompartilhados extends Fragment {

    private RecyclerView mRecyclerView;
    private ProgressBar mPbLoadRecyclerMidias;
    private SwipeRefreshLayout mSwipeRefresh;

    private AdapterMidias adapter;
    private LoadOnScrollMidias loadOnScrollMidias;

    /**
     * Request parameters shared by the first request, the scroll listener and each refresh;
     * onRefresh changes this map object in place.
     */
    private Map<String, String> params;
    private String idChave;

    public FragmentMaisCompartilhados() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recyclerview_lista_midias, container, false);

        // A missing idChave intent extra becomes an empty string, which keeps the equals check in
        // onActivityCreated free of null.
        idChave = getActivity().getIntent().getStringExtra("idChave") != null ? getActivity().getIntent().getStringExtra("idChave") : "";
        mRecyclerView = rootView.findViewById(R.id.recyclerview_lista_midias);
        mSwipeRefresh = rootView.findViewById(R.id.swipe_refresh_lista_midias);
        mPbLoadRecyclerMidias = rootView.findViewById(R.id.progressbar_load_recycler_midias);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // Disabled until the first load finishes, so a pull cannot overlap the initial request.
        mSwipeRefresh.setEnabled(false);

        adapter = new AdapterMidias(linearLayoutManager, idChave, getActivity());
        mRecyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        params = new HashMap<>();
        int versionCode = 41;
        params.put("pag", "0");
        params.put("aba", "mais_compartilhados");
        // The value 41 is sent as the string "41" under versao.
        params.put("versao", new Integer(versionCode).toString());
        // idChave is only added to the request when it is non-empty.
        if (!idChave.equals("")) {
            params.put("idChave", idChave);
        }

        loadOnScrollMidias = new LoadOnScrollMidias(mRecyclerView, params, adapter);
        mRecyclerView.addOnScrollListener(loadOnScrollMidias);

        RetornarMidiasJson retornarMidiasJson = new RetornarMidiasJson(getActivity(), Confs.urlJsonMidias, params);
        retornarMidiasJson.setOnCompleteEventListener(new RetornarMidiasJson.OnCompleteEventListener() {
            @Override
            public void onComplete(ArrayList<Midia> midias, int primeiro) {
                // The progress bar gives way to the list even when the first page is empty; the
                // scroll listener is then told the load is done and refresh is enabled.
                mPbLoadRecyclerMidias.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);

                if (midias.size() > 0) {
                    adapter.addItens(midias);
                }

                loadOnScrollMidias.setCarregado();
                mSwipeRefresh.setEnabled(true);
            }
        });

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override public void onRefresh() {
                // Unlike the random tab, only the page is reset here; the other parameters stay as
                // they were set.
                params.put("pag", "0");

                loadOnScrollMidias.setSwipe();
                RetornarMidiasJson retornarMidiasJson = new RetornarMidiasJson(getActivity(), Confs.urlJsonMidias, params);
                retornarMidiasJson.setOnCompleteEventListener(new RetornarMidiasJson.OnCompleteEventListener() {
                    @Override
                    public void onComplete(ArrayList<Midia> midias, int primeiro) {
                        // The reply is dropped if the fragment is not visible, and in that case
                        // the spinner is not stopped here.
                        if (isVisible()) {
                            if (midias.size() > 0) {
                                // The old list is only cleared when the reply has items;
                                // setCarregadoSwipe receives 1 for a non-empty reply and 0 for an
                                // empty one.
                                adapter.limparItens();
                                adapter.addItens(midias);
                            }
                            mSwipeRefresh.setRefreshing(false);
                            loadOnScrollMidias.setCarregadoSwipe(midias.size() > 0 ? 1 : 0);
                        }
                    }
                });
            }
        });
    }

}
