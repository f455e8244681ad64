package com.samsung.android.app.sprotect;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Permission names declared in this app's manifest, exposed as string constants.
     */
    public static final class permission {
        public static final String LAUNCH_SPROTECT_COMPONENT="com.samsung.android.app.sprotect.permission.LAUNCH_SPROTECT_COMPONENT";
    }
}
