/*
 * Holds the package's C2D_MESSAGE permission name as a constant string.
 */
package com.elrotec.android.bell365hybrid;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.elrotec.android.bell365hybrid.permission.C2D_MESSAGE";
    }
}
