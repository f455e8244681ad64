// Compile-only declaration of the Wi-Fi Direct manager's vendor methods. javac reads it in place of
// the Android class (-Xprefer:source) and writes no class file for it (-implicit:none); at run
// time host.WifiP2pAgent adds the two methods to the Android class.
package android.net.wifi.p2p;

public class WifiP2pManager {
    public boolean semIsWifiP2pEnabled() {
        throw new RuntimeException("Stub!");
    }

    public boolean semIsWifiP2pConnected() {
        throw new RuntimeException("Stub!");
    }
}
