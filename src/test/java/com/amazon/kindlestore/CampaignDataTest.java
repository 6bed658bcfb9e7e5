/*
 * Fetches hero-widget and right-panel campaign data through the external service DAO against a
 * stub server, running each fetch on a background executor. It checks the parsed titles and the
 * query sent, and it checks that an error answer surfaces as a RightPanelException carrying the
 * code and message.
 */
package com.amazon.kindlestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.kindlestore.herowidget.HeroWidgetCampaignFetchRequest;
import com.amazon.kindlestore.rightpanel.RightPanelException;
import com.amazon.kindlestore.server.ExternalServiceDAO;
import com.amazon.kindlestore.server.campaigns.CampaignData;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** J20: the hero widget's and the right panel's campaign data come from the external service. */
@RunWith(RobolectricTestRunner.class)
public class CampaignDataTest {
    @Rule
    public final StoreTestSupport.Server server = new StoreTestSupport.Server(true);
    /**
     * Fetches are submitted here and awaited with get, so they run off the test thread; the
     * executor is shut down after each test.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    @After
    public void tearDown() {
        background.shutdown();
    }

    @Test
    public void heroAndRightPanelDataAndAnError() throws Exception {
        ExternalServiceDAO dao = ExternalServiceDAO.getInstance(RuntimeEnvironment.getApplication());
        // The request is submitted and its get result is typed CampaignData, so it is a Callable
        // returning the parsed data.
        CampaignData hero = background.submit(new HeroWidgetCampaignFetchRequest(StorefrontContext.BOOKSTORE, dao)).get();
        assertEquals("Kindle Daily Deals", hero.getGroupTitle(0));
        // Indices are group first, then the asin position: here the second title of the first
        // group.
        assertEquals("Bleak House", hero.getAsinTitle(0, 1));
        // The request is matched by prefix and fragment, leaving the deviceType value open, and on
        // failure the message lists every request seen.
        assertTrue(server.getRequests().toString(), server.getRequests().stream().anyMatch(r -> r.startsWith(
                "/external?deviceType=") && r.contains("&userCode=KinStore&country=US&method=getHeroContent&storeType=ebooks")));

        CampaignData panel = background.submit(() -> dao.getRightPanelCampaignData(
                Collections.singletonMap("asin", "B000000001"))).get();
        assertEquals("Science Weekly", panel.getAsinTitle(0, 0));

        // From here on the stub answers the getPanelContent method with the error file.
        server.answerWith("getPanelContent", "getPanelContent-error.json");
        // The task returns the exception instead of throwing it, so get does not wrap it in an
        // ExecutionException and its message can be read directly.
        Exception failure = background.submit(() -> {
            try {
                dao.getRightPanelCampaignData(Collections.singletonMap("asin", "B000000001"));
                return null;
            } catch (RightPanelException e) {
                return e;
            }
        }).get();
        assertTrue(failure.getMessage(), failure.getMessage().contains("Error Code[500]; Error message description => Internal error"));
    }
}
