package net.quanelix.pvstop;

/**
 * Wrapper class that exposes the Manifest attributes as constants that are
 * available at compile time.
 */
public final class Manifest {

    /**
     * Custom permission names declared by this package; each one must match its declaration in the
     * manifest.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "net.quanelix.pvstop.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "net.quanelix.pvstop.permission.MAPS_RECEIVE";
    }
}
