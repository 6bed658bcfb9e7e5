/*
 * Opens the store, then builds the data dump activity and checks that its rows include the package
 * version and the stub server URL. It checks that dumping to file asks for a name, writes the rows
 * there and reports the path, and that dumping to email shares the rows through a chooser. It also
 * checks that building the debug menu throws on this build.
 */
package com.amazon.kindlestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.amazon.kindlestore.prefs.DataDumpActivity;
import com.amazon.kindlestore.prefs.KindleStoreDebugMenu;
import com.amazon.webapp.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** J18: the data dump shows, writes and shares its rows; the debug menu refuses in this build. */
@RunWith(RobolectricTestRunner.class)
public class DataDumpTest {
    @Rule
    public final StoreTestSupport.Server server = new StoreTestSupport.Server(true);

    @Before
    public void setUp() throws Exception {
        // The store is opened before each test, so the dump reads the state it set up, including
        // the server URL checked below.
        StoreTestSupport.open(StoreTestSupport.storeIntent("destination", "BOOKSTORE"));
    }

    @Test
    public void dumpShowsWritesAndSharesAndDebugMenuRefuses() throws Exception {
        DataDumpActivity dump = Robolectric.buildActivity(DataDumpActivity.class).setup().get();
        // Rows can be filled by work posted during setup, so the looper is idled before they are
        // read.
        ShadowLooper.idleMainLooper();
        String rows = NavPanelTest.texts(dump.findViewById(R.id.auth_debug_screen_layout)).toString();
        assertTrue(rows, rows.contains("Version") && rows.contains("com.amazon.webapp - 1.0"));
        assertTrue(rows, rows.contains(server.getBaseUrl()));

        dump.findViewById(R.id.dump_to_file).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt's view holds the proposed file name, which the test accepts unchanged and
        // then uses to find the file.
        String name = ((TextView) Shadows.shadowOf(ask).getView()).getText().toString();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        File written = new File(dump.getFilesDir(), name);
        assertTrue(new String(Files.readAllBytes(written.toPath())).contains("Version"));
        assertEquals("Dump file written to " + written.getAbsolutePath(),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        dump.findViewById(R.id.dump_to_email).performClick();
        // The share goes out wrapped in a chooser, so the actual ACTION_SEND intent is taken from
        // EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(dump).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Version"));

        try {
            Robolectric.buildActivity(KindleStoreDebugMenu.class).create();
            // AssertionError is not a RuntimeException, so the catch below does not swallow it,
            // and reaching this line fails the test.
            throw new AssertionError("the debug menu opened");
        } catch (RuntimeException refused) {
            assertTrue(String.valueOf(refused.getMessage()), String.valueOf(refused.getMessage())
                    .contains("Debug menu access attempted on a non-engineering build"));
        }
    }
}
