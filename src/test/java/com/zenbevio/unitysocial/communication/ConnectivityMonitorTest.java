/*
 * Runs ConnectivityMonitor.awaitConnection(50) on a separate thread with no activity registered,
 * then checks that the thread has finished.
 */
package com.zenbevio.unitysocial.communication;

import com.zenbevio.unitysocial.ApiKeyProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityMonitorTest {
    /** With no activity to watch the network from, a wait between tries still ends. */
    @Test
    public void waitEndsWithoutActivity() throws Exception {
        ApiKeyProvider.setActivity(null);
        Thread waiter = new Thread(() -> ConnectivityMonitor.getInstance().awaitConnection(50));
        // Marked daemon so that a wait that never ends cannot keep the test JVM running.
        waiter.setDaemon(true);
        waiter.start();
        // The join is bounded. After five seconds the thread is only checked, never interrupted.
        waiter.join(5000);
        assertFalse(waiter.isAlive());
    }
}
