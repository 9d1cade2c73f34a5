/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.belberix.passthru;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.belberix.passthru.permission.C2D_MESSAGE";
    }
}
