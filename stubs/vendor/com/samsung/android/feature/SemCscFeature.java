// Stand-in for the device vendor's CSC (country and carrier) feature table: each feature is read
// from the Java system property of the same name, empty when unset.
package com.samsung.android.feature;

public class SemCscFeature {
    private static final SemCscFeature INSTANCE = new SemCscFeature();

    public static SemCscFeature getInstance() {
        return INSTANCE;
    }

    public String getString(String tag) {
        return System.getProperty(tag, "");
    }
}
