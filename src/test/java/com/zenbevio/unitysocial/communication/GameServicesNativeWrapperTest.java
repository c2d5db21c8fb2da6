/*
 * Drives GameServicesNativeWrapper's static entry points against a local VendorServer. Two
 * executeRequest calls are checked through the method, path, query and body that the server
 * records. Then, once TestHost has started Unity, onAccessTokenRenewRequest is checked through the
 * JS event line printed to the captured output.
 */
package com.zenbevio.unitysocial.communication;

import com.zenbevio.unitysocial.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import vendorstub.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameServicesNativeWrapperTest {
    /** executeRequest sends the native library's request; a token renew request reaches the started JS. */
    @Test
    public void executesRequestsAndForwardsTokenRenewal() throws Exception {
        VendorServer server = VendorServer.start();
        // Clears requests left by earlier tests, so that indexes 0 and 1 below are the two calls
        // made here, in call order.
        server.clearRequests();
        byte[] body = "{\"event\":\"native\"}".getBytes(StandardCharsets.UTF_8);
        GameServicesNativeWrapper.executeRequest(VendorServer.ANALYTICS_URL + "/events", "POST", body,
                new String[] {"Content-Type"}, new String[] {"application/json"}, 1, 2, 3);
        GameServicesNativeWrapper.executeRequest(VendorServer.MANIFEST_URL + "?native", "GET", new byte[0],
                new String[0], new String[0], 1, 2, 4);
        // The recorded line is the method, then the path with any query, then the body. The GET
        // has an empty body, so nothing follows its path.
        assertEquals("POST /events {\"event\":\"native\"}", server.requests().get(0));
        assertEquals("GET /manifest?native", server.requests().get(1));

        // Started after the two requests and before the renew call, so that the started JS is
        // there to receive the event.
        TestHost.startUnity();
        // Only output printed while the lambda runs is captured. The expected line carries the
        // callback id 17 that was passed in.
        String out = TestHost.output(() -> GameServicesNativeWrapper.onAccessTokenRenewRequest(17));
        assertTrue(out, out.contains("[js event] USAccessTokenRenewRequest {\"callbackId\":17}"));
    }
}
