/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package mirivel.compartilhador;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="mirivel.compartilhador.permission.C2D_MESSAGE";
    }
}
