/*
 * Starts the stub server itself rather than through the Server rule, so it also stops it at the
 * end, and registers the device unless -Dregistered=false is given. It waits for the side panel to
 * fill, then prints the header's title and subtitle, the panel entries, the message of any alert
 * still showing and whether the activity is finishing. It asserts nothing.
 */
package com.amazon.kindlestore;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import amazon.widget.HeaderActionBar;
import amazon.widget.SidePanelLayout;

import com.amazon.webapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import storeserver.StoreStubServer;

/**
 * The start: runs the app in Robolectric against the stub server, opens the store with the intent
 * URI given as -Dintent=... and prints what the screen holds. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreStart {
    @Test
    public void start() throws Exception {
        StoreStubServer server = StoreTestSupport.startServer(RuntimeEnvironment.getApplication());
        // Any value other than exactly "false", including an absent property, registers the
        // device.
        if (!"false".equals(System.getProperty("registered"))) {
            StoreTestSupport.registerDevice();
        }
        // Without -Dintent, the default URI carries only the open-store action and no extras.
        String uri = System.getProperty("intent", "intent:#Intent;action=" + StoreTestSupport.OPEN_STORE + ";end");
        Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        KindleStoreActivityGen6 activity = StoreTestSupport.open(intent).get();
        SidePanelLayout panelLayout = activity.findViewById(R.id.sidePanelLayout);
        // await gives up after about 10 s without failing, so a panel that never fills prints as
        // an empty list.
        StoreTestSupport.await(() -> !NavPanelTest.texts(panelLayout.getLeftPanel()).isEmpty());

        System.out.println("Intent:    " + uri);
        System.out.println("Server:    " + server.getBaseUrl());
        System.out.println("Loaded:    " + StoreTestSupport.loadedUrl());
        HeaderActionBar bar = activity.findViewById(R.id.header_action_bar);
        System.out.println("Title:     " + bar.getTitle());
        System.out.println("Subtitle:  " + bar.getSubtitle());
        System.out.println("Side panel:");
        for (String text : NavPanelTest.texts(panelLayout.getLeftPanel())) {
            System.out.println("  " + text);
        }
        // A dialog may have been dismissed since it was shown; only alert dialogs still showing
        // are printed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                System.out.println("Dialog:    " + Shadows.shadowOf((AlertDialog) dialog).getMessage());
            }
        }
        System.out.println("Finishing: " + activity.isFinishing());
        server.stop();
    }
}
