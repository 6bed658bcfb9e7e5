/*
 * Shows a screen of debug values and lets the user save them to a file or send them through an
 * email chooser. onCreate starts fetching the auth token DAO and refreshing tokens, and wires the
 * two buttons. Each onResume rebuilds dumpContents and refreshes the on-screen rows, in this
 * order: app info, the dynamic config, cookies for each store URL type, then auth tokens.
 * addHeader and addOrRefreshTextView create a view only the first time a label appears and update
 * it after that. Both button handlers read dumpContents, so they export what the most recent
 * resume collected.
 */
package com.amazon.kindlestore.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.android.webkit.AmazonCookieManager;
import com.amazon.android.webkit.AmazonWebKitFactories;
import com.amazon.kindlestore.KindleStoreUrlBuilder;
import com.amazon.kindlestore.utils.ExecutionUtil;
import com.amazon.kindlestore.utils.exception.KindleStoreUrlGenerationException;
import com.amazon.webapp.R;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.authentication.utils.AuthTokenDAO;
import com.amazon.webapp.authentication.utils.AuthTokenUtils;
import com.amazon.webapp.utils.VersionResolver;
import com.amazon.webapp.webview.SWATWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

/**
 * Display some debug data (version, uptime, dynamic config, cookies and auth tokens).
 * This one refreshes every time it is resumed (for easy comparisons)
 *
 */
public class DataDumpActivity extends Activity 
{
    public static final String LOG_TAG = "SWAT-DataDump";

    /**
     * Set in onCreate and read in every onResume, so later resumes reuse the same future instead
     * of starting another fetch.
     */
    private Future<AuthTokenDAO> authTokenDAOFuture;

    private LinearLayout layout;
    /**
     * Maps each label to its value view, so a label seen again on resume updates its existing row
     * instead of adding a duplicate.
     */
    private Map<String, TextView> textViews = new HashMap<String, TextView>();
    /**
     * Header titles already added to the layout, so each header view is created only once.
     */
    private Set<String> headers = new HashSet<String>();
    /**
     * One layout-params object shared by every header and value view this activity creates.
     */
    private final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    /**
     * Plain-text copy of what the screen shows, replaced with a new builder at the start of each
     * onResume.
     */
    private StringBuilder dumpContents;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SWATApplication app = (SWATApplication) getApplicationContext();
        // Started here so it can run while the layout is inflated; onResume reads the result.
        authTokenDAOFuture = app.getAuthTokenDAOAsync();
        AuthTokenUtils.refreshTokensAsync(app);
        setContentView(R.layout.auth_debug_screen);
        layout = (LinearLayout) findViewById(R.id.auth_debug_screen_layout);

        Button dumpButton = (Button) findViewById(R.id.dump_to_file);
        dumpButton.setOnClickListener(new DumpFile());

        Button emailButton = (Button) findViewById(R.id.dump_to_email);
        emailButton.setOnClickListener(new SendEmail());
    }

    /**
     * The utility of this activity is that we re-fetch data when we when we resume. 
     * So for example, when comparing cookies/auth tokens before and after registration
     */
    @Override
    public void onResume() {
        super.onResume();
        // A new builder on every resume keeps the dump from holding values from earlier resumes.
        dumpContents = new StringBuilder();
        SWATApplication app = (SWATApplication) getApplicationContext();
        Intent intent = app.getOpenIntent();
        addOrRefreshTextView("Dump date", new Date().toString());
        addOrRefreshTextView("Version", app.getPackageName() + " - " + VersionResolver.getVersionName(app));
        addOrRefreshTextView("Open intent", intent.toUri(Intent.URI_INTENT_SCHEME));
        // SWATLog.getUptime() is divided by 1000 to give whole seconds.
        long uptime = SWATLog.getUptime() / 1000; //seconds
        int uptimeH = (int) (uptime / 3600);
        // Minutes are the seconds left after whole hours, divided by 60. For example, 3725 s gives
        // 1h, then (3725 - 3600) / 60 = 2m, and 3725 % 60 = 5s, shown as "1h 2m 5s".
        int uptimeM = (int) ((uptime - (uptimeH * 3600)) / 60);
        int uptimeS = (int) (uptime % 60);
        addOrRefreshTextView("App Uptime", String.format("%dh %dm %ds", uptimeH, uptimeM, uptimeS));

        SWATWebView webview = SWATWebView.getLastCreatedInstance();
        if (webview != null) {
            addOrRefreshTextView( "Hardware acceleration", webview.isHWAccel() ? "ON" : "off");
        }

        addHeader("Dynamic Config");
        // This is the same file that the PrefsDynConfig fragment in KindleStoreDebugMenu edits. A
        // key that has never been set is shown as "N/A".
        SharedPreferences prefs = app.getSharedPreferences(KindleStoreDebugMenu.STORE_DYNAMIC_CONFIG_FILE, MODE_PRIVATE);
        addOrRefreshTextView("domain", prefs.getString("domain", "N/A"));
        addOrRefreshTextView("path", prefs.getString("path", "N/A"));
        addOrRefreshTextView("queryArgsCommon", prefs.getString("queryArgsCommon", "N/A"));
        addOrRefreshTextView("hashArgsCommon", prefs.getString("hashArgsCommon", "N/A"));

        // SWAT specific Cookies
        addHeader("Cookies");
        AmazonCookieManager cookieManager = AmazonWebKitFactories.getDefaultFactory().getCookieManager();
        // If this returns null, the method returns right after the "Cookies" header. Cookie and
        // token rows from an earlier resume then stay on screen with their old values, while
        // dumpContents ends at that header.
        AuthTokenDAO dao = ExecutionUtil.getResult(authTokenDAOFuture, AuthTokenUtils.METRIC_INIT_AUTH_TOKEN);

        if (null == dao) {
            SWATLog.e(LOG_TAG, "AuthTokenDAO is null. Possible IPC failure. Returning");
            return;
        }

        if (cookieManager != null && cookieManager.hasCookies()) {
            // Builds the store URLs that the cookie manager is asked about, one for each URL type
            // the builder reports.
            KindleStoreUrlBuilder builder = new KindleStoreUrlBuilder(this,  dao);
            List<String> urlTypes = builder.getURLTypes();
            for (String urlType : urlTypes) {
                String url = null;
                try {
                    // If getUrl throws, url is still null, so the log message shows null for that
                    // URL type and the loop goes on to the next one.
                    url = builder.getUrl(urlType, null);
                    String cookie = cookieManager.getCookie(url);
                    // The URL itself is used as the row label, so each URL gets one row that is
                    // refreshed on later resumes.
                    addOrRefreshTextView(url, cookie);
                }
                catch (KindleStoreUrlGenerationException e) {
                    SWATLog.e(LOG_TAG, "error getting cookies for url: " + url, e);
                }
            }
        }

        // Now display the auth tokens we have
        addHeader("Auth tokens");
        // Every token in the DAO gets one row, labelled by its key.
        Map<String, String> tokens = dao.getAllTokens();
        for (String tokenKey : tokens.keySet()) {
            addOrRefreshTextView(tokenKey, tokens.get(tokenKey));
        }
    }

    /**
     * Creates the header view only the first time, but appends the header to dumpContents on every
     * call, so each resume's dump contains every section title.
     */
    private void addHeader(String header) {
        if (!headers.contains(header)) {
            headers.add(header);
            TextView tv = new TextView(this);
            tv.setText(header);
            tv.setLayoutParams(rlp);
            tv.setTextSize(22);
            layout.addView(tv);
        }
        dumpContents.append(header).append("\n");
    }

    /**
     * Add the label to the view if it doesn't exist, otherwise refresh 
     * @param label
     * @param value
     */
    private void addOrRefreshTextView(String label, String value) {
        TextView tv;
        if (textViews.containsKey(label)) {
            tv = textViews.get(label);
        } else {
            tv = new TextView(this);
            TextView labelView = new TextView(this);

            labelView.setText(label);
            labelView.setTextAppearance(getApplicationContext(), R.style.boldText);

            tv.setLayoutParams(rlp);
            textViews.put(label, tv);
            layout.addView(labelView);
            layout.addView(tv);
        }
        // Appended on every call, including refreshes, so the dump matches the values currently on
        // screen.
        dumpContents.append(label).append("\n").append(value).append("\n\n");
        tv.setText(value);
    }

    /**
     * With a null throwable the message is logged at info level and the dialog has no title.
     * Otherwise it is logged as an error with the throwable and the dialog is titled "Error".
     */
    private void alertAndLog(String message, Throwable t) {
        AlertDialog.Builder alert = new AlertDialog.Builder(DataDumpActivity.this);
        if (null == t) {
            SWATLog.i(LOG_TAG, message);
        } else {
            SWATLog.e(LOG_TAG, message, t);
            alert.setTitle("Error");
        }

        alert.setMessage(message);
        alert.setPositiveButton("OK", null);
        alert.show();

    }

    private void alertAndLog(String message) {
        alertAndLog(message, null);
    }

    /**
     * Asks for a file name, suggesting one stamped with the current time to the second, then
     * writes the current dumpContents into the app's private files directory.
     */
    private class DumpFile implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder alert = new AlertDialog.Builder(DataDumpActivity.this);

            alert.setTitle("Dump file");
            alert.setMessage("Enter file name to write dump contents to");

            // Set an EditText view to get user input 
            final EditText input = new EditText(DataDumpActivity.this);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HHmmss");
            input.setText("swat-data-dump-" + sdf.format(new Date()) + ".txt");
            alert.setView(input);

            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Editable destinationFile = input.getText();
                    // openFileOutput writes to the app's files folder.
                    File storageDirectory = getFilesDir();

                    // Used only to show the full path in the result dialog. The write itself goes
                    // through openFileOutput with the same name.
                    File file = new File(storageDirectory, destinationFile.toString());

                    FileOutputStream fos = null;
                    try {
                        // MODE_PRIVATE replaces any existing file with this name. Any exception
                        // here, including from the write, is shown through alertAndLog with the
                        // path.
                        fos = openFileOutput(destinationFile.toString(), MODE_PRIVATE);
                        String string = dumpContents.toString();
                        fos.write(string.getBytes());
                        alertAndLog("Dump file written to " + file.getAbsolutePath());

                    } catch (Exception e) {
                        alertAndLog("error writing to " + file.getAbsolutePath(), e);
                    }
                    finally {
                        try {
                            if (null != fos) {
                                fos.close();
                            }
                        }
                        catch (IOException e) {
                        }
                    }
                }
            });

            alert.setNegativeButton("Cancel", null);

            alert.show();
        }
    }
    /**
     * Hands the current dumpContents to any app that accepts a plain-text ACTION_SEND. If no app
     * can take it, a toast is shown instead.
     */
    private class SendEmail implements View.OnClickListener {
        public void onClick(View v) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "SWAT data dump");
            i.putExtra(Intent.EXTRA_TEXT, dumpContents.toString());
            try {
                startActivity(Intent.createChooser(i, "Send dump to email..."));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(DataDumpActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
