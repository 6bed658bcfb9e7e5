/*
 * Tests the store's account handling against a stub server. Seeded account cookies reach the
 * cookie manager for their own URLs, and a COR/PFM-change broadcast makes the token DAO re-read
 * COR. The scheduled OAuth alarm carries an update intent, and broadcasting that intent sets the
 * new access token as a cookie on the store's domain.
 */
package com.amazon.kindlestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;

import com.amazon.identity.auth.device.api.AccountStore;
import com.amazon.webapp.SWATApplication;
import com.amazon.webapp.authentication.utils.AuthTokenDAO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import storeserver.StoreStubServer;

/** J11: the account's tokens, the store cookies, their refresh on COR/PFM change and the OAuth alarm. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule
    public final StoreTestSupport.Server server = new StoreTestSupport.Server(true);
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The attribute is a JSON map from URL to cookie string, and the test checks that each
        // entry lands on its own URL.
        AccountStore.putAttribute("com.amazon.dcp.sso.token.cookie.xmainAndXabcCookies",
                "{\"" + server.getBaseUrl() + "\":\"session-id=123-456\",\"https://store.example.com\":\"x-main=abc\"}");
        // This first token is replaced before the alarm step, so the final check can tell the new
        // cookie from this one.
        AccountStore.putToken("com.amazon.dcp.sso.token.oauth.amazon.access_token", "Atza|token-1");
    }

    @Test
    public void tokensCookiesAndTheirRefresh() throws Exception {
        StoreTestSupport.open(StoreTestSupport.storeIntent("destination", "BOOKSTORE"));
        CookieManager cookies = CookieManager.getInstance();
        // Cookies are set asynchronously after the store opens, so the check polls with await, and
        // String.valueOf keeps a not-yet-set null cookie from throwing.
        assertTrue(StoreTestSupport.await(() -> String.valueOf(cookies.getCookie(server.getBaseUrl()))
                .contains("session-id=123-456")));
        assertEquals("x-main=abc", cookies.getCookie("https://store.example.com"));

        AuthTokenDAO tokens = ((SWATApplication) app).getAuthTokenDAO();
        assertEquals("US", tokens.getCor());
        // The attribute is changed before the broadcast is sent, so the reload that the broadcast
        // triggers reads GB.
        AccountStore.putAttribute("COR", "GB");
        app.sendBroadcast(new Intent("com.amazon.dcp.sso.broadcast.CORPFMHasChanged"));
        assertTrue(StoreTestSupport.await(() -> "GB".equals(tokens.getCor())));
        assertEquals("amzn1.account.TEST", tokens.getAccountId());

        // The OAuth alarm: its broadcast sets the access token cookie for the store's domain.
        AccountStore.putToken("com.amazon.dcp.sso.token.oauth.amazon.access_token", "Atza|token-2");
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The next scheduled alarm's PendingIntent is unwrapped to the intent it would broadcast,
        // so the test can send it now instead of waiting for the alarm time.
        Intent update = Shadows.shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("com.amazon.webapp.oauth.UPDATE_TOKEN", update.getAction());
        // BASE_URL is the stub host over https, the same URL the token cookie is then awaited on.
        assertEquals("https://" + StoreStubServer.HOST, update.getStringExtra("BASE_URL"));
        app.sendBroadcast(update);
        assertTrue(StoreTestSupport.await(() -> String.valueOf(cookies.getCookie("https://" + StoreStubServer.HOST))
                .contains("x-access-token=Atza|token-2")));
    }
}
