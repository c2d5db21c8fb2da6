/*
 * Tests the AnalyticsManager singleton against a local VendorServer by parsing the JSON bodies
 * that the server records. The singleton outlives each test, so it is initialized once, guarded by
 * the static context, with a flush interval of 50. Each test then picks out its own requests by a
 * marker string unique to it. One test checks the event, alias and profile payloads and the stored
 * event counter. The other checks resending after server errors and holding events while no base
 * URL is set.
 */
package com.zenbevio.unitysocial.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zenbevio.unitysocial.ApiKeyProvider;
import com.zenbevio.unitysocial.TestHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vendorstub.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {
    private static Context context;
    private VendorServer server;
    /**
     * The same instance serves every test, so its base URL and queued work carry over between
     * them.
     */
    private final AnalyticsManager analytics = AnalyticsManager.getInstance();

    @Before
    public void setUp() {
        server = VendorServer.start();
        ApiKeyProvider.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        // A non-null static context shows that initialize has already run, so later tests reuse
        // that setup instead of initializing again.
        if (context == null) {
            context = RuntimeEnvironment.getApplication();
            analytics.initialize(context, VendorServer.ANALYTICS_URL, "client-7");
            analytics.setFlushInterval(50);
        }
    }

    /**
     * Collects the JSON bodies of POSTs to route whose recorded line contains marker. The body
     * starts at the first '{', after the method and path.
     */
    private List<JSONObject> bodies(String route, String marker) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (String request : server.requests()) {
            if (request.startsWith("POST " + route + " ") && request.contains(marker)) {
                found.add(new JSONObject(request.substring(request.indexOf('{'))));
            }
        }
        return found;
    }

    /** Events, alias and profile are POSTed as JSON; event counters continue from the stored value. */
    @Test
    public void postsEventsAliasAndProfile() throws Exception {
        SharedPreferences counters = context.getSharedPreferences("unity_social_counter_store", Context.MODE_PRIVATE);
        // Seeds the stored counter at 41, so the two events below must carry 42 and 43, and 43
        // must be left in storage.
        counters.edit().putInt("job_event", 41).commit();
        // Registered before tracking, so it must appear in the first event's properties.
        analytics.registerSuperProperty("sdk_version", "9.9");
        analytics.trackEventWithProperties("job_event", Collections.singletonMap("level", (Object) 3));
        analytics.trackEvent("job_event");
        analytics.sendAlias("alias-77");
        analytics.sendProfile(Collections.singletonMap("name", (Object) "Ann"));
        // Polls until all four requests have arrived. Delivery happens on another thread, so no
        // order between routes is assumed.
        TestHost.waitUntil(() -> bodies("/events", "job_event").size() == 2
                && bodies("/alias", "alias-77").size() == 1 && bodies("/profile", "Ann").size() == 1);

        JSONObject first = bodies("/events", "job_event").get(0);
        JSONObject properties = first.getJSONObject("properties");
        assertEquals("job_event", first.getString("event_name"));
        assertEquals(3, properties.getInt("level"));
        assertEquals(42, properties.getInt("event_count"));
        assertEquals("9.9", properties.getString("sdk_version"));
        assertEquals("Android", properties.getString("$os"));
        assertEquals(43, bodies("/events", "job_event").get(1).getJSONObject("properties").getInt("event_count"));
        assertEquals(43, counters.getInt("job_event", 0));
        String distinctId = first.getString("distinct_id");
        // The id must be a real value, neither empty nor "UNSET". Alias and profile are then
        // checked to reuse the same id.
        assertFalse(distinctId.isEmpty() || distinctId.equals("UNSET"));
        JSONObject alias = bodies("/alias", "alias-77").get(0);
        assertEquals("alias-77", alias.getString("new_id"));
        assertEquals(distinctId, alias.getString("distinct_id"));
        JSONObject profile = bodies("/profile", "Ann").get(0);
        assertEquals("Ann", profile.getJSONObject("properties").getString("name"));
        assertEquals(distinctId, profile.getString("distinct_id"));
    }

    /** Rejected requests are resent marked "retried" while later events still go out; without a base URL they wait for setBaseUrl. */
    @Test
    public void buffersUntilDeliverable() throws Exception {
        // The server answers 500 so the first send is rejected. The finally block restores 200
        // even if a wait times out.
        server.setAnalyticsStatus(500);
        try {
            analytics.trackEvent("rejected_event");
            TestHost.waitUntil(() -> bodies("/events", "rejected_event").size() >= 2);
            // Tracked while the rejected event is still being resent, to show that a pending retry
            // does not hold back newer events.
            analytics.trackEvent("later_event");
            TestHost.waitUntil(() -> !bodies("/events", "later_event").isEmpty());
        } finally {
            server.setAnalyticsStatus(200);
        }
        List<JSONObject> sent = bodies("/events", "rejected_event");
        assertFalse(sent.get(0).has("retried"));
        assertTrue(sent.get(1).getBoolean("retried"));
        // Counts twice, 300 ms apart, after a pause. Equal counts show that the rejected event
        // stops being resent once the server accepts it.
        Thread.sleep(500);
        int delivered = bodies("/events", "rejected_event").size();
        Thread.sleep(300);
        assertEquals(delivered, bodies("/events", "rejected_event").size());

        // With no base URL the event must stay queued, so nothing for it is posted within 300 ms.
        analytics.setBaseUrl(null);
        analytics.trackEvent("offline_event");
        Thread.sleep(300);
        assertTrue(bodies("/events", "offline_event").isEmpty());
        // Restoring the URL must deliver the held event exactly once and without the "retried"
        // flag, because it was never rejected.
        analytics.setBaseUrl(VendorServer.ANALYTICS_URL);
        TestHost.waitUntil(() -> bodies("/events", "offline_event").size() == 1);
        Thread.sleep(300);
        assertEquals(1, bodies("/events", "offline_event").size());
        assertFalse(bodies("/events", "offline_event").get(0).has("retried"));
    }
}
