/*
 * Debug settings screen, built from preference headers whose fragments let the user restart,
 * reopen or stop the app and edit the WebView and dynamic-config preference files. onCreate throws
 * unless BuildConfig.DEBUG is true. The static helpers let other screens open this menu from a
 * dialog. They also provide a stop routine that the restart fragment uses before relaunching the
 * app through its open intent. Each editing fragment points its PreferenceManager at a named
 * preferences file before loading its XML, so edits land in the files the rest of the app reads.
 */
package com.amazon.kindlestore.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.amazon.webapp.BuildConfig;
import com.amazon.webapp.R;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.SWATLog;
import com.amazon.webapp.webview.SWATWebView;

import java.util.List;

/**
 * Debug settings menu for the Kindle Store app
 *
 */
public class KindleStoreDebugMenu extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String LOG_TAG = "SWAT-Prefs";
    /**
     * Name of the preferences file edited by PrefsDynConfig and read by DataDumpActivity.
     */
    public static final String STORE_DYNAMIC_CONFIG_FILE = "STORE_DYNAMIC_CONFIG";
    public static final String WEBVIEW_PREFS_FILE = "Webview";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The check runs before super.onCreate, so a release build fails before any header or
        // fragment is set up.
        if (!BuildConfig.DEBUG) {
            throw new RuntimeException("Debug menu access attempted on a non-engineering build");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        // The headers XML names the fragments below, which the activity shows when a header is
        // picked.
        loadHeadersFromResource(R.xml.preference_headers, target);
    }

    /**
     * Show the new value of the changed preference as its summary
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // When no preference has this key, pref is null, neither instanceof test passes, and
        // nothing changes.
        Preference pref = findPreference(key);

        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            // A list shows its entry label, not its stored value. An edit-text preference shows
            // its raw text.
            pref.setSummary(listPref.getEntry());
        } else if (pref instanceof EditTextPreference) {
            EditTextPreference editTextPref = (EditTextPreference) pref;
            pref.setSummary(editTextPref.getText());
        }
    }

    // ====================================================================
    // Restart/reopen
    // ====================================================================
    private static void stopApp(SWATApplication app, Activity activity) {
        // The WebView instances are invalidated first. Then the home screen is brought up, and the
        // activity the application reports is finished.
        SWATWebView.invalidateInstances();
        Intent goHomeIntent = new Intent(Intent.ACTION_MAIN);
        goHomeIntent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK lets the home intent start as its own task, apart from the debug menu's task.
        goHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(goHomeIntent);

        app.getActivity().finish();
    }

    public static void addDebugOptionToDialog(AlertDialog.Builder builder, final Activity activity) {
        builder.setNeutralButton(R.string.open_debug_menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent i = new Intent();

                i.setClass(activity.getApplicationContext(), KindleStoreDebugMenu.class);
                // NEW_TASK starts the menu in its own task. The class is set against the
                // application context.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(i);
            }
        });
    }

    /**
     * Adds the restart controls in code on top of prefs_restart. Each null check keeps a resume
     * from adding a preference twice.
     */
    public static class PrefsRestart extends PreferenceFragment {
        private PreferenceCategory separatorCat;
        private PreferenceCategory inlinePrefCat;
        private Preference prefIntent;
        private Preference prefRestart;
        private Preference prefReopen;
        private Preference prefClear;
        private Preference prefStop;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.prefs_restart);
        }

        @Override
        public void onResume() {
            super.onResume(); 
            PreferenceScreen root = getPreferenceScreen();

            if (root != null) {
                final Activity activity = getActivity();

                if (inlinePrefCat == null) {
                    inlinePrefCat = new PreferenceCategory(activity);
                    inlinePrefCat.setTitle("Restart/Reopen");
                    root.addPreference(inlinePrefCat);
                }

                final Context context = activity.getApplicationContext();
                final SWATApplication app = (SWATApplication)context;

                /*
                 * First entry: re-opening the application
                 */
                final Intent intent = app.getOpenIntent();
                // The open intent is read again on each resume. Restart and the "Open intent"
                // summary use the new value, but the Reopen listener keeps the intent and activity
                // from when it was first created.
                SWATLog.i(LOG_TAG, "app open intent:" + intent.toURI());

                if (prefReopen == null) {
                    prefReopen = new Preference(context);
                    root.addPreference(prefReopen);
                    prefReopen.setTitle("Reopen");
                    prefReopen.setSummary("Re-foreground the app");
                    prefReopen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Finishes the settings activity, then starts the app's open intent.
                            activity.finish();
                            startActivity(intent);
                            return true;
                        }
                    });
                }

                /*
                 * Restart should restart the application 
                 */
                if (prefRestart == null) {
                    prefRestart = new Preference(context);
                    root.addPreference(prefRestart);
                }
                // The title, summary and listener are set again on every resume, so the click
                // handler always uses the current app, activity and open intent.
                prefRestart.setTitle("Restart");
                prefRestart.setSummary("Stop app, then open it again");
                prefRestart.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The app is stopped before it is relaunched, so the new task starts after
                        // the WebViews have been invalidated.
                        stopApp(app, activity);
                        // Clearing the old task takes a new task too. A copy carries the flags, so
                        // the shared open intent keeps its own.
                        startActivity(new Intent(intent).addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        return true;
                    }
                });

                /*
                 * Clear data: not yet implemented
                 */
                if (prefClear == null) {
                    prefClear = new Preference(context);
                    root.addPreference(prefClear);
                    prefClear.setTitle("Reset (clear data+restart)");
                    prefClear.setSummary("Not yet implemented");
                    prefClear.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            return true;
                        }
                    });
                }


                /*
                 * Stop the application 
                 */
                if (prefStop == null) {
                    prefStop = new Preference(context);
                    root.addPreference(prefStop);
                    prefStop.setTitle("Stop app");
                    prefStop.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            stopApp(app, activity);
                            return true;
                        }
                    });
                }

                /*
                 * Summary of the state of the app
                 */

                if (separatorCat == null) {
                    separatorCat = new PreferenceCategory(activity);
                    separatorCat.setTitle("Data");
                    root.addPreference(separatorCat);
                }

                if (prefIntent == null) {
                    prefIntent = new Preference(context);
                    root.addPreference(prefRestart);
                    prefIntent.setTitle("Open intent");
                    root.addPreference(prefIntent);
                }
                // Refreshed on every resume, showing the open intent as an intent: URI.
                prefIntent.setSummary(intent.toUri(Intent.URI_INTENT_SCHEME));

            }
        }
    }

    public static class PrefsAmazonWebViewFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The file name must be set before addPreferencesFromResource, so these preferences
            // are read from and saved to the "Webview" file instead of the default one.
            getPreferenceManager().setSharedPreferencesName(WEBVIEW_PREFS_FILE);
            addPreferencesFromResource(R.xml.prefs_webview);
        }
    }

    public static class PrefsDynConfig extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set before loading, so edits go to the dynamic config file that DataDumpActivity
            // displays.
            getPreferenceManager().setSharedPreferencesName(STORE_DYNAMIC_CONFIG_FILE);
            addPreferencesFromResource(R.xml.prefs_dynamic_config);
        }
    }
}
