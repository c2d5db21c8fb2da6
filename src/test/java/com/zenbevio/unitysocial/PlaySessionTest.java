/*
 * Exercises PlaySession and GameServicesNativeWrapper directly, without the shared host. One
 * ordered list records both the session callbacks and the expression results, so its final content
 * proves which calls happened and in what order. event builds a two-tag event map.
 */
package com.zenbevio.unitysocial;

import com.zenbevio.unitysocial.communication.GameServicesNativeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlaySessionTest {
    private static Map<String, Float> event(String tag, float value, String tag2, float value2) {
        // A LinkedHashMap keeps the tags in insertion order.
        Map<String, Float> event = new LinkedHashMap<>();
        event.put(tag, value);
        event.put(tag2, value2);
        return event;
    }

    /** Sessions reach the listener through the native library, and no listener once cleared; each event value goes with its tag. */
    @Test
    public void sessionCallbacksAndExpressionTotals() {
        List<String> calls = new ArrayList<>();
        PlaySession.init("client", null, "");
        PlaySession.setSessionCallbacks(new PlaySession.PlaySessionEventListener() {
            public void onStartSession() {
                calls.add("start");
            }

            public void onEndSession() {
                calls.add("end");
            }
        });
        // Every evaluated expression appends "id=value" to the same list as the session callbacks.
        GameServicesNativeWrapper.setExpresssionCallback((id, value) -> calls.add(id + "=" + value));
        GameServicesNativeWrapper.addExpression("score > 10", 7);
        // Ids 7 and 8 watch score and coins, so sending score 3 and coins 2 yields 7=3.0 and
        // 8=2.0. The score is reported although 3 is not above 10.
        GameServicesNativeWrapper.addExpression("coins", 8);

        PlaySession.begin();
        PlaySession.sendEvent(event("score", 3f, "coins", 2f));
        PlaySession.end();
        // After clearing the listener, the second begin and end add nothing, so the list still
        // ends with "end".
        PlaySession.setSessionCallbacks(null);
        PlaySession.begin();
        PlaySession.end();

        assertEquals(Arrays.asList("start", "7=3.0", "8=2.0", "end"), calls);
    }
}
