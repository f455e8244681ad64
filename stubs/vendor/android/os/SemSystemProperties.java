// Stand-in for the device vendor's system properties: each key is read from the Java system
// property of the same name, empty when unset (an empty key names no property).
package android.os;

public class SemSystemProperties {
    public static String get(String key) {
        return key.isEmpty() ? "" : System.getProperty(key, "");
    }
}
