/*
 * Holds the app's custom broadcast permission name as a compile-time constant.
 */
package com.torvedor.leftrightjump;

public final class Manifest {
    public static final class permission {
        public static final String KW_SDK_BROADCAST = "com.torvedor.leftrightjump.permission.KW_SDK_BROADCAST";
    }
}
