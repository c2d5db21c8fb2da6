/*
 * Calls native modules through JSBridge.call the way JavaScript would and reads what they print.
 * call wraps each invocation with a log reset, output capture and a check that nothing was logged
 * at error level. callback then pulls the argument text of a labelled callback line out of that
 * output. setUp starts the shared host, and js holds the React context every call goes through.
 * events and assertJson are reused from UnityWrapperTest to parse event lines and compare JSON.
 */
package com.zenbevio.unitysocial;

import android.app.Dialog;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.everyplay.Everyplay.Everyplay;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JSBridge;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.ReactShadowNode;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.views.text.ReactFontManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

import vendorstub.VendorServer;

import static com.zenbevio.unitysocial.UnityWrapperTest.assertJson;
import static com.zenbevio.unitysocial.UnityWrapperTest.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JsModulesTest {
    private ReactApplicationContext js;

    @Before
    public void setUp() throws Exception {
        TestHost.startUnity();
        js = JSBridge.currentContext();
    }

    private String call(String module, String method, String args) {
        // Resetting the log limits the error check to what this one call produced.
        ShadowLog.reset();
        String out = TestHost.output(() -> JSBridge.call(js, module, method, args));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The log message is passed as the assertion message, so a failure names the error
            // text.
            assertNotEquals(item.msg, Log.ERROR, item.type);
        }
        return out;
    }

    private static String callback(String out, String label) {
        // The offset 15 is "[callback] " (11 characters) plus " -> " (4), so "[callback] A.b ->
        // [null,[]]\n" yields "[null,[]]". Only the first matching line is read, and it must end
        // with a newline.
        String start = out.substring(out.indexOf("[callback] " + label + " -> ") + label.length() + 15);
        return start.substring(0, start.indexOf('\n'));
    }

    /** Every game services call completes its callback; setLogin hands the native library the user id as its id; begin and end reach JS as session events. */
    @Test
    public void gameServicesCallsCompleteAndReportSessions() {
        String[][] calls = {{"init", "[\"org\"]"}, {"begin", "[]"}, {"sendEvent", "[{\"kills\":2}]"},
                {"activateTag", "[\"lvl\"]"}, {"deactivateTag", "[\"lvl\"]"}, {"end", "[]"}, {"cleanup", "[]"}};
        StringBuilder out = new StringBuilder();
        for (String[] c : calls) {
            // Output accumulates across calls, but each method label is distinct and " -> " ends
            // it, so the first match is always the current call's callback.
            out.append(call("USGameServicesManager", c[0], c[1]));
            // "[null,[null]]" means the callback got a null error slot and a result list holding
            // one null.
            assertEquals("[null,[null]]", callback(out.toString(), "USGameServicesManager." + c[0]));
        }
        // With callbackId 5 the native library receives type 5; without it, type -1 is used. The
        // token is reported only by its length.
        out.append(call("USGameServicesManager", "setLogin", "[{\"userID\":\"u1\",\"accessToken\":\"t0k\",\"callbackId\":5}]"));
        out.append(call("USGameServicesManager", "setLogin", "[{\"userID\":\"u1\",\"accessToken\":\"t0k\"}]"));
        assertTrue(out.toString(), out.indexOf("[gameservices] setLogin(id u1, type 5, token of 3 chars)") >= 0);
        assertTrue(out.toString(), out.indexOf("[gameservices] setLogin(id u1, type -1, token of 3 chars)") >= 0);
        assertEquals(Collections.singletonList("null"), events(out.toString(), "USGameServicesSessionBegin"));
        assertEquals(Collections.singletonList("null"), events(out.toString(), "USGameServicesSessionEnd"));
        // Begin must reach JS before end, and each produces exactly one event with a null payload.
        assertTrue(out.indexOf("USGameServicesSessionBegin") < out.indexOf("USGameServicesSessionEnd"));
    }

    /** An added expression reports its tag's running total, and nothing once removed. */
    @Test
    public void expressionReportsRunningTotalUntilRemoved() throws Exception {
        // Registers the expression with id 7 for the xp tag.
        call("USExpressionEvaluator", "addExpression", "[\"xp > 10\", 7]");
        // Values 4 and 8 give running totals of 4 and 12. The total 4 is reported even though it
        // is not above 10, so the comparison does not gate the report.
        List<String> got = events(call("USGameServicesManager", "sendEvent", "[{\"xp\":4}]")
                + call("USGameServicesManager", "sendEvent", "[{\"xp\":8}]"), "USGameServicesExpressionEvaluated");
        assertEquals(2, got.size());
        assertJson("{id:7,value:4}", got.get(0));
        assertJson("{id:7,value:12}", got.get(1));
        call("USExpressionEvaluator", "removeExpression", "[7]");
        // After removal, sending xp produces no evaluation event.
        assertTrue(events(call("USGameServicesManager", "sendEvent", "[{\"xp\":1}]"), "USGameServicesExpressionEvaluated").isEmpty());
    }

    /** A font downloaded from the vendor server becomes the "unity" typeface; a bad URL fails the callback. */
    @Test
    public void fontLoadedFromServerIsRegistered() throws Exception {
        VendorServer server = VendorServer.start();
        // Clearing the request log ensures the later contains check only sees this test's
        // download.
        server.clearRequests();
        String out = TestHost.output(() -> {
            JSBridge.call(js, "USFontLoader", "loadFontAtURL", "[\"" + VendorServer.BUNDLE_URL + VendorServer.MAIN_BUNDLE + "\"]");
            // Both downloads run inside one capture because they finish asynchronously. The wait
            // ends only when the bad URL's error is logged and the "unity" typeface is registered.
            JSBridge.call(js, "USFontLoader", "loadFontAtURL", "[\"no url\"]");
            try {
                TestHost.waitUntil(() -> UnityWrapperTest.logged("Font download error")
                        && ReactFontManager.getInstance().getTypeface("unity", Typeface.NORMAL, null) != null);
            } catch (Exception e) {
                // Runnable cannot throw checked exceptions, so the wait's failure is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        });
        assertTrue(server.requests().contains("GET /bundle/" + VendorServer.MAIN_BUNDLE));
        // The first loadFontAtURL callback is the successful one, with a null error and an empty
        // result list; the failure passes its message as the only argument.
        assertEquals("[null,[]]", callback(out, "USFontLoader.loadFontAtURL"));
        assertTrue(out.contains("[callback] USFontLoader.loadFontAtURL -> [[\"Error loading font from: no url\"]]"));
    }

    /** collectDeviceInfo reports the device's values; sniffBuildEnvironment resolves "production". */
    @Test
    public void helperUtilsReportDeviceAndEnvironment() throws Exception {
        // Slot 0 of the callback arguments is the error, which must be null, and slot 1 is the
        // info object.
        JSONArray args = new JSONArray(callback(call("USHelperUtils", "collectDeviceInfo", "[]"), "USHelperUtils.collectDeviceInfo"));
        assertTrue(args.isNull(0));
        JSONObject info = args.getJSONObject(1);
        for (String key : ("language os_version gpu screen_width screen_height pixel_ratio device timestamp tz_offset"
                + " vendor_identifier device_type interface_type").split(" ")) {
            assertTrue(key, info.has(key));
        }
        DisplayMetrics metrics = js.getResources().getDisplayMetrics();
        // Screen values are reported as strings, so the width is compared with the display metrics
        // as text.
        assertEquals(String.valueOf(metrics.widthPixels), info.getString("screen_width"));
        assertEquals("1", info.getString("pixel_ratio"));
        assertTrue(call("USHelperUtils", "sniffBuildEnvironment", "[]")
                .contains("[promise] USHelperUtils.sniffBuildEnvironment resolve \"production\""));
    }

    /** RecordingManager starts and stops Everyplay's recording; getSessions completes with no sessions. */
    @Test
    public void recordingManagerDrivesEveryplay() {
        // initialize prints the Everyplay init line, which shows the module reached the recording
        // library.
        assertTrue(call("RecordingManager", "initialize", "[]").contains("[everyplay] initEveryplay"));
        call("RecordingManager", "startRecording", "[]");
        // Start and stop are checked through Everyplay's own recording flag rather than through
        // printed output.
        assertTrue(Everyplay.isRecording());
        call("RecordingManager", "stopRecording", "[]");
        assertFalse(Everyplay.isRecording());
        assertEquals("[null,[]]", callback(call("RecordingManager", "getSessions", "[]"), "RecordingManager.getSessions"));
    }

    /** USModalHostView shows a dialog with its window settings, sizes children to the screen, reports show and back. */
    @Test
    @SuppressWarnings("unchecked")
    public void modalHostViewShowsDialogAndReportsEvents() throws Exception {
        // The view manager is looked up by name from the UI manager module, as React would do when
        // creating the view.
        ViewManager manager = js.getNativeModule(UIManagerModule.class).getViewManager("USModalHostView");
        // The themed context wraps the shared host activity, so the dialog has a window to attach
        // to.
        ThemedReactContext themed = new ThemedReactContext(js, TestHost.startUnity());
        WritableMap props = Arguments.createMap();
        props.putString("animationType", "fade");
        props.putBoolean("transparent", true);
        // Each prop is checked below: fade gives the toast animation, transparent leaves dimming
        // off, and resize sets adjust-resize in the soft input mode.
        props.putString("softInputMode", "resize");
        View view = manager.createView(themed);
        // Applying the props shows the dialog and emits topShow; both happen inside the capture.
        String shown = TestHost.output(() -> manager.updateProperties(view, props));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
        assertEquals(android.R.style.Animation_Toast, attrs.windowAnimations);
        assertEquals(0, attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, attrs.softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        assertTrue(shown.contains("[js view event] " + view.getId() + " topShow null"));
        String back = TestHost.output(() -> {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // A full down and up press yields exactly one topRequestClose event, and the dialog
            // stays open, so closing is left to the JavaScript side.
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        });
        assertEquals("[js view event] " + view.getId() + " topRequestClose null\n", back);
        assertTrue(dialog.isShowing());
        WritableMap slide = Arguments.createMap();
        slide.putString("animationType", "slide");
        slide.putBoolean("transparent", false);
        // Changing the animation and transparency replaces the dialog: the old one is dismissed
        // and the new one slides and dims.
        manager.updateProperties(view, slide);
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, second);
        assertFalse(dialog.isShowing());
        assertEquals(android.R.style.Animation_InputMethod, second.getWindow().getAttributes().windowAnimations);
        assertNotEquals(0, second.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ReactShadowNode node = manager.createShadowNode(themed);
        LayoutShadowNode child = new LayoutShadowNode();
        node.addChildAt(child, 0);
        DisplayMetrics metrics = themed.getResources().getDisplayMetrics();
        // The shadow node sizes each added child to the full screen width and height.
        assertEquals(metrics.widthPixels, child.getStyleWidth(), 0);
        assertEquals(metrics.heightPixels, child.getStyleHeight(), 0);
        // Dropping the view dismisses whichever dialog is current.
        manager.dropView(view);
        assertFalse(second.isShowing());
    }
}
