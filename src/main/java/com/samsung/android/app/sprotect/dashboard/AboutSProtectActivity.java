/*
 * Shows an about screen with the app version, a link to the open-source licences and a shortcut to
 * the system app-details page. It also checks a remote stub service for an update. onCreate starts
 * an UpdateCheckTask, which calls check() on a worker thread. check() builds a query URL from
 * build, SIM and system-property values, and getResult fetches and pull-parses the XML reply into
 * one of the RESULT_CODE_* values. onPostExecute then sets the notice text, the update and retry
 * buttons and the launcher badge count. The retry button cancels the current task and starts a new
 * one.
 */
package com.samsung.android.app.sprotect.dashboard;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SemSystemProperties;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.app.sprotect.R;
import com.samsung.android.app.sprotect.Utils.BadgeUtils;
import com.samsung.android.app.sprotect.Utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AboutSProtectActivity extends Activity {


    /**
     * Codes 0 to 2 and 1000 are returned when the server's resultCode has the same number.
     * NO_NETWORK covers no connectivity and any exception. UNKNOWN is kept when the server sends
     * any other number. onPostExecute handles only 0, 1 and 2 specially; every other code shows
     * the network-error text and the retry button.
     */
    public static final int RESULT_CODE_NOT_AVAILABLE = 0;
    public static final int RESULT_CODE_NOT_NECESSARY_TO_UPDATE = 1;
    public static final int RESULT_CODE_UPDATE_AVAILABLE = 2;
    public static final int RESULT_CODE_NO_NETWORK = 3;
    public static final int RESULT_CODE_PARAMETER_MISSING = 1000;
    public static final int RESULT_CODE_UNKNOWN = -1000;

    private static final String LOG_TAG = "CheckForUpdates";
    private static final String STUB_UPDATE_CHECK_URL = "http://vas.samsungapps.com/stub/stubUpdateCheck.as";
    private static final String STUB_UPDATE_CHECK_CHINA_URL = "http://cn-ms.snamsungapps.com/getCNVasURL.as";

    private static final String XML_TAG_APP_ID = "appId";
    private static final String XML_TAG_RESULT_CODE = "resultCode";
    private static final String XML_TAG_RESULT_MSG = "resultMsg";
    private static final String XML_TAG_VERSION_CODE = "versionCode";
    private static final String XML_TAG_VERSION_NAME = "versionName";

    private static final String MCC_OF_CHINA = "460";
    /**
     * Evaluated once when the class loads. isPdEnabled only tests whether this file exists.
     */
    private static final String TARGET_PATH_PD_TEST = Environment
            .getExternalStorageDirectory().getPath() + File.separator + "go_to_andromeda.test";
    private ActionBar mActionBar;
    private TextView mHelpText;
    private TextView mHelpTextTitle;
    private Button mRetryButton;
    private Button mUpdateButton;
    private Context mContext;
    private TextView mAppsInfo;

    private Toast mVolumeButtonDisabledToast;

    /**
     * Holds the code from the most recent finished check; written only in onPostExecute.
     */
    private int mNeedUpdate;

    /**
     * The check in flight, if any. The retry handler replaces it, so only one task is referenced
     * at a time.
     */
    private UpdateCheckTask mCheckUpdateTask;

    //check connectivity
    public static boolean isNetWorkConnected(Context mContext) {
        if (mContext != null) {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null) {
                    return ni.isConnected();
                } else {
                    return false;
                }

            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Opens the same system app-details screen as the mAppsInfo click handler in init().
            case R.id.menu_app_info:
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_info_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_app_info);
        Drawable icon = item.getIcon();
        if (icon != null) {
            // mutate() gives this icon its own drawable state, so the colour filter does not tint
            // other users of the same resource.
            icon.mutate();
            icon.setColorFilter(getResources().getColor(R.color.about_app_info_icon_color, null), PorterDuff.Mode.SRC_ATOP);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is what check(), getResult and the update button use, including
        // from the worker thread.
        mContext = this.getApplicationContext();
        mActionBar = getActionBar();
        setContentView(R.layout.activity_about_sprotect);
        // Order matters here. init() looks up views, so it must follow setContentView. The task's
        // progressBar field and its onPostExecute also need those views to exist before the task
        // is created.
        init();

        mCheckUpdateTask = new UpdateCheckTask();
        mCheckUpdateTask.execute();
    }

    private void init() {
        mHelpTextTitle = findViewById(R.id.notice_title);
        mHelpText = findViewById(R.id.notice_instruction);

        mAppsInfo = findViewById(R.id.app_info);
        String mLicence = getString(R.string.about_licence);
        TextView mLicences = findViewById(R.id.Open_source_licences_textview);
        mLicences.setText( Html.fromHtml(mLicence, Html.FROM_HTML_MODE_LEGACY));
        mLicences.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), OpenSourceLicenseActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        mAppsInfo.setText(getText(R.string.app_information).toString().toUpperCase());
        mAppsInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });

        if (mActionBar != null) {
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("");

        // Fills the version format string with the installed versionName, or with "NULL" when the
        // lookup in getAppVersion fails.
        mHelpTextTitle.setText(String.format(getString(R.string.about_version), getAppVersion()));

        // buttons
        mUpdateButton = findViewById(R.id.redirect_button);
        mRetryButton = findViewById(R.id.retry_button);

        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel(true) may interrupt the worker. Under AsyncTask rules a cancelled task
                // does not run onPostExecute, so it cannot overwrite the new task's result.
                if (mCheckUpdateTask != null) {
                    mCheckUpdateTask.cancel(true);
                    mCheckUpdateTask = null;
                }
                // Both buttons are hidden while the new check runs; its onPostExecute decides
                // which one to show again.
                mUpdateButton.setVisibility(View.GONE);
                mRetryButton.setVisibility(View.GONE);

                mCheckUpdateTask = new UpdateCheckTask();
                mCheckUpdateTask.execute();
            }
        });

        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.jumpToSamsungApps(mContext);
            }
        });

        mAppsInfo.requestFocus();
    }

    private String getAppVersion() {
        // Stays "NULL" only if the own-package lookup throws; the exception is swallowed.
        String appVersion = "NULL";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            appVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return appVersion;
    }

    private class UpdateCheckTask extends android.os.AsyncTask<Void, Void, Integer> {
        /**
         * Runs when the task is constructed, so a task can only be built after the layout is set.
         */
        ProgressBar progressBar = findViewById(R.id.progreess_bar);

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Runs off the main thread and always asks for the timed connection. Every outcome,
            // including failure, comes back as an int code.
            return AboutSProtectActivity.this.check(mContext.getPackageName(), true);
        }

        @Override
        protected void onPostExecute(Integer result) {
            progressBar.setVisibility(View.GONE);
            mNeedUpdate = result;
            // 0 and 1 both mean nothing to install and clear the badge. 2 shows the update button
            // and sets the badge to 1. Any other code, for example 3 or -1000, shows the error
            // text and the retry button and leaves the badge as it was.
            if (result == RESULT_CODE_NOT_NECESSARY_TO_UPDATE || result == RESULT_CODE_NOT_AVAILABLE) {
                mHelpText.setText(getString(R.string.about_already_installed));
                mUpdateButton.setVisibility(View.GONE);
                mRetryButton.setVisibility(View.GONE);
                BadgeUtils.updateBadgeCount(getApplicationContext(), 0);
            } else if (result == RESULT_CODE_UPDATE_AVAILABLE) {
                mHelpText.setText(getString(R.string.about_new_version_exist));
                mUpdateButton.setText(getString(R.string.about_update));
                mUpdateButton.setVisibility(View.VISIBLE);
                BadgeUtils.updateBadgeCount(getApplicationContext(), 1);
                mRetryButton.setVisibility(View.GONE);
            } else {
                mHelpText.setText(getString(R.string.about_network_err_phone));
                mRetryButton.setText(getString(R.string.about_retry));
                mRetryButton.setVisibility(View.VISIBLE);
                mUpdateButton.setVisibility(View.GONE);
            }
        }
    }

    private int check(String packageName, boolean isNeedTimeOut) {
        String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
        String modelName = Build.MODEL;
        if (modelName.contains("SAMSUNG-")) {
            // Removes only the first occurrence of the prefix from the model name sent as
            // deviceId.
            modelName = modelName.replaceFirst("SAMSUNG-", "");
        }
        String appVersion = null;
        String mcc = null;
        String mnc = null;


        // Both branches below overwrite this, so it is never returned as is.
        int ret = RESULT_CODE_UNKNOWN;
        if (!isNetWorkConnected(mContext)) {
            Log.i(LOG_TAG, "Connection failed");
            ret = RESULT_CODE_NO_NETWORK;
        } else {
            // These system-property values are defaults; a SIM operator string replaces both
            // below.
            mcc = SemSystemProperties.get("");
            mnc = SemSystemProperties.get("");
            String stub_update_url = STUB_UPDATE_CHECK_URL;

            TelephonyManager tel = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String networkOperator = tel.getSimOperator();
            if (MCC_OF_CHINA.equals(mcc)) {
                SharedPreferences preference = mContext.getSharedPreferences("StubAPI", Activity.MODE_PRIVATE);

                String cnVasURL = preference.getString("cnVasURL", null);
                long cnVasTime = preference.getLong("cnVasTime", 0);
                // The cached URL is reused for one day: 24 * 60 * 60 * 1000 = 86,400,000 ms. When
                // it is missing or older than that, it is fetched again and stored with the
                // current time. commit() writes synchronously, which is acceptable here because
                // this code runs on the worker thread.
                if (cnVasURL == null || System.currentTimeMillis() - cnVasTime > 24 * 60 * 60 * 1000) {
                    cnVasURL = getCNVasURL();
                    SharedPreferences.Editor ed = preference.edit();
                    ed.putString("cnVasURL", cnVasURL);
                    ed.putLong("cnVasTime", System.currentTimeMillis());
                    ed.commit();
                }
                stub_update_url = "http:" + cnVasURL + "/stub/stubUpdateCheck.as";
            }

            // The first three characters become mcc and the rest become mnc. For example, "310260"
            // gives mcc "310" and mnc "260". A string of three characters or fewer leaves the
            // property values in place.
            if (networkOperator != null && networkOperator.length() > 3) {
                mcc = networkOperator.substring(0, 3);
                mnc = networkOperator.substring(3);
            }

            try {
                // Sends the integer versionCode of the queried package, not the versionName shown
                // on screen.
                appVersion = String.valueOf(mContext.getPackageManager()
                        .getPackageInfo(packageName, 0).versionCode);
                // callerId repeats appId, deviceId carries the model name, csc comes from the
                // sales-code property, and pd is "1" or "0" from isPdEnabled.
                String requestUrl = String.format("%s?appId=%s&callerId=%s&versionCode=%s&deviceId=%s&mcc=%s&mnc=%s&csc=%s&sdkVer=%s&pd=%s",
                        stub_update_url,
                        packageName,
                        packageName,
                        appVersion,
                        modelName,
                        mcc,
                        mnc,
                        SemSystemProperties.get("ro.csc.sales_code")
                        , sdkVersion, isPdEnabled());
                Log.d(LOG_TAG, requestUrl);
                URL url = new URL(requestUrl);
                ret = getResult(packageName, url, isNeedTimeOut);
            } catch (Throwable e) {
                Log.e(LOG_TAG, e.toString());
                ret = RESULT_CODE_NO_NETWORK;
            }
        }
        return ret;
    }

    private String isPdEnabled() {
        File temp = new File(TARGET_PATH_PD_TEST);
        if (temp.exists()) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * Opens the URL, walks the XML reply and logs the known tags. It stores the server versionCode
     * through Utils as soon as that tag is read, then maps the numeric resultCode to a
     * RESULT_CODE_* value.
     */
    private int getResult(String packageName, URL url, boolean isNeedTimeOut) {
        String resultCode = null;
        InputStream is = null;
        int ret = RESULT_CODE_UNKNOWN;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();

            int event;
            // The timed path waits up to 20 s to connect and 15 s per read. openStream() sets no
            // explicit timeouts.
            if (isNeedTimeOut) {
                URLConnection con = url.openConnection();
                con.setConnectTimeout(20000);
                con.setReadTimeout(15000);
                is = con.getInputStream();
            } else {
                is = url.openStream();
            }

            // A null encoding lets the parser work out the character encoding from the stream.
            parser.setInput(is, null);

            event = parser.getEventType();
            String tag = null;

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        tag = parser.getName();
                        if (XML_TAG_APP_ID.equals(tag)) {
                            // Each tag's text is read only when it directly follows the start tag;
                            // an empty element yields no value.
                            if (parser.next() == XmlPullParser.TEXT) {
                                Log.i(LOG_TAG, "appId: " + parser.getText());
                            }
                        } else if (XML_TAG_RESULT_CODE.equals(tag)) {
                            if (parser.next() == XmlPullParser.TEXT) {
                                resultCode = parser.getText();
                                Log.i(LOG_TAG, "resultCode: " + resultCode);
                            }
                        } else if (XML_TAG_RESULT_MSG.equals(tag)) {
                            if (parser.next() == XmlPullParser.TEXT) {
                                Log.i(LOG_TAG, "resultMsg: " + parser.getText());
                            }
                        } else if (XML_TAG_VERSION_CODE.equals(tag)) {
                            if (parser.next() == XmlPullParser.TEXT) {
                                // Non-numeric text throws and the whole check becomes NO_NETWORK.
                                // However, a versionCode stored before a later failure stays
                                // stored.
                                int versionCode = Integer.parseInt(parser.getText());
                                Log.i(LOG_TAG, "versionCode: " + versionCode);
                                Utils.setServerVersionCode(mContext, versionCode);
                            }
                        } else if (XML_TAG_VERSION_NAME.equals(tag)) {
                            if (parser.next() == XmlPullParser.TEXT) {
                                Log.i(LOG_TAG, "versionName: " + parser.getText());
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
                // When a START_TAG branch has already consumed the TEXT event with next(), this
                // call moves past it to the end tag.
                event = parser.next();
            }

            //parse result; a missing result code fails here and is reported as no network
            int result = Integer.parseInt(resultCode);
            // A number outside 0, 1, 2 and 1000 leaves ret at RESULT_CODE_UNKNOWN.
            if (RESULT_CODE_UPDATE_AVAILABLE == result) {
                ret = RESULT_CODE_UPDATE_AVAILABLE;
            } else if (result == RESULT_CODE_NOT_AVAILABLE) {
                ret = RESULT_CODE_NOT_AVAILABLE;
            } else if (RESULT_CODE_NOT_NECESSARY_TO_UPDATE == result) {
                ret = RESULT_CODE_NOT_NECESSARY_TO_UPDATE;
            } else if (RESULT_CODE_PARAMETER_MISSING == result) {
                ret = RESULT_CODE_PARAMETER_MISSING;
            }
        } catch (Throwable e) {
            Log.e(LOG_TAG, e.toString());
            ret = RESULT_CODE_NO_NETWORK;
        } finally {
            // The stream is closed on both success and failure; an error while closing is only
            // logged and does not change ret.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, e.toString());
                }
            }
        }

        return ret;
    }

    /**
     * Returns the fixed constant; check() caches this value in the StubAPI preferences under
     * "cnVasURL".
     */
    private String getCNVasURL() {
        return STUB_UPDATE_CHECK_CHINA_URL;
    }

}
