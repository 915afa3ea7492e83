/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.brisarix.puebla;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.brisarix.puebla.permission.C2D_MESSAGE";
    }
}
