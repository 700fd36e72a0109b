/*
 * Holds the MAPS_RECEIVE permission name as a string constant that code can reference.
 */
package zone.outwar;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="zone.outwar.permission.MAPS_RECEIVE";
    }
}
