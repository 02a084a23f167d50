package com.dorvovio.wisefans.solarimpulse;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        /**
         * The permission name uses a different package than this class; GCM delivery needs it to
         * match the permission declared in the manifest.
         */
        public static final String C2D_MESSAGE="com.dorvovio.wisefans.bilbao.permission.C2D_MESSAGE";
    }
}
