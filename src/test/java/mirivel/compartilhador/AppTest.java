/*
 * Robolectric tests that drive MainActivity against ServidorMidias, started for each test on a
 * free port over a temporary copy of its data file. Waiting rests on counting Volley request
 * events: abrir puts CONTADOR on the request queue, and esperar runs the main looper in 20 ms
 * steps until a condition holds or 10 s pass. Helpers read private state through reflection,
 * scroll the list and fire the pull-to-refresh listener, and some tests append lines to the data
 * file to make new media appear.
 */
package mirivel.compartilhador;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import servidor.ServidorMidias;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Static because CONTADOR is static and outlives each activity; the counts are reset before
     * each test.
     */
    static int enviados, terminados;
    static final RequestQueue.RequestEventListener CONTADOR = (pedido, evento) -> {
        if (evento == RequestQueue.RequestEvent.REQUEST_QUEUED) enviados++;
        if (evento == RequestQueue.RequestEvent.REQUEST_FINISHED) terminados++;
    };
    /**
     * Also true when nothing was queued, but esperar idles the looper before its first check, so
     * requests queued during that idle are counted.
     */
    static final BooleanSupplier RESPONDIDOS = () -> enviados == terminados;

    @Rule public TemporaryFolder pasta = new TemporaryFolder();
    private HttpServer servidor;
    private Path dados;

    /** The stand-in server on a free port, on a copy of its data, and Confs pointing at it. */
    @Before
    public void iniciarServidor() throws Exception {
        enviados = terminados = 0;
        // Each test gets its own copy, so appending lines or emptying the file leaves the shared
        // data untouched.
        dados = Files.copy(Paths.get("stubs/servidor/midias.tsv"), pasta.getRoot().toPath().resolve("midias.tsv"));
        // The server looks for imagens beside the data file, so a link there reaches the real
        // pictures.
        Files.createSymbolicLink(dados.resolveSibling("imagens"), Paths.get("stubs/servidor/imagens").toAbsolutePath());
        servidor = ServidorMidias.iniciar(0, dados.toString());
        // Confs is static, so this also undoes the address a previous test may have set.
        Confs.urlJsonMidias = "http://127.0.0.1:" + servidor.getAddress().getPort() + "/midias";
    }

    /** Lets the pictures arrive: a batch of them still posted when the test ends would be lost. */
    @After
    public void pararServidor() {
        // Looks into Volley's ImageLoader inside SimpleImageLoader: a pending batch runnable or an
        // in-flight request means pictures are still coming.
        Object imagens = getField(VolleyProvider.getImageLoader(), "imageLoader");
        esperar(() -> getField(imagens, "mRunnable") == null && ReflectionHelpers.<Map<?, ?>>getField(imagens, "mInFlightRequests").isEmpty());
        servidor.stop(0);
    }

    static MainActivity abrir(String idChave) {
        new VolleyProvider(RuntimeEnvironment.getApplication());
        // Removed first so CONTADOR sits on the queue once even when abrir runs more than once and
        // the queue is the same, which would otherwise double every count.
        VolleyProvider.getRequestQueue().removeRequestEventListener(CONTADOR);
        VolleyProvider.getRequestQueue().addRequestEventListener(CONTADOR);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("idChave", idChave);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Shows the tab and waits for its first page. */
    static Fragment aba(MainActivity activity, int aba) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(aba);
        esperar(RESPONDIDOS);
        // FragmentPagerAdapter tags each fragment as android:switcher, the pager id and the
        // position.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + aba);
    }

    static void esperar(BooleanSupplier pronto) {
        long limite = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < limite) {
            // Runs main-looper tasks due in the next 20 ms; the sleep lets Volley's own threads
            // move on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (pronto.getAsBoolean()) return;
            try { Thread.sleep(10); } catch (InterruptedException e) { break; }
        }
        throw new AssertionError("tempo esgotado");
    }

    static List<Midia> midias(Fragment f) {
        // The adapter's live list, so later pages show up in it without fetching it again.
        return getField(getField(f, "adapter"), "midias");
    }

    static List<Integer> ids(Fragment f) {
        List<Integer> ids = new ArrayList<>();
        for (Midia m : midias(f)) ids.add(m.id);
        return ids;
    }

    static RecyclerView lista(Fragment f) {
        return f.getView().findViewById(R.id.recyclerview_lista_midias);
    }

    static int spinner(Fragment f) {
        return f.getView().findViewById(R.id.progressbar_load_recycler_midias).getVisibility();
    }

    /** Scrolls to the item, as a person does, and waits for what that asks. */
    static void rolar(Fragment f, int posicao) {
        lista(f).scrollToPosition(posicao);
        esperar(RESPONDIDOS);
    }

    static void rolarAteOFim(Fragment f) {
        // On an empty list this asks for position -1.
        rolar(f, midias(f).size() - 1);
    }

    /** Pulls the list down from its top. */
    static void puxar(Fragment f) {
        rolar(f, 0);
        // Calls the layout's private listener directly, as a finger drag would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(f.getView().findViewById(R.id.swipe_refresh_lista_midias), "mListener").onRefresh();
    }

    static void atualizar(Fragment f) {
        puxar(f);
        esperar(RESPONDIDOS);
    }

    private void acrescentar(String linha) throws Exception {
        Files.write(dados, (linha + "\n").getBytes("UTF-8"), StandardOpenOption.APPEND);
    }

    @Test
    public void abreNasTresAbasCadaUmaComSuaPrimeiraPagina() {
        MainActivity activity = abrir(null);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals("Aleatórios", pager.getAdapter().getPageTitle(2));
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, spinner(activity.getSupportFragmentManager().getFragments().get(2)));
        Fragment f = aba(activity, 2);
        assertEquals(View.GONE, spinner(f));
        assertEquals(10, new HashSet<>(ids(f)).size());
        // Novo lists the newest ids first.
        assertEquals(asList(25, 24, 23, 22, 21, 20, 19, 18, 17, 16), ids(aba(activity, 0)));
        assertEquals(asList(3, 15, 11, 21, 8, 16, 24, 5, 19, 10), ids(aba(activity, 1)));
    }

    @Test
    public void novoPaginaComOPrimeiroEAtualizaDoZero() throws Exception {
        Fragment f = aba(abrir(null), 0);
        // Id 26 is newer than the primeiro 25 sent since the first load, so the server leaves it
        // out of page 1: indices 10 to 19 hold 15 down to 6.
        acrescentar("26\tNovidade\t1\t1\t1.png");
        rolarAteOFim(f);
        assertEquals(asList(15, 14, 13, 12, 11, 10, 9, 8, 7, 6), ids(f).subList(10, 20));
        atualizar(f);
        // The refresh starts from page 0 with a new primeiro, so 26 now comes first.
        assertEquals(asList(26, 25, 24, 23, 22, 21, 20, 19, 18, 17), ids(f));
        rolarAteOFim(f);
        // After the refresh the ids run 26 down to 1, so page 1 covers indices 10 to 19 and index
        // 19 is 7.
        assertEquals(Integer.valueOf(7), ids(f).get(19));
    }

    @Test
    public void maisCompartilhadosPaginaEAtualiza() throws Exception {
        Fragment f = aba(abrir(null), 1);
        rolarAteOFim(f);
        assertEquals(asList(25, 1, 22, 13, 7, 18, 4, 14, 20, 9), ids(f).subList(10, 20));
        acrescentar("26\tViral\t999\t1\t1.png");
        atualizar(f);
        // With 999 shares the new id sorts ahead of every earlier one.
        assertEquals(asList(26, 3, 15, 11, 21, 8, 16, 24, 5, 19), ids(f));
    }

    @Test
    public void aleatoriosPaginaSemRepetirEAtualizaComNovaOrdem() {
        Fragment f = aba(abrir(null), 2);
        rolarAteOFim(f);
        rolarAteOFim(f);
        // Pages 1 and 2 add 10 and 5 items; with one shuffle order for all pages the 25 ids are
        // distinct.
        assertEquals(25, new HashSet<>(ids(f)).size());
        ReflectionHelpers.setField(f, "random", new Random(7));
        atualizar(f);
        // id_rand 236, new Random(7)'s first draw, shuffles the 25 ids so.
        assertEquals(asList(15, 17, 16, 22, 1, 2, 6, 14, 24, 3), ids(f));
    }

    @Test
    public void carregadorParaNaPaginaVaziaEEnquantoCarrega() throws Exception {
        Fragment f = aba(abrir(null), 1);
        LoadOnScrollMidias loader = getField(f, "loadOnScrollMidias");
        int antes = enviados;
        puxar(f);
        // During the refresh, reaching the last item sends no page request: only the refresh's one
        // is counted.
        lista(f).scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(antes + 1, enviados);
        esperar(RESPONDIDOS);
        // Two scroll events in a row send a single request, since the first leaves carregando set.
        loader.onScrolled(lista(f), 0, 1);
        loader.onScrolled(lista(f), 0, 1);
        assertEquals(antes + 2, enviados);
        rolarAteOFim(f);
        rolarAteOFim(f);
        rolarAteOFim(f);
        assertEquals(25, ids(f).size());
        loader.onScrolled(lista(f), 0, 1);
        // Four in all: the refresh, pages 1 and 2, and page 3, whose empty reply set fim, so this
        // scroll sends nothing.
        assertEquals(antes + 4, enviados);
        // With the data file emptied, the refresh brings no items and the 25 already shown stay.
        Files.write(dados, new byte[0]);
        atualizar(f);
        assertEquals(25, ids(f).size());
    }

    @Test
    public void cadaItemMostraSuaImagem() {
        ImageView imagem = lista(aba(abrir(null), 0)).getChildAt(0).findViewById(R.id.imagem_midia);
        esperar(() -> imagem.getDrawable() != null);
        // 25.png, the first item's, is 65 x 55.
        assertEquals(65, ((BitmapDrawable) imagem.getDrawable()).getBitmap().getWidth());
        assertEquals(55, ((BitmapDrawable) imagem.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void chaveFiltraCadaAba() {
        // Only media whose chaves column holds 4 pass, in every tab.
        MainActivity activity = abrir("4");
        for (int i = 0; i < 3; i++) {
            assertEquals(new HashSet<>(asList(10, 14, 19)), new HashSet<>(ids(aba(activity, i))));
        }
        assertEquals(0, ids(aba(abrir("99"), 0)).size());
    }

    @Test
    public void respostaIlegivelOuPedidoFalhoEscondeOSpinnerSemItens() {
        // The first address answers with a picture that is not JSON; the second is port 1, where
        // the test expects no server, so the request fails.
        for (String url : new String[] {Confs.urlJsonMidias.replace("midias", "imagens/1.png"), "http://127.0.0.1:1/midias"}) {
            Confs.urlJsonMidias = url;
            Fragment f = aba(abrir(null), 0);
            assertEquals(0, ids(f).size());
            assertEquals(View.GONE, spinner(f));
        }
    }

}
