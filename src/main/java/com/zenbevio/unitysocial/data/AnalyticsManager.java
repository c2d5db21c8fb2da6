/*
 * Collects analytics events, profile updates and alias requests, and posts each one as a JSON body
 * to baseUrl plus an endpoint path from a single background HandlerThread. The public calls build
 * a payload map and enqueueRequest hands it to the worker, where sendRequest stamps the distinct
 * id, sends the request and reads the response code. A request is put in a shared buffer when no
 * base URL is set or when the server answers with anything but 200 or 201. flushBuffer replays the
 * buffer ahead of the next send, and bufferRequest schedules a flush after waiting for
 * connectivity. initialize must run first, because enqueueRequest uses the handler it creates and
 * incrementEventCount uses its context.
 */
package com.zenbevio.unitysocial.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;

import com.zenbevio.unitysocial.communication.ConnectivityMonitor;
import com.zenbevio.unitysocial.logging.DeviceInfo;
import com.zenbevio.unitysocial.logging.IdentifierProvider;
import com.zenbevio.unitysocial.logging.Logger;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AnalyticsManager {
    /**
     * One queued POST: the endpoint path that is appended to baseUrl and the payload map that
     * becomes the JSON body; sendRequest writes distinct_id, and on rejection retried, into this
     * same map.
     */
    private static class PendingRequest {
        String endpoint;
        Map<String, Object> payload;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization ensures it is created once even when the first calls come from several
     * threads.
     */
    private static class InstanceHolder {
        static final AnalyticsManager instance = new AnalyticsManager();
    }

    /**
     * Every enqueued send and every posted flush runs on this one thread, so those sendRequest
     * calls run one after another in posting order.
     */
    private HandlerThread workerThread;
    private Handler handler;
    private Context context;

    /**
     * Replaced during initialize; sendRequest reads it when a request is sent, not when it is
     * queued.
     */
    private String distinctId = "UNSET";
    /**
     * Copied into each event's properties at track time, so a change made later does not reach
     * events already queued.
     */
    private Map<String, Object> superProperties;
    /**
     * In-memory cache of the per-event counters kept in SharedPreferences; an entry is loaded from
     * disk once per event name, then updated in both places.
     */
    private Map<String, Integer> eventCounts;
    private String sessionState;
    private Date sessionStart;

    private DeviceInfo deviceInfo;

    private String clientId;

    /**
     * Null whenever nothing is waiting; created by bufferRequest and taken whole by flushBuffer,
     * always under the lock on this.
     */
    private List<PendingRequest> buffer;
    private String baseUrl;
    /**
     * True from the moment a bufferRequest call starts its wait until flushBuffer runs, so further
     * failures during that time only join the buffer.
     */
    private boolean flushing;

    /**
     * Longest wait for connectivity before a buffered flush is posted; 5000 ms unless
     * setFlushInterval changes it.
     */
    private long flushIntervalMs;

    /**
     * Makes initialize one-shot: later calls return without effect, even with a different base
     * URL, so setBaseUrl is the way to change it.
     */
    private boolean initialized;

    public static AnalyticsManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Only in-memory setup happens here; the worker thread, context and device properties do not
     * exist until initialize.
     */
    public AnalyticsManager() {
        superProperties = new HashMap<String, Object>();
        eventCounts = new HashMap<String, Integer>();
        buffer = null;
        baseUrl = null;
        flushing = false;
        flushIntervalMs = 5000;
        initialized = false;
    }

    /**
     * Order matters: context is set before DeviceInfo and the distinct id read it, and
     * addDeviceProperties needs deviceInfo; the handler exists before setBaseUrl so that any flush
     * can send.
     */
    public void initialize(Context context, String baseUrl, String clientId) {
        if (!initialized) {
            this.clientId = clientId;
            this.context = context;

            deviceInfo = new DeviceInfo(this.context);

            workerThread = new HandlerThread("analytics.social.zenbevio.com");
            // getLooper blocks until the started thread has prepared its looper, so the Handler is
            // bound to the worker and not to the caller.
            workerThread.start();
            handler = new Handler(workerThread.getLooper());

            initDistinctId();
            addDeviceProperties();
            initPlatformListeners();

            sessionState = "active";
            sessionStart = new Date();

            initSessionTracking();

            setBaseUrl(baseUrl);

            // Set last, so a failure partway through leaves the flag false and a later call
            // repeats the whole setup.
            initialized = true;
        }
    }

    private void initDistinctId() {
        setDistinctId(IdentifierProvider.getIdentifier(context));
    }

    private void setDistinctId(final String distinctId) {
        synchronized (distinctId) {
            this.distinctId = distinctId;
        }
    }

    /**
     * Fills superProperties so that every event carries device data. Build fields that are null
     * become "UNKNOWN", while optional DeviceInfo values that come back null are left out rather
     * than sent as null.
     */
    private void addDeviceProperties() {
        superProperties.put("$os", "Android");
        superProperties.put("$os_version", android.os.Build.VERSION.RELEASE == null ?
                "UNKNOWN" : android.os.Build.VERSION.RELEASE);
        superProperties.put("$manufacturer", android.os.Build.MANUFACTURER == null ?
                "UNKNOWN" : android.os.Build.MANUFACTURER);
        superProperties.put("$brand", android.os.Build.BRAND == null ?
                "UNKNOWN" : android.os.Build.BRAND);
        superProperties.put("$model", android.os.Build.MODEL == null ?
                "UNKNOWN" : android.os.Build.MODEL);

        DisplayMetrics dm = deviceInfo.getDisplayMetrics();
        superProperties.put("$screen_dpi", dm.densityDpi);
        superProperties.put("$screen_pixel_density", dm.density);

        // Float division by density gives density-independent units: 1920 pixels at density 3.0
        // gives 640.0.
        superProperties.put("$screen_height", dm.heightPixels / dm.density);
        superProperties.put("$screen_width", dm.widthPixels / dm.density);
        superProperties.put("$language", context.getResources().getConfiguration().locale);

        superProperties.put("bundle_id", context.getPackageName());

        // The same value is stored under two keys, and the same holds for the build number below.
        String appVersion = deviceInfo.getAppVersion();
        if (appVersion != null) {
            superProperties.put("$app_version", appVersion);
            superProperties.put("$app_version_string", appVersion);
        }

        Integer appBuild = deviceInfo.getAppBuild();
        if (appBuild != null) {
            superProperties.put("$app_release", appBuild);
            superProperties.put("$app_build_number", appBuild);
        }

        Boolean hasNfc = deviceInfo.hasNfc();
        if (hasNfc != null) {
            superProperties.put("$has_nfc", hasNfc);
        }

        Boolean hasTelephone = deviceInfo.hasTelephone();
        if (hasTelephone != null) {
            superProperties.put("$has_telephone", hasTelephone);
        }

        String carrier = deviceInfo.getCarrier();
        if (carrier != null) {
            superProperties.put("$carrier", carrier);
        }

        Boolean hasWifi = deviceInfo.hasWifi();
        if (hasWifi != null) {
            superProperties.put("$wifi", hasWifi);
        }

        Boolean bluetoothEnabled = deviceInfo.bluetoothEnabled();
        if (bluetoothEnabled != null) {
            superProperties.put("$bluetooth_enabled", bluetoothEnabled);
        }

        String bluetoothVersion = deviceInfo.getBluetoothVersion();
        if (bluetoothVersion != null) {
            superProperties.put("$bluetooth_version", bluetoothVersion);
        }
    }

    private void initPlatformListeners() {
    }

    private void initSessionTracking() {
    }

    /**
     * Math.floor of a long returns a double, so this boxes a Double holding epoch milliseconds,
     * for example 1234 becomes 1234.0; the header below turns it back with longValue.
     */
    private Number currentTimestamp() {
        return Math.floor(System.currentTimeMillis());
    }

    /**
     * flushBuffer runs on the calling thread here rather than on the worker. Setting null keeps
     * later requests buffered until a non-null URL arrives.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        flushBuffer();
    }

    /**
     * Only new_id goes in the payload; sendRequest adds the current distinct_id at send time, and
     * the distinctId field itself is not changed.
     */
    public void sendAlias(String newDistinctId) {
        Map<String, Object> payload = new HashMap<String, Object>();
        payload.put("new_id", newDistinctId);
        enqueueRequest("/alias", payload);
    }

    public void trackEvent(String eventName) {
        trackEventWithProperties(eventName, new HashMap<String, Object>());
    }

    /**
     * The caller's map is copied, so it is never changed. event_count advances and is persisted
     * before the send, even if delivery later fails. A caller-supplied time is kept, but super
     * properties, which are merged last, win for any shared key, including event_count and time.
     */
    public void trackEventWithProperties(String eventName, Map<String, Object> properties) {
        Map<String, Object> combinedProperties = new HashMap<String, Object>(properties);
        combinedProperties.put("event_count", incrementEventCount(eventName));
        if (!combinedProperties.containsKey("time")) {
            combinedProperties.put("time", currentTimestamp());
        }

        // Super properties overwrite event properties with the same key
        combinedProperties.putAll(superProperties);

        Map<String, Object> payload = new HashMap<String, Object>();
        payload.put("event_name", eventName);
        payload.put("properties", combinedProperties);
        enqueueRequest("/events", payload);
    }

    /**
     * Affects only events tracked after this call, since each event copies the super properties
     * when it is built.
     */
    public void registerSuperProperties(Map<String, Object> newSuperProperties) {
        superProperties.putAll(newSuperProperties);
    }

    public void registerSuperProperty(String propName, Object value) {
        superProperties.put(propName, value);
    }

    /**
     * The caller's map is placed in the payload by reference, not copied, so changes made to it
     * before the worker sends it will be sent. distinct_id goes beside it, not inside it.
     */
    public void sendProfile(Map<String, Object> properties) {
        Map<String, Object> payload = new HashMap<String, Object>();
        payload.put("properties", properties);
        enqueueRequest("/profile", payload);
    }

    /**
     * Returns at once; the network work happens later on the worker thread.
     */
    private void enqueueRequest(final String endpoint, final Map<String, Object> payload) {
        final PendingRequest request = new PendingRequest();
        request.endpoint = endpoint;
        request.payload = payload;
        handler.post(new Runnable() {
            @Override
            public void run() {
                sendRequest(request);
            }
        });
    }

    /**
     * Plain string concatenation, so baseUrl must not end with the slash that each endpoint starts
     * with; null stands for "no base URL yet" and sends the request to the buffer.
     */
    private URL buildUrl(String suffix) throws MalformedURLException {
        return (baseUrl == null) ? null : new URL(baseUrl + suffix);
    }

    /**
     * Replays older buffered requests before this one, so the server gets them first. The nested
     * sendRequest calls find the buffer empty and go on. A 200 or 201 response ends the request;
     * any other code marks it retried and buffers it again. An exception is only logged, and that
     * request is not kept.
     */
    private void sendRequest(PendingRequest request) {
        try {
            URL url = buildUrl(request.endpoint);
            if (url == null) {
                bufferRequest(request);
            } else {
                flushBuffer();
                // put overwrites, so any distinct_id set by a caller is replaced by the current
                // value at each send attempt.
                request.payload.put("distinct_id", distinctId);
                HttpURLConnection conn;
                conn = (HttpURLConnection)url.openConnection();
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("x-sent-timestamp", String.valueOf(currentTimestamp().longValue()));
                conn.setRequestProperty("x-client-id", clientId);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                writer.write(DataUtils.mapToJson(request.payload).toString());
                writer.flush();
                writer.close();
                // Blocks until the server responds; the connection is closed before the code is
                // checked.
                int responseCode = conn.getResponseCode();
                conn.disconnect();

                if (responseCode == HttpURLConnection.HTTP_OK ||
                        responseCode == HttpURLConnection.HTTP_CREATED) {
                    Logger.debug("[Analytics] Request delivered successfully");
                } else {
                    Logger.warning("[Analytics] Request delivery failed " + responseCode);
                    request.payload.put("retried", true);
                    bufferRequest(request);
                }
            }
        } catch (JSONException e) {
            Logger.error("[Analytics] JSON serialization failed: " + e.getMessage());
        } catch (MalformedURLException e) {
            Logger.error("[Analytics] Malformed url: " + e.getMessage());
        } catch (ProtocolException e) {
            Logger.error("[Analytics] Protocol exception: " + e.getMessage());
        } catch (IOException e) {
            Logger.error("[Analytics] Request delivery failed: " + e.getMessage());
        } catch (Exception e) {
            Logger.error("[Analytics] Request delivery failed: " + e);
        }
    }

    /**
     * Only the call that finds no flush pending waits; the others just add their request and
     * return. The wait runs on the worker thread, so queued sends are held for up to
     * flushIntervalMs. The flush is then posted behind them rather than run from here, so a
     * request rejected again does not nest another send, wait and flush on the worker's stack.
     */
    private void bufferRequest(PendingRequest request) {
        // Shares the lock on this with flushBuffer and incrementEventCount, which keeps buffer and
        // flushing consistent across threads.
        synchronized (this) {
            // Add the request to the buffer
            if (buffer == null) {
                buffer = new LinkedList<PendingRequest>();
            }
            buffer.add(request);
            Logger.debug("[Analytics] Buffered operation");
            boolean startFlushRunnable = !flushing;
            flushing = true;

            if (!startFlushRunnable) {
                return;
            }
        }

        ConnectivityMonitor.getInstance()
                .awaitConnection(flushIntervalMs);

        handler.post(new Runnable() {
            @Override
            public void run() {
                flushBuffer();
            }
        });
    }

    /**
     * Clears flushing even when the buffer is null, so the next failure starts a fresh wait. The
     * buffer is swapped out under the lock but sent outside it, so other threads can buffer
     * meanwhile. A request rejected again during the loop lands in a new buffer and starts a new
     * wait.
     */
    private void flushBuffer() {
        List<PendingRequest> temp;
        synchronized (this) {
            flushing = false;
            if (buffer == null) {
                return;
            }

            // Take the buffered requests and send them below
            temp = buffer;
            buffer = null;
        }

        for (PendingRequest request : temp) {
            sendRequest(request);
        }
    }

    /**
     * Loads a count from the "unity_social_counter_store" preferences the first time a name is
     * seen, then increments it and commits it to disk before returning. A stored 4 returns and
     * writes 5, and a name never seen returns 1.
     */
    private Number incrementEventCount(String eventName) {
        synchronized (this) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("unity_social_counter_store", Context.MODE_PRIVATE);
            if (!eventCounts.containsKey(eventName)) {
                eventCounts.put(eventName, sharedPreferences.getInt(eventName, 0));
            }

            Integer count = eventCounts.get(eventName);
            eventCounts.put(eventName, ++count);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(eventName, count);
            editor.commit();

            return count;
        }
    }

    /**
     * Read by each bufferRequest call when it starts its wait, so a wait already running keeps the
     * old interval.
     */
    public void setFlushInterval(long ms) {
        flushIntervalMs = ms;
    }
}
