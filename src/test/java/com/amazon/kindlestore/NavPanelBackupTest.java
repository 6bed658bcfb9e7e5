/*
 * Makes the server answer the nav panel with an error and checks that the side panel falls back to
 * the copy kept on the device. After the first open shows Best Sellers, a newer answer is written
 * into the backup file and a COR/PFM broadcast refetches; the error then makes the panel switch to
 * that file's Featured entries. Last, the server answers with an item lacking a title, and the
 * test waits until the backup file holds Poetry.
 */
package com.amazon.kindlestore;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import amazon.widget.SidePanel;
import amazon.widget.SidePanelLayout;

import com.amazon.webapp.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** J9: when the server answers the nav panel with an error, the side panel shows the backup. */
@RunWith(RobolectricTestRunner.class)
public class NavPanelBackupTest {
    @Rule
    public final StoreTestSupport.Server server = new StoreTestSupport.Server(true);

    @Before
    public void setUp() throws Exception {
        // Every getNavPanelCampaign request gets the error file until another answerWith replaces
        // it.
        server.answerWith("getNavPanelCampaign", "getNavPanelCampaign-error.json");
    }

    @Test
    public void serverErrorShowsTheBackupAndAnUntitledItemFailsOnlyItsStore() throws Exception {
        KindleStoreActivityGen6 store = StoreTestSupport.open(StoreTestSupport.storeIntent("destination", "BOOKSTORE")).get();
        SidePanel panel = ((SidePanelLayout) store.findViewById(R.id.sidePanelLayout)).getLeftPanel();
        // texts, shared with NavPanelTest, flattens every TextView's text under the panel.
        assertTrue(StoreTestSupport.await(() -> NavPanelTest.texts(panel).contains("Best Sellers")));
        // The server's answer of an earlier day is kept as the backup.
        Application app = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = app.openFileOutput(app.getString(R.string.nav_panel_backup_data_file), 0)) {
            out.write(Files.readAllBytes(new File("stubs/storeserver/data/getNavPanelCampaign.json").toPath()));
        }
        // A COR/PFM change fetches the nav panel again; the server answers with an error.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.amazon.dcp.sso.broadcast.CORPFMHasChanged"));
        // Both conditions together show the panel was rebuilt from the backup, not merely added
        // to.
        assertTrue(StoreTestSupport.await(() -> NavPanelTest.texts(panel).contains("Featured")
                && !NavPanelTest.texts(panel).contains("Best Sellers")));

        // An item without a title fails only its store's build; the newsstand's still builds,
        // and the answer is kept as the backup.
        server.answerWith("getNavPanelCampaign", "getNavPanelCampaign-untitled.json");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.amazon.dcp.sso.broadcast.CORPFMHasChanged"));
        File backup = new File(app.getFilesDir(), app.getString(R.string.nav_panel_backup_data_file));
        // Polled, since the broadcast's refetch and the file write run asynchronously.
        assertTrue(StoreTestSupport.await(() -> new String(Files.readAllBytes(backup.toPath())).contains("Poetry")));
    }
}
