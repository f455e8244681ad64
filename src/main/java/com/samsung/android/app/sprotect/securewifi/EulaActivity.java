/*
 * Shows the secure Wi-Fi disclaimer and records the user's choice. onCreate connects the
 * OperaMaxClient singleton and reads the terms and privacy URLs from it. initViews then binds the
 * two buttons and builds the agreement sentence, whose two phrases are clickable spans. Cancel
 * turns secure Wi-Fi off. Agreeing stores consent and then either passes the client package name
 * to Utils when it is absent or, with Wi-Fi enabled, starts or waits on secure Wi-Fi.
 * LinkClickableSpan asks the client again for any URL that was null before opening it with an
 * ACTION_VIEW intent.
 */
package com.samsung.android.app.sprotect.securewifi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.opera.max.global.sdk.OperaMaxClient;
import com.samsung.android.app.sprotect.R;
import com.samsung.android.app.sprotect.Utils.Constants;
import com.samsung.android.app.sprotect.Utils.SaLogging;
import com.samsung.android.app.sprotect.Utils.SecureWifiUtils;
import com.samsung.android.app.sprotect.Utils.Utils;

public class EulaActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "EulaActivity";

    private OperaMaxClient mClient;
    /**
     * These are cached at creation, and LinkClickableSpan refetches either one while it is null.
     */
    private String mTermsAndConditionsLink, mPrivacyPolicyLink;

    /**
     * Tells a LinkClickableSpan which of the two cached URLs to open.
     */
    private enum Link {
        TERMS_AND_CONDITION_LINK,
        PRIVACY_POLICY_LINK
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_eula_main);
        mClient = OperaMaxClient.getInstance(this);
        mClient.connect(this);
        // These reads follow connect immediately, and the span click handler refetches any that
        // come back null.
        mTermsAndConditionsLink = mClient.getEulaTermsLink();
        mPrivacyPolicyLink = mClient.getEulaPrivacyLink();
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialogButtonCancel:
                SaLogging.sendSAEventLog(SaLogging.SID_SPROTECT_DISCLAIMER_SCREEN, SaLogging.EID_SPROTECT_DISCLAIMER_CANCEL_BUTTON);
                // Cancel records secure Wi-Fi as off before closing.
                SecureWifiUtils.setSecureWifiState(this, SecureWifiUtils.SECURE_WIFI_OFF);
                finish();
                break;
            case R.id.dialogButtonAllowOnce:
                SaLogging.sendSAEventLog(SaLogging.SID_SPROTECT_DISCLAIMER_SCREEN, SaLogging.EID_SPROTECT_DISCLAIMER_AGREE_BUTTON);
                // Consent is stored even when the client package is absent, then Utils gets the
                // package name and the activity closes.
                if (!Utils.isPackageInstalled(this, Constants.OPERA_MAX_PACKAGE)) {
                    Log.d(TAG, "OperaMax is not installed");
                    SecureWifiUtils.setWifiEulaAgreed(this);
                    Utils.jumpToSamsungApps(this, Constants.OPERA_MAX_PACKAGE);
                    finish();
                } else if (SecureWifiUtils.isWifiEnabled(this)) {
                    SecureWifiUtils.setWifiEulaAgreed(this);
                    if (SecureWifiUtils.isSecureWifiDisabled(this)) {
                        // Enabling is delegated to SecureWifiReceiver through an explicit
                        // broadcast. Only the disabled state starts it, an initializing state just
                        // shows the wait toast, and any other state closes without a toast.
                        Intent intent = new Intent(this, SecureWifiReceiver.class)
                                .setAction(Constants.ACTION_ENABLE_SECURE_WIFI);
                        sendBroadcast(intent);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_wait),
                                Toast.LENGTH_SHORT).show();
                    }
                    else if (SecureWifiUtils.isSecureWifiInitializing(this)) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.please_wait),
                                Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
                break;
        }
    }

    private void initViews() {
        findViewById(R.id.dialogButtonCancel).setOnClickListener(this);
        findViewById(R.id.dialogButtonAllowOnce).setOnClickListener(this);

        TextView textPoint2 = findViewById(R.id.textPoint2);
        Utils.setDrawableInDescription(this, textPoint2, R.drawable.secure_wifi_high_risk);

        TextView textPoint3 = findViewById(R.id.textPoint3);
        Utils.setDrawableInDescription(this, textPoint3, R.drawable.secure_wifi_medium_risk);

        TextView contTV = findViewById(R.id.cont);
        contTV.setText(getSpannableEula());
        // LinkMovementMethod routes taps on the text to the ClickableSpan objects, and without it
        // the links do nothing.
        contTV.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Formats the agreement sentence with the two link phrases, then spans each phrase at its
     * first occurrence as found by indexOf. For example, a sentence "Read %1$s and %2$s" with the
     * phrases "Terms" and "Privacy" yields "Read Terms and Privacy", with spans from 5 to 10 and
     * from 15 to 22.
     */
    private SpannableString getSpannableEula(){
        String termsAndConditionsText = getString(R.string.eula_termscondition_service);
        String privacyPolicyText = getString(R.string.eula_privacy_policy);

        String eulaText=String.format(getString(R.string.eula_termscondition_privacy), termsAndConditionsText,
                privacyPolicyText);

        int termsAndConditionStartIndex = eulaText.indexOf(termsAndConditionsText);
        int privacyPolicyStartIndex = eulaText.indexOf(privacyPolicyText);

        SpannableString mSpannableEulaText = new SpannableString(eulaText);

        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the link.
        mSpannableEulaText.setSpan(new LinkClickableSpan(Link.TERMS_AND_CONDITION_LINK), termsAndConditionStartIndex,
                termsAndConditionStartIndex + termsAndConditionsText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mSpannableEulaText.setSpan(new LinkClickableSpan(Link.PRIVACY_POLICY_LINK), privacyPolicyStartIndex,
                privacyPolicyStartIndex + privacyPolicyText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return mSpannableEulaText;
    }

    /**
     * This is an inner class, so its clicks can read and update the activity's cached URLs and
     * client.
     */
    private class LinkClickableSpan extends ClickableSpan {

        final Link mLink;

        private LinkClickableSpan(Link type) {
            mLink = type;
        }

        @Override
        public void onClick(View widget) {
            if (mLink == Link.TERMS_AND_CONDITION_LINK) {
                // A null URL is fetched from the client again on each click until one is returned.
                // While it stays null, the click does nothing.
                if (mTermsAndConditionsLink == null) {
                    mTermsAndConditionsLink = mClient.getEulaTermsLink();
                }
                if (mTermsAndConditionsLink != null) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mTermsAndConditionsLink));
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Log.d(TAG, "No activity found for intent: " + ex);
                        Toast.makeText(EulaActivity.this, R.string.unable_to_find_application, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else {
                // Any type other than TERMS_AND_CONDITION_LINK opens the privacy policy, using the
                // same refetch-then-open steps.
                if (mPrivacyPolicyLink == null) {
                    mPrivacyPolicyLink = mClient.getEulaPrivacyLink();
                }
                if (mPrivacyPolicyLink != null) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mPrivacyPolicyLink));
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Log.d(TAG, "No activity found for intent: " + ex);
                        Toast.makeText(EulaActivity.this, R.string.unable_to_find_application, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
