/*
 * Tests UnityWrapper, the game-facing singleton, inside the shared host. Calls bound for
 * JavaScript appear in captured output as "[js event] name payload" lines, which events parses.
 * Messages bound for the game are read from UnityPlayer.sentMessages. assertJson compares JSON
 * independent of key order and number form, logged searches the "UnitySocial" log tag, and
 * privateCall reaches private methods that take only Strings. Because the host persists across
 * tests, some tests count from the list's current size or check for values set earlier.
 */
package com.zenbevio.unitysocial;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.JSBridge;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UnityWrapperTest {
    /**
     * The same singleton that TestHost initialized, so its state carries over between tests.
     */
    private final UnityWrapper unity = UnityWrapper.getInstance();
    private UnityPlayerActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestHost.startUnity();
    }

    static List<String> events(String out, String name) {
        List<String> found = new ArrayList<>();
        for (String line : out.split("\n")) {
            // The prefix includes the space after the name, so one event name never matches a
            // longer name that starts with it.
            if (line.startsWith("[js event] " + name + " ")) {
                // 12 is "[js event] " (11 characters) plus that space, so "[js event] USAddTags
                // {...}" yields "{...}".
                found.add(line.substring(12 + name.length()));
            }
        }
        return found;
    }

    static void assertJson(String expected, String actual) throws JSONException {
        assertEquals(canon(expected), canon(actual));
    }

    private static String canon(String json) throws JSONException {
        // JSONTokener cannot parse empty text, so empty input is compared as is. Its lenient
        // parsing accepts the unquoted keys and single quotes used in expected values such as
        // {left:0,top:1}.
        return json.isEmpty() ? "" : String.valueOf(sort(new JSONTokener(json).nextValue()));
    }

    /**
     * Objects become key-sorted TreeMaps, arrays become lists and numbers become doubles, so
     * {id:7,value:4} and {"value":4.0,"id":7} both print as {id=7.0, value=4.0}.
     */
    private static Object sort(Object v) throws JSONException {
        if (v instanceof JSONObject) {
            Map<String, Object> map = new TreeMap<>();
            for (Iterator<String> keys = ((JSONObject) v).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, sort(((JSONObject) v).get(key)));
            }
            return map;
        } else if (v instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) {
                list.add(sort(((JSONArray) v).get(i)));
            }
            return list;
        }
        return v instanceof Number ? (Object) ((Number) v).doubleValue() : v;
    }

    static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySocial")) {
            // A substring match, so the expected text can be any part of the logged message.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private Object privateCall(String name, Object... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        // Every parameter type is String, so only private methods whose parameters are all Strings
        // can be reached.
        Arrays.fill(types, String.class);
        Method method = UnityWrapper.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(unity, args);
    }

    /** Initialize attaches the UI over the player's view and the game gets UnitySocialInitialized; bad push JSON only logs. */
    @Test
    public void initializeAttachesUiAndReportsInitialized() throws Exception {
        View player = activity.findViewById(R.id.unity_social_host_view_id);
        assertTrue(player instanceof UnityPlayer);
        ViewGroup attachPoint = player.findViewById(R.id.us_attach_point);
        assertTrue(attachPoint.getChildAt(0) instanceof ReactRootView);
        boolean initialized = false;
        // Iterates over a copy, and passes if any message sent so far matches the initialized
        // notice exactly.
        for (String[] m : new ArrayList<>(UnityPlayer.sentMessages)) {
            initialized |= Arrays.equals(new String[] {"Listener", "UnitySocialInitialized", "{\"isSupported\":true}"}, m);
        }
        assertTrue(initialized);
        // Malformed JSON and options holding only a backend both give null; at least one of them
        // logs the parse error.
        assertNull(privateCall("parsePushNotificationOptions", "{bad"));
        assertNull(privateCall("parsePushNotificationOptions", "{\"backend\":\"Firebase\"}"));
        assertTrue(logged("Error parsing push notification options"));
    }

    /** The four notification actor positions and hiding reach JS as USNotificationActorPosition. */
    @Test
    public void notificationActorPositionsReachJs() throws Exception {
        List<String> got = events(TestHost.output(() -> {
            unity.showNotificationActorOnLeftTop(1);
            unity.showNotificationActorOnLeftBottom(2);
            unity.showNotificationActorOnRightTop(3.5f);
            unity.showNotificationActorOnRightBottom(4);
            unity.hideNotifications();
        }), "USNotificationActorPosition");
        // Each show call sends its horizontal edge at 0 and the argument as the vertical offset,
        // keeping 3.5 as given; hiding sends an empty object.
        String[] want = {"{left:0,top:1}", "{left:0,bottom:2}", "{right:0,top:3.5}", "{right:0,bottom:4}", "{}"};
        assertEquals(want.length, got.size());
        for (int i = 0; i < want.length; i++) {
            assertJson(want[i], got.get(i));
        }
    }

    /** Entry point settings on enable and disable, clicks, and the state as JSON. */
    @Test
    public void entryPointUpdatesClicksAndState() throws Exception {
        String out = TestHost.output(() -> {
            unity.enableEntryPointUpdatesWithImageSize(64);
            unity.entryPointClicked();
            unity.disableEntryPointUpdates();
        });
        List<String> settings = events(out, "USEntryPointSettings");
        assertEquals(2, settings.size());
        // Enabling sends the size with a pixel ratio of 2, and disabling sends an empty object.
        assertJson("{size:64,pixelRatio:2}", settings.get(0));
        assertJson("{}", settings.get(1));
        assertEquals(Collections.singletonList("null"), events(out, "USEntryPointClicked"));
        JSONObject state = new JSONObject(unity.getEntryPointState());
        assertTrue(state.has("imageURL") && state.has("notificationCount"));
    }

    /** setManifestServer keeps the vendor's hosts and refuses, with a log line, any other. */
    @Test
    public void manifestServerAllowList() throws Exception {
        Field field = UnityWrapper.class.getDeclaredField("socialInstance");
        field.setAccessible(true);
        UnitySocial social = (UnitySocial) field.get(unity);
        // The allowed hosts cover vendor subdomains and the bare domains. The last URL stays
        // configured for the rejection checks.
        String[] allowed = {"https://manifest.social.sdkvendor.example/m", "https://sdkvendor.example/m",
                "http://cdn.gamecapture.example/m", "https://gamecapture.example/m", "https://assets.storage.example/m"};
        for (String url : allowed) {
            unity.setManifestServer(url);
            assertEquals(url, social.getManifestServer());
        }
        // The rejects include a lookalike domain, the vendor domain used as a prefix of another
        // domain, another subdomain of the storage host and text that is not a URL. Each leaves
        // the last allowed server in place.
        for (String url : new String[] {"https://evil.example/m", "https://notsdkvendor.example/m",
                "https://sdkvendor.example.evil.example/m", "https://x.storage.example/m", "not a url"}) {
            unity.setManifestServer(url);
            assertEquals(allowed[4], social.getManifestServer());
        }
        // A well-formed but disallowed host logs its own refusal line, while the unparsable text
        // logs the generic error.
        assertTrue(logged("Manifest server https://evil.example/m is not allowed"));
        assertTrue(logged("Error setting manifest server"));
    }

    /** The colour theme, tags and entry point settings reach the props of the next React start; bad theme JSON changes nothing and logs. */
    @Test
    public void colorThemeAndStateReachReactProps() throws Exception {
        unity.setColorTheme("{\"primary\":\"#112233\",\"dark\":true,\"size\":2}");
        // The malformed theme is ignored, so the previous theme still reaches the props.
        unity.setColorTheme("{bad");
        unity.addTags("[\"themed\"]");
        unity.enableEntryPointUpdatesWithImageSize(48);
        String out = TestHost.output(() -> JSBridge.call(JSBridge.currentContext(), "USBridgeManager", "reload", "[]"));
        String start = out.substring(out.indexOf("[react] start"));
        // The props JSON runs from after "props=" (6 characters) to the end of that "[react]
        // start" line.
        JSONObject props = new JSONObject(start.substring(start.indexOf("props=") + 6, start.indexOf('\n')));
        assertJson("{primary:'#112233',dark:true,size:2}", props.get("colorTheme").toString());
        String tags = props.getJSONArray("userTags").toString();
        // The userTags hold "$android" next to the tag added here.
        assertTrue(tags, tags.contains("\"$android\"") && tags.contains("\"themed\""));
        assertJson("{size:48,pixelRatio:2}", props.get("entryPointSettings").toString());
        assertTrue(logged("Error setting color theme"));
        // Repeats the post-init call after the reload, as TestHost does, so later tests in the
        // class find the host in the same state.
        JSBridge.call(JSBridge.currentContext(), "USSocialManager", "executeRunAfterInit", "[]");
        TestHost.idle();
    }

    /** startSession and endSession reach JS; endSession with bad JSON is dropped and logged. */
    @Test
    public void sessionsReachJs() throws Exception {
        String out = TestHost.output(() -> {
            unity.startSession();
            unity.endSession("{\"score\":12,\"time\":3.5,\"won\":true}");
            // Invalid JSON is dropped, so only one USEndSession event appears.
            unity.endSession("oops");
        });
        assertEquals(Collections.singletonList("null"), events(out, "USStartSession"));
        List<String> ends = events(out, "USEndSession");
        assertEquals(1, ends.size());
        assertJson("{score:12,time:3.5,won:true}", ends.get(0));
        assertTrue(logged("Error parsing endSession data"));
    }

    /** addTags and removeTags reach JS; malformed JSON drops the whole call and logs. */
    @Test
    public void tagsReachJs() {
        String out = TestHost.output(() -> {
            unity.addTags("[\"vip\",\"beta\"]");
            unity.removeTags("[\"beta\"]");
            // A bare word is not a JSON array and an unterminated array fails to parse; both calls
            // send nothing.
            unity.addTags("vip");
            unity.removeTags("[\"a\"");
        });
        assertEquals(Collections.singletonList("{\"tags\":[\"vip\",\"beta\"]}"), events(out, "USAddTags"));
        assertEquals(Collections.singletonList("{\"tags\":[\"beta\"]}"), events(out, "USRemoveTags"));
        assertTrue(logged("Error parsing add tags data") && logged("Error parsing remove tags data"));
    }

    /** unityMessageReceived reaches JS as USUnityMessage. */
    @Test
    public void unityMessageReachesJs() throws Exception {
        String out = TestHost.output(() -> {
            try {
                // The message is forwarded as a raw string inside the event, not parsed into JSON.
                privateCall("unityMessageReceived", "onLevel", "{\"level\":3}");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        List<String> got = events(out, "USUnityMessage");
        assertEquals(1, got.size());
        JSONObject message = new JSONObject(got.get(0));
        assertEquals("onLevel", message.getString("method"));
        assertEquals("{\"level\":3}", message.getString("message"));
    }

    /** JS game calls reach the game by UnitySendMessage, an empty map as {}; the entry point state is kept. */
    @Test
    public void jsCallsReachGame() throws Exception {
        // sentMessages accumulates across the class, so only entries after this index belong to
        // this test.
        int from = UnityPlayer.sentMessages.size();
        String state = "{\"imageURL\":\"e.png\",\"notificationCount\":3}";
        String[][] calls = {{"gameShouldPause", "[]"}, {"gameShouldResume", "[]"},
                {"rewardClaimed", "[{\"coins\":50}]"}, {"rewardClaimed", "[{}]"},
                {"challengeStarted", "[{\"id\":\"c1\"},{\"seed\":7}]"},
                {"updateEntryPointState", "[" + state + "]"}};
        for (String[] call : calls) {
            JSBridge.call(JSBridge.currentContext(), "USSocialManager", call[0], call[1]);
        }
        // Pause and resume carry an empty payload, and challengeStarted wraps its two arguments as
        // challenge and metadata.
        String[][] want = {{"UnitySocialGameShouldPause", ""}, {"UnitySocialGameShouldResume", ""},
                {"UnitySocialRewardClaimed", "{coins:50}"}, {"UnitySocialRewardClaimed", "{}"},
                {"UnitySocialChallengeStarted", "{challenge:{id:c1},metadata:{seed:7}}"},
                {"UnitySocialUpdateEntryPointState", state}};
        List<String[]> got = new ArrayList<>(UnityPlayer.sentMessages);
        assertEquals(want.length, got.size() - from);
        for (int i = 0; i < want.length; i++) {
            String[] message = got.get(from + i);
            assertEquals("Listener", message[0]);
            assertEquals(want[i][0], message[1]);
            assertJson(want[i][1], message[2]);
        }
        // updateEntryPointState also stores the state, so the getter returns what JavaScript sent.
        assertJson(state, unity.getEntryPointState());
    }
}
