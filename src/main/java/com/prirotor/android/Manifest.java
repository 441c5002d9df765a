/*
 * Holds two custom permission name strings, each prefixed with the app package, as compile-time
 * constants.
 */
package com.prirotor.android;

public final class Manifest {

    public final static class permission {

        public final static String C2D_MESSAGE = "com.prirotor.android.permission.C2D_MESSAGE";

        public final static String MAPS_RECEIVE = "com.prirotor.android.permission.MAPS_RECEIVE";

    }

}
