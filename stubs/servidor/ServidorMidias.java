/*
 * Stand-in for the media server, which can't be had here. It serves, in pages of 10, the media of
 * a tab-separated file (id, titulo, compartilhamentos, chaves, imagem), read at each request, and
 * the pictures in imagens/ beside it. Alone: java stubs/servidor/ServidorMidias.java [porta] [dados]
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;

public class ServidorMidias {

    public static void main(String[] args) throws IOException {
        iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "stubs/servidor/midias.tsv");
    }

    /** Port 0 takes a free one. The caller stops the server. */
    public static HttpServer iniciar(int porta, String arquivoDados) throws IOException {
        File dados = new File(arquivoDados).getAbsoluteFile();
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        servidor.createContext("/midias", t -> responder(t, 200, "application/json; charset=utf-8", midias(t, dados).getBytes("UTF-8")));
        servidor.createContext("/imagens/", t -> {
            File imagem = new File(dados.getParentFile(), "imagens/" + new File(t.getRequestURI().getPath()).getName());
            responder(t, imagem.isFile() ? 200 : 404, "image/png", imagem.isFile() ? Files.readAllBytes(imagem.toPath()) : new byte[0]);
        });
        servidor.start();
        return servidor;
    }

    private static String midias(HttpExchange t, File dados) throws IOException {
        Map<String, String> params = new HashMap<>();
        Scanner corpo = new Scanner(t.getRequestBody(), "UTF-8").useDelimiter("&");
        while (corpo.hasNext()) {
            String[] kv = corpo.next().split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[kv.length - 1], "UTF-8"));
        }
        String aba = params.getOrDefault("aba", "");
        int primeiro = Integer.parseInt(params.getOrDefault("primeiro", "0"));

        List<String[]> lista = new ArrayList<>();
        for (String linha : Files.readAllLines(dados.toPath())) {
            String[] m = linha.split("\t");
            if (m.length == 5 && (!params.containsKey("idChave") || Arrays.asList(m[3].split(",")).contains(params.get("idChave")))
                    && !(aba.equals("novo") && primeiro > 0 && Integer.parseInt(m[0]) > primeiro)) {
                lista.add(m);
            }
        }
        lista.sort(Comparator.comparingInt(m -> Integer.parseInt(m[0])));
        if (aba.equals("novo")) {
            Collections.reverse(lista);
        } else if (aba.equals("mais_compartilhados")) {
            lista.sort(Comparator.comparingInt((String[] m) -> -Integer.parseInt(m[2])));
        } else if (aba.equals("aleatorios")) {
            Collections.shuffle(lista, new Random(Long.parseLong(params.get("id_rand"))));
        }
        if (primeiro <= 0) {
            primeiro = lista.stream().mapToInt(m -> Integer.parseInt(m[0])).max().orElse(0);
        }

        int pag = Integer.parseInt(params.getOrDefault("pag", "0"));
        StringBuilder json = new StringBuilder("{\"primeiro\": " + primeiro + ", \"midias\": [");
        for (int i = pag * 10; i < Math.min(lista.size(), pag * 10 + 10); i++) {
            String[] m = lista.get(i);
            json.append(i > pag * 10 ? ", " : "").append("{\"id\": ").append(m[0])
                    .append(", \"titulo\": \"").append(m[1].replace("\\", "\\\\").replace("\"", "\\\""))
                    .append("\", \"imagem\": \"http://").append(t.getRequestHeaders().getFirst("Host"))
                    .append("/imagens/").append(m[4]).append("\"}");
        }
        return json.append("]}").toString();
    }

    private static void responder(HttpExchange t, int status, String tipo, byte[] corpo) throws IOException {
        t.getResponseHeaders().set("Content-Type", tipo);
        t.sendResponseHeaders(status, corpo.length);
        try (OutputStream saida = t.getResponseBody()) {
            saida.write(corpo);
        }
    }

}
