package mirivel.compartilhador;

import android.support.v4.app.Fragment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import servidor.ServidorMidias;

/**
 * Starts the app on the stand-in server at Confs' address and prints each tab's items. Left out of
 * the test run: mvn test -Dtest=IniciarApp [-DidChave=N]
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        HttpServer servidor = ServidorMidias.iniciar(8080, "stubs/servidor/midias.tsv");
        MainActivity activity = AppTest.abrir(System.getProperty("idChave"));
        for (int i = 0; i < 3; i++) {
            Fragment f = AppTest.aba(activity, i);
            System.out.println("== " + activity.getResources().getStringArray(R.array.abas)[i]);
            for (Midia m : AppTest.midias(f)) {
                System.out.println(m.id + "\t" + m.titulo + "\t" + m.imagem);
            }
        }
        servidor.stop(0);
    }

}
