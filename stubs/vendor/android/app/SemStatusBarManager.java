// Stand-in for the device vendor's status bar service ("sem_statusbar"). A device's status bar is
// not rebuilt: the host registers no such service, so getSystemService returns null.
package android.app;

import android.util.Log;

public class SemStatusBarManager {
    public void collapsePanels() {
        Log.i("SemStatusBarManager", "collapsePanels");
    }
}
