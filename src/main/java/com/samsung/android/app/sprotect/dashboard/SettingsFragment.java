/*
 * Builds the main settings screen from preference XML, and puts an update card first when Utils
 * reports a server version code greater than the stored card version code. onCreate loads the
 * resources and looks up the secure browsing and about entries. init then wires the card's
 * dismissal, drops secure browsing when Utils.isROsOrAbove() is true, and fills the about title,
 * so it depends on those lookups having run first.
 */
package com.samsung.android.app.sprotect.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.app.sprotect.R;
import com.samsung.android.app.sprotect.Utils.BadgePreference;
import com.samsung.android.app.sprotect.Utils.UpdateCardPreference;
import com.samsung.android.app.sprotect.Utils.Utils;

public class SettingsFragment extends PreferenceFragment
        implements Preference.OnPreferenceClickListener {

    private Preference mSecureWifiPreference;
    private BadgePreference mAboutSProtectPreference;
    private UpdateCardPreference mUpdateCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is loaded before the main settings, so the card sits at the top of the screen.
        if (isUpdateExist(getContext()))
            addPreferencesFromResource(R.xml.update_card_preferences);
        addPreferencesFromResource(R.xml.pref_main_settings);

        mSecureWifiPreference = findPreference("secure_browsing");
        mAboutSProtectPreference = (BadgePreference) findPreference("about_sprotect");
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A custom layout for a PreferenceFragment has to contain a ListView with id
        // android:id/list, or the preferences are not shown.
        return inflater.inflate(R.layout.settings, container, false);
    }

    private void init(){
        final PreferenceScreen preferenceScreen = getPreferenceScreen();
        // This is null when onCreate skipped the update card XML, which the check below handles.
        mUpdateCard = (UpdateCardPreference) preferenceScreen.findPreference("preferences_update_card");
        if (mUpdateCard !=null) {
            mUpdateCard.setClickListener(new UpdateCardPreference.OnClickListener() {
                @Override
                public void onClick() {
                    // Dismissal only removes the card from this screen instance. onCreate adds it
                    // again next time if the version check still passes.
                    preferenceScreen.removePreference(mUpdateCard);
                }
            });
        }

        if (Utils.isROsOrAbove()) {
            preferenceScreen.removePreference(mSecureWifiPreference);
        }

        mAboutSProtectPreference.setTitle(String.format(getResources().getString(R.string.about_sprotect),
                getResources().getString(R.string.app_name)));

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return true;
    }

    public boolean isUpdateExist(Context context){
        // Integer.parseInt throws NumberFormatException if the version code string is not a
        // decimal integer.
        int currentVersion = Integer.parseInt(Utils.getVersionCode(context, context.getPackageName()));
        int cardVersion = Utils.getCardVersionCode(context, currentVersion);
        int serverVersion = Utils.getServerVersionCode(context);
        // For example, a server value of 120 and a card value of 110 show the card, while equal
        // values hide it.
        return serverVersion > cardVersion;
    }
}
