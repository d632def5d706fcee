package mirivel.compartilhador;

/**
 * The server's address. It points at this machine, where the stand-in server listens.
 */
public class Confs {

    public static String urlJsonMidias = "http://127.0.0.1:8080/midias";

}
