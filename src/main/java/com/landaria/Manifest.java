/*
 * Holds the cloud-to-device messaging permission name as a string constant.
 */
package com.landaria;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.example.publisher.permission.C2D_MESSAGE";
    }
}
