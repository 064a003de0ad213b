/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package ba.aquarius.kvizolog;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "ba.aquarius.kvizolog.permission.C2D_MESSAGE";
    }
}
