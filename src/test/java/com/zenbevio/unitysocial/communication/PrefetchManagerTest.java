/*
 * Tests PrefetchManager end to end against a local VendorServer. setUp registers an activity,
 * initializes AnalyticsManager and clears the recorded requests. prefetch() starts a manager on
 * the manifest URL and waits for its completion callback, and gets() counts how often one bundle
 * file was requested. The tests check the parsed manifest fields, the files written into the
 * prefetch directory, how often failing downloads are tried, reuse of files already on disk with a
 * matching md5, and the static single-file download.
 */
package com.zenbevio.unitysocial.communication;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zenbevio.unitysocial.ApiKeyProvider;
import com.zenbevio.unitysocial.TestHost;
import com.zenbevio.unitysocial.data.AnalyticsManager;
import com.zenbevio.unitysocial.data.UnitySocialFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import vendorstub.VendorServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrefetchManagerTest {
    private VendorServer server;
    /**
     * The prefetch directory path from UnitySocialFileUtils. Every expected file location is built
     * under it.
     */
    private String dir;

    @Before
    public void setUp() {
        server = VendorServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApiKeyProvider.setActivity(activity);
        AnalyticsManager.getInstance().initialize(activity.getApplicationContext(), VendorServer.ANALYTICS_URL, "c");
        dir = UnitySocialFileUtils.getPrefetchDirectoryPath();
        // Cleared last, so that requests made during setup do not count in gets() or the contains
        // checks.
        server.clearRequests();
    }

    /**
     * Returns only after the completion callback has fired, so callers can read the manager's
     * fields and the files on disk straight away.
     */
    private PrefetchManager prefetch() throws Exception {
        PrefetchManager manager = new PrefetchManager();
        AtomicBoolean done = new AtomicBoolean();
        manager.start(VendorServer.MANIFEST_URL + "?x", () -> done.set(true));
        // A connectivity change ends the wait between a failed download and its next try.
        TestHost.waitUntil(() -> {
            // Sent on every poll rather than once, so that each retry wait starting later is also
            // cut short.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            return done.get();
        });
        return manager;
    }

    /**
     * Counts exact matches of the recorded line "GET /bundle/<name>", so requests with a query
     * string or another method are not counted.
     */
    private long gets(String name) {
        return server.requests().stream().filter(r -> r.equals("GET /bundle/" + name)).count();
    }

    /** The manifest is fetched, its files downloaded into the prefetch directory, "../outside.txt" skipped. */
    @Test
    public void fetchesManifestAndDownloadsFiles() throws Exception {
        PrefetchManager manager = prefetch();
        assertEquals("stand-in-manifest", manager.getId());
        assertEquals("1", manager.getVersion());
        assertEquals(VendorServer.ANALYTICS_URL, manager.getAnalyticsServer());
        assertEquals(dir + "/" + VendorServer.MAIN_BUNDLE, manager.getMainBundlePath());
        assertFalse(manager.isDisabled());
        for (String name : new String[] {VendorServer.MAIN_BUNDLE, "static/strings.json"}) {
            assertArrayEquals(server.file(name), Files.readAllBytes(new File(dir, name).toPath()));
            assertEquals(1, gets(name));
        }
        assertTrue(server.requests().contains("GET /manifest?x"));
        // Resolves to a path outside the prefetch directory, which must not have been written.
        assertFalse(new File(dir, "../outside.txt").exists());
    }

    /** Files still failing after their retries don't keep the prefetch from completing. */
    @Test
    public void completesWhenDownloadsFail() throws Exception {
        // Every bundle request fails. The finally block restores 200 even if prefetch() throws, so
        // later tests see a working server.
        server.setBundleStatus(404);
        try {
            prefetch();
        } finally {
            server.setBundleStatus(200);
        }
        // Each failing file is requested exactly three times in total, and the prefetch still
        // reports completion.
        assertEquals(3, gets(VendorServer.MAIN_BUNDLE));
        assertEquals(3, gets("static/strings.json"));
    }

    /** A file with the right md5 is kept, one with a wrong md5 fetched again; download() fetches one file. */
    @Test
    public void checksMd5AndReportsSingleDownloads() throws Exception {
        File bundle = new File(dir, VendorServer.MAIN_BUNDLE);
        File strings = new File(dir, "static/strings.json");
        strings.getParentFile().mkdirs();
        // The bundle is seeded with the server's exact bytes, so its md5 matches and no GET is
        // expected. strings.json gets content whose md5 differs, so it must be fetched once and
        // overwritten.
        Files.write(bundle.toPath(), server.file(VendorServer.MAIN_BUNDLE));
        Files.write(strings.toPath(), "stale".getBytes());
        prefetch();
        assertEquals(0, gets(VendorServer.MAIN_BUNDLE));
        assertEquals(1, gets("static/strings.json"));
        assertArrayEquals(server.file("static/strings.json"), Files.readAllBytes(strings.toPath()));

        AtomicReference<String> result = new AtomicReference<>();
        String target = dir + "/single/one.js";
        // The static download writes to a path outside the manifest's files. The callback records
        // the path on success or "failure" otherwise, so the wait ends either way and the
        // assertion tells the two apart.
        PrefetchManager.download(VendorServer.BUNDLE_URL + VendorServer.MAIN_BUNDLE, target,
                server.md5(VendorServer.MAIN_BUNDLE), callback(result));
        TestHost.waitUntil(() -> result.get() != null);
        assertEquals(target, result.get());
        assertArrayEquals(server.file(VendorServer.MAIN_BUNDLE), Files.readAllBytes(new File(target).toPath()));
    }

    /**
     * Adapts DownloadCallback to an AtomicReference that the polling thread can read safely.
     * onFailure writes the marker "failure", which cannot equal the absolute target path.
     */
    private static PrefetchManager.DownloadCallback callback(AtomicReference<String> result) {
        return new PrefetchManager.DownloadCallback() {
            @Override
            public void onSuccess(String path) {
                result.set(path);
            }

            @Override
            public void onFailure() {
                result.set("failure");
            }
        };
    }
}
