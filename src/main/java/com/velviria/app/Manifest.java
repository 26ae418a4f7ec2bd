/*
 * Exposes the C2D_MESSAGE permission name as a constant string for code.
 */
package com.velviria.app;

public final class Manifest {
    @SuppressWarnings("WeakerAccess")
    public static final class permission {
        public static final String C2D_MESSAGE = "com.velviria.app.permission.C2D_MESSAGE";
    }
}
