// Stand-in for the device vendor's floating feature table: each feature is read from the Java
// system property of the same name, false when unset.
package com.samsung.android.feature;

public class SemFloatingFeature {
    private static final SemFloatingFeature INSTANCE = new SemFloatingFeature();

    public static SemFloatingFeature getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String tag) {
        return Boolean.getBoolean(tag);
    }
}
