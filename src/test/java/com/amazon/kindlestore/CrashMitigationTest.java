/*
 * Uses a custom application class that, before the real onCreate, leaves behind a dirty MITIGATOR
 * flag and a store cookie as an unfinished start would. The test then checks that startup removed
 * the cookie and cleared the flag, and that a finished page sets the flag again. It also checks
 * that a background memory trim keeps the web views while a moderate trim frees them.
 */
package com.amazon.kindlestore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.webkit.CookieManager;

import com.amazon.webapp.SWATApplicationGen6;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J19: a start that follows an unfinished one cleans the web data; memory trims free the web views. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CrashMitigationTest.AfterUnfinishedStart.class)
public class CrashMitigationTest {
    /** The app as it starts when the last page load did not finish (the flag it left behind). */
    public static class AfterUnfinishedStart extends SWATApplicationGen6 {
        @Override
        public void onCreate() {
            // commit writes synchronously, so the flag is stored before super.onCreate runs.
            getSharedPreferences("MITIGATOR", Context.MODE_PRIVATE).edit()
                    .putBoolean("isDirty", true).putString("layer", "foreground").commit();
            // This cookie is the one the test expects startup to remove.
            CookieManager.getInstance().setCookie("https://store.example.com", "session-id=stale");
            super.onCreate();
        }
    }

    @Rule
    public final StoreTestSupport.Server server = new StoreTestSupport.Server(true);

    @Test
    public void dirtyStartIsCleanedAndTrimFreesWebViews() {
        Application app = RuntimeEnvironment.getApplication();
        assertNull(CookieManager.getInstance().getCookie("https://store.example.com"));
        assertFalse(app.getSharedPreferences("MITIGATOR", Context.MODE_PRIVATE).getBoolean("isDirty", true));

        StoreTestSupport.open(StoreTestSupport.storeIntent("destination", "BOOKSTORE"));
        StoreTestSupport.pageFinished();
        // After a finished page load the flag reads true again.
        assertTrue(app.getSharedPreferences("MITIGATOR", Context.MODE_PRIVATE).getBoolean("isDirty", false));
        app.onTrimMemory(Application.TRIM_MEMORY_BACKGROUND);
        // Recorded scripts survive a background trim but are empty after a moderate one, which is
        // how the test sees the web views freed.
        assertFalse(StoreTestSupport.scripts().isEmpty());
        app.onTrimMemory(Application.TRIM_MEMORY_MODERATE);
        assertTrue(StoreTestSupport.scripts().isEmpty());
    }
}
