/*
 * Checks that starting the web engine on a background thread cannot deadlock against the main
 * thread asking for the cookie manager.
 */
package com.amazon.webapp.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The web engine started by a background service while the main thread asks for the cookies. */
@RunWith(RobolectricTestRunner.class)
public class SWATWebKitFactoryTest {
    @Test
    public void mainThreadIsNotBlockedWhileABackgroundStartWaitsForIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Thread warmer = new Thread(() -> SWATWebKitFactory.initializeWebKitFactory(app));
        // Daemon, so a warmer that never finishes cannot keep the JVM alive after the test.
        warmer.setDaemon(true);
        warmer.start();
        // The warmer has posted the start to the main thread and waits for it, holding no lock
        // that the main thread's cookie call needs.
        while (warmer.getState() != Thread.State.WAITING) {
            Thread.sleep(20);
        }
        // With lockedMonitors set to true, getLockedMonitors lists every monitor the warmer holds,
        // so zero means it keeps no synchronized block while it waits.
        ThreadInfo info = ManagementFactory.getThreadMXBean().getThreadInfo(new long[] {warmer.getId()}, true, false)[0];
        assertEquals(0, info.getLockedMonitors().length);
        assertNotNull(SWATCookieManager.getAmazonCookieManager(app));
        ShadowLooper.idleMainLooper();
        // join returns quietly after 10 s, so the TERMINATED check is what fails if the warmer is
        // still blocked.
        warmer.join(10000);
        assertEquals(Thread.State.TERMINATED, warmer.getState());
    }
}
