package mirivel.compartilhador;

/**
 * One media item, with the fields the server's reply carries.
 */
public class Midia {

    public int id;
    public String titulo;
    public String imagem;

    public Midia(int id, String titulo, String imagem) {
        this.id = id;
        this.titulo = titulo;
        this.imagem = imagem;
    }

}
