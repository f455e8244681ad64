/*
 * Displays the contents of the NOTICE asset as plain text under a toolbar with an up arrow.
 * onCreate sets the layout and bar colors, installs the toolbar as the action bar, then reads the
 * whole asset at once through loadAssetTextAsString and puts the result in the text view. The up
 * arrow is handled in onOptionsItemSelected by finishing the activity.
 */
package com.samsung.android.app.sprotect.dashboard;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.samsung.android.app.sprotect.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class OpenSourceLicenseActivity extends Activity {

    private static final String TAG = "OpenSourceLicenseInfoActivity";

    private WebView mWebView = null;
    private WebSettings mWebSettings = null;
    private static final String FILE_PATH = "NOTICE";
    TextView mContentTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.about_licences);

        // The same window background color goes to both the status bar and the navigation bar, so
        // both match the page background.
        int aboutPageBackgroundColor = getColor(R.color.window_background_color);
        getWindow().setStatusBarColor(aboutPageBackgroundColor);
        getWindow().setNavigationBarColor(aboutPageBackgroundColor);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setActionBar(toolbar);
        ActionBar ar = getActionBar();
        if (ar != null) {
            // Shows the up arrow, whose clicks arrive as android.R.id.home in
            // onOptionsItemSelected.
            ar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.about_licence);
        mContentTextView = findViewById(R.id.tv_content);
        mContentTextView.setText(loadAssetTextAsString(FILE_PATH));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onTrimMemory(int level) {
        switch (level) {
        default:
            super.onTrimMemory(level);
            break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Reads the asset line by line and rejoins the lines with '\n' only between them, so
     * "a\r\nb\n" becomes "a\nb" with no trailing newline. An empty asset gives "". A missing or
     * unreadable asset is logged and also gives "", because text is replaced only after the loop
     * completes.
     */
    private String loadAssetTextAsString(String name) {
        String text = "";
        try (InputStream in = getAssets().open(name);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            StringBuilder buffer = new StringBuilder();
            String str;
            boolean isFirst = true;
            while ((str = reader.readLine()) != null) {
                if (isFirst) isFirst = false;
                else buffer.append('\n');
                buffer.append(str);
            }
            text = buffer.toString();
        } catch (IOException e) {
            Log.e(TAG, "Error opening asset " + e);
        }
        return text;
    }
}
