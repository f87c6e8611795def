/*
 * Declares one permission name constant, reachable as Manifest.permission.C2D_MESSAGE.
 */
package com.norvidor.localizakids;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.norvidor.mobiletracker.permission.C2D_MESSAGE";
    }
}
