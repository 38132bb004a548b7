/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package vn.evrero.uismobie;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "vn.evrero.uismobie.permission.C2D_MESSAGE";
    }
}
