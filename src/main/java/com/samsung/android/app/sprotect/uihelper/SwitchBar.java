package com.samsung.android.app.sprotect.uihelper;

import android.widget.Switch;

/**
 * The bar at the top of a settings screen that holds its master switch.
 */
public class SwitchBar {

    /**
     * Told when the master switch is turned on or off.
     */
    public interface OnSwitchChangeListener {
        void onSwitchChanged(Switch switchView, boolean isChecked);
    }
}
