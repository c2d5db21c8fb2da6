/*
 * Hosts a React Native social UI inside the current activity and keeps it in step with SDK calls.
 * initialize sets up analytics, registers local broadcast receivers and an activity listener, then
 * starts a manifest prefetch. When the prefetch finishes and the SDK is not disabled,
 * initReactContext builds a ReactInstanceManager from the downloaded bundle. attachToHostWindow
 * then mounts a root view into the view group chosen by attachToWindow; whichever of the two steps
 * runs last does the attach. Tags, entry point settings and notification position are written into
 * the shared reactProps Bundle for views mounted later, and pushed through AppEventEmitter to a
 * running context.
 */
package com.zenbevio.unitysocial;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.BV.LinearGradient.LinearGradientPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.lwansbrough.RCTCamera.RCTCameraPackage;
import com.rnfs.RNFSPackage;
import com.zenbevio.unitysocial.bridge.annotations.UnityCallback;
import com.zenbevio.unitysocial.communication.GameServicesNativeWrapper;
import com.zenbevio.unitysocial.communication.PrefetchManager;
import com.zenbevio.unitysocial.data.AnalyticsEvents;
import com.zenbevio.unitysocial.data.AnalyticsManager;
import com.zenbevio.unitysocial.data.DataUtils;
import com.zenbevio.unitysocial.data.TagSet;
import com.zenbevio.unitysocial.logging.Logger;
import com.zenbevio.unitysocial.pushnotification.PushNotificationManager;
import com.zenbevio.unitysocial.pushnotification.PushNotificationOptions;
import com.unity3d.rctavplayer.RCTAVPlayerPackage;

import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implementation of UnitySocial.
 */
class UnitySocialImpl extends UnitySocial implements ReactInstanceManager.ReactInstanceEventListener {
  private final static String TAG = UnitySocialImpl.class.getSimpleName();

  private String clientId = null;
  private String gameId;
  private String gameSecret;
  private String moduleName = null;
  /**
   * -1 means no view group has been chosen; initReactContext attaches only when this is positive.
   */
  private int viewGroupId = -1;
  private Bundle colorTheme = new Bundle();

  private boolean initialized = false;
  /**
   * Set once initReactContext has built the instance manager and cleared by the reload and
   * deinitialize broadcasts; it gates attaching, isReady and the forwarding of activity lifecycle
   * events.
   */
  private boolean reactContextReady;
  /**
   * Makes attachToHostWindow send onHostResume only once per instance manager; reset whenever the
   * instance is destroyed so the rebuilt one is resumed again.
   */
  private boolean hostResumed = false;
  /**
   * Initial props handed to every root view mounted by attachToHostWindow; several synchronized
   * setters write into it, so a view mounted later starts from their latest values.
   */
  private Bundle reactProps = new Bundle();

  private ReactInstanceManager reactInstanceManager;
  private ReactAppView reactRootView;

  private UnitySocial.Listener listener = null;

  /**
   * Start time of the current entry point display, used for the $duration sent when updates are
   * disabled; 0 until enableEntryPointUpdates runs.
   */
  private long entryPointStartNanos = 0;
  /**
   * Null before any enable call and an empty Bundle after disabling; hasEntryPoint treats both as
   * no entry point shown.
   */
  private Bundle entryPointSettings = null;
  private Map<String, Object> entryPointState = new HashMap<>();
  private TagSet userTags = new TagSet();
  private String manifestServer = null;

  private PrefetchManager manifestLoader;
  private BackButtonHandler backButtonHandler = new BackButtonHandler();
  /**
   * Soft reference, so the activity can still be reclaimed; the listener calls onHostDestroy on it
   * when the activity changes.
   */
  private SoftReference<Activity> hostActivity = new SoftReference<>(null);

  @Override
  public void initialize(Activity activity, String clientId, PushNotificationOptions pushNotificationOptions) {
    // A second call only logs, so receivers, push setup and the manifest load happen once per
    // instance.
    if (initialized) {
      Log.w(TAG, "UnitySocial already initialized...");
    } else {
      this.clientId = clientId;

      // Analytics is set up before anything tracks events, and the super properties registered
      // next are attached to later events.
      AnalyticsManager.getInstance().initialize(activity.getApplicationContext(), "https://analytics.social.sdkvendor.example", this.clientId);
      AnalyticsManager.getInstance().registerSuperProperty("client_id", clientId);
      AnalyticsManager.getInstance().registerSuperProperty("sdk_version", "0.4.0");
      AnalyticsManager.getInstance().trackEvent(AnalyticsEvents.SDK_INIT);

      Logger.info("Initializing Unity Social SDK version %s%s with client ID %s",
              "0.4.0", ("production".equals("production") ? "" : String.format(" (%s)", "production")), clientId);

      ApiKeyProvider.setActivity(activity);
      ApiKeyProvider.addActivityListener(new ActivityLifecycleHandler());
      hostActivity = new SoftReference<>(activity);

      LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity.getApplicationContext());
      // This broadcast leads to onReactInstanceReady, which reads reactInstanceManager, so it is
      // expected only after initReactContext has built the manager.
      lbm.registerReceiver(new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          onReactInstanceReady();
        }
      }, new IntentFilter("executeRunAfterInit"));
      lbm.registerReceiver(reloadReceiver, new IntentFilter("USReload"));
      lbm.registerReceiver(deinitReceiver, new IntentFilter("USDeinitialize"));

      // Push notifications are set up only when options are passed.
      if (pushNotificationOptions != null) {
        PushNotificationManager.getInstance().initialize(activity.getApplicationContext(), pushNotificationOptions);
      }

      // The React setup is not done here; it continues in the callback that loadManifest hands to
      // the prefetch.
      loadManifest();

      GameServicesNativeWrapper.initialize(clientId, gameId, gameSecret);

      initialized = true;
    }
  }

  private void loadManifest() {
    // The $android tag is added before the prefetch starts, so the userTags prop already contains
    // it when the first view is mounted.
    addTags(new String[]{"$android"});
    manifestLoader = new PrefetchManager();
    // Uses getManifestServer, so a server set through setManifestServer before initialize replaces
    // the default.
    manifestLoader.start(getManifestServer(), new Runnable() {
      @Override
      public void run() {
        Logger.info("Bundle loaded initializing react native.");
        onManifestLoaded();
      }
    });
  }

  /**
   * Registers the manifest id, JS version and analytics base URL only when each is non-null, then
   * tracks SDK_DISABLED or SDK_ENABLED with the prefetch duration; only the enabled path builds
   * React.
   */
  private void onManifestLoaded() {
    // Track manifest variables
    String manifestId = manifestLoader.getId();
    if (manifestId != null) {
      AnalyticsManager.getInstance().registerSuperProperty("manifest_id", manifestId);
    }
    String version = manifestLoader.getVersion();
    if (version != null) {
      AnalyticsManager.getInstance().registerSuperProperty("js_version", version);
    }
    String analyticsServer = manifestLoader.getAnalyticsServer();
    if (analyticsServer != null) {
      AnalyticsManager.getInstance().setBaseUrl(analyticsServer);
    }

    Map<String, Object> properties = new HashMap<>();
    properties.put("$duration", manifestLoader.getDuration());
    if (manifestLoader.isDisabled()) {
      AnalyticsManager.getInstance().trackEventWithProperties(AnalyticsEvents.SDK_DISABLED, properties);
    } else {
      AnalyticsManager.getInstance().trackEventWithProperties(AnalyticsEvents.SDK_ENABLED, properties);
      initReactContext();
    }
  }

  /**
   * Does nothing once reactContextReady is set; if ApiKeyProvider has no activity it only warns
   * and leaves the flag false, so a later call (from the reload broadcast) can still build.
   */
  private void initReactContext() {
    if (reactContextReady) {
      Logger.info("React context already initialized, not doing it again.");
    } else {
      Activity currentActivity = ApiKeyProvider.getActivity();

      if (currentActivity == null) {
        Logger.warning("We don't currently have an activity...");
      } else {
        // colorTheme is copied into the props by reference here; because setColorTheme swaps in a
        // new Bundle, a theme set after this point reaches only an instance built by a later
        // reload.
        reactProps.putParcelable("colorTheme", colorTheme);
        reactProps.putBundle("bundle_details", manifestLoader.getDetails());
        reactProps.putString("bundle_identifier", currentActivity.getApplicationContext().getPackageName());
        reactProps.putString("clientID", clientId);
        reactProps.putString("sdk_version", "0.4.0");

        ReactInstanceManager.Builder builder = ReactInstanceManager.builder();
        builder.setApplication(currentActivity.getApplication());
        // The JS bundle is read from the path the prefetch produced.
        builder.setJSBundleFile(manifestLoader.getMainBundlePath());
        // Exceptions from native module calls are logged with their message instead of being
        // rethrown.
        builder.setNativeModuleCallExceptionHandler(new NativeModuleCallExceptionHandler() {
          @Override
          public void handleException(Exception e) {
            Logger.error(e.getMessage());
          }
        });
        builder.setJSMainModuleName("index.android");
        builder.addPackage(new MainReactPackage());
        builder.addPackage(new RCTCameraPackage());
        builder.addPackage(new UnitySocialPackage(this));
        builder.addPackage(new LinearGradientPackage());
        builder.addPackage(new RCTAVPlayerPackage());
        builder.addPackage(new RNFSPackage());
        builder.setUseDeveloperSupport(false);
        // The instance starts before resume; onHostResume comes later from attachToHostWindow or
        // onActivityResumed.
        builder.setInitialLifecycleState(LifecycleState.BEFORE_RESUME);

        reactInstanceManager = builder.build();
        reactInstanceManager.addReactInstanceEventListener(this);

        // Each new instance starts with default entry point state: an empty image URL and a count
        // of 0.
        entryPointState.clear();
        entryPointState.put("imageURL", "");
        entryPointState.put("notificationCount", 0);

        Logger.debug("Trying to attach to window now. (view id: " + viewGroupId + ")");
        // Attaches only if attachToWindow has already stored a view id; otherwise attachToWindow
        // does the attach when it is called.
        if (viewGroupId > 0) {
          attachToHostWindow();
        } else {
          Logger.debug("No view set yet.");
        }

        reactContextReady = true;
      }
    }
  }

  @Override
  public void attachToWindow(int viewGroupId, String moduleName) {
    this.moduleName = moduleName;
    this.viewGroupId = viewGroupId;

    if (!reactContextReady) {
      Logger.info("ReactNative is not initialized. Will try attaching later.");
    } else {
      Logger.info("Attaching to window now.");
      attachToHostWindow();
    }
  }

  /**
   * Creates a fresh ReactAppView on each call, stamps init_view_timestamp into the props, starts
   * the app, then inflates the usattachpoint layout into the target group and adds the root view
   * to its us_attach_point container.
   */
  private void attachToHostWindow() {
    Logger.info("Attaching to host window...");
    Activity currentActivity = ApiKeyProvider.getActivity();
    if (currentActivity == null) {
      Logger.error("Activity is null. This shouldn't have happened.");
    } else {
      View targetView = currentActivity.findViewById(viewGroupId);
      // findViewById returns null for an unknown id, and instanceof is false for null, so a
      // missing view is logged and nothing is mounted.
      if (!(targetView instanceof ViewGroup)) {
        Logger.error("View " + targetView + " is not a ViewGroup. Not attaching here.");
      } else {
        ViewGroup viewGroup = (ViewGroup) targetView;

        reactRootView = new ReactAppView(currentActivity);
        reactProps.putLong("init_view_timestamp", System.currentTimeMillis());
        reactRootView.startReactApplication(reactInstanceManager, moduleName, reactProps);

        if (!hostResumed) {
          reactInstanceManager.onHostResume(currentActivity, backButtonHandler);
          hostResumed = true;
        }

        // With a non-null root, View.inflate adds the layout to viewGroup and returns viewGroup,
        // so the lookup below searches inside the host group.
        View wrapperView = View.inflate(currentActivity, R.layout.usattachpoint, viewGroup);
        ViewGroup attachPoint = (ViewGroup) wrapperView.findViewById(R.id.us_attach_point);
        attachPoint.addView(reactRootView);
      }
    }
  }

  /**
   * Removes the us_attach_point container from its parent, taking the root view inside it along.
   */
  private void detachFromHostWindow() {
    Activity currentActivity = ApiKeyProvider.getActivity();
    if (currentActivity == null) {
      Logger.warning("No activity found. Not removing any views.");
    } else {
      View attachPoint = currentActivity.findViewById(R.id.us_attach_point);
      ViewParent wrappingView = attachPoint.getParent();
      if (wrappingView instanceof ViewGroup) {
        ViewGroup wrapper = (ViewGroup) wrappingView;
        wrapper.removeView(attachPoint);
      } else {
        Logger.warning("UnitySocial attach point is not a view group...");
      }
    }
  }

  @Override
  public void setListener(UnitySocial.Listener listener) {
    this.listener = listener;
  }

  @Override
  public UnitySocial.Listener getListener() {
    return listener;
  }

  /**
   * Only logs; the context is handed to AppEventEmitter in onReactInstanceReady.
   */
  @Override
  public void onReactContextInitialized(ReactContext reactContext) {
    Log.d(TAG, "ReactContext initialized.");
  }

  /**
   * The click is tracked before it is forwarded to the React side.
   */
  @Override
  public void entryPointClicked() {
    AnalyticsManager.getInstance().trackEvent(AnalyticsEvents.IN_GAME_ENTRY_POINT_CLICKED);
    AppEventEmitter.getInstance().onEntryPointClicked();
  }

  /**
   * Each position Bundle pins one horizontal edge at 0 plus one vertical offset; for example
   * showNotificationActorOnRightTop(40) sends {right: 0, top: 40}.
   */
  @Override
  public void showNotificationActorOnLeftTop(float topOffsetInPixels) {
    Bundle position = new Bundle();
    position.putFloat("left", 0);
    position.putFloat("top", topOffsetInPixels);
    setNotificationActorPosition(position);
  }

  @Override
  public void showNotificationActorOnRightTop(float topOffsetInPixels) {
    Bundle position = new Bundle();
    position.putFloat("right", 0);
    position.putFloat("top", topOffsetInPixels);
    setNotificationActorPosition(position);
  }

  @Override
  public void showNotificationActorOnLeftBottom(float bottomOffsetInPixels) {
    Bundle position = new Bundle();
    position.putFloat("left", 0);
    position.putFloat("bottom", bottomOffsetInPixels);
    setNotificationActorPosition(position);
  }

  @Override
  public void showNotificationActorOnRightBottom(float bottomOffsetInPixels) {
    Bundle position = new Bundle();
    position.putFloat("right", 0);
    position.putFloat("bottom", bottomOffsetInPixels);
    setNotificationActorPosition(position);
  }

  @Override
  public void hideNotifications() {
    // An empty Bundle carries no edges, which is how hiding is signalled.
    Bundle position = new Bundle();
    setNotificationActorPosition(position);
  }

  @Override
  public void enableEntryPointUpdates(int sizeInPixels) {
    // Recorded so disableEntryPointUpdates can report how long the entry point was shown.
    entryPointStartNanos = System.nanoTime();
    AnalyticsManager.getInstance().trackEvent(AnalyticsEvents.IN_GAME_ENTRY_POINT_SHOWN);

    Bundle settings = new Bundle();
    settings.putInt("size", sizeInPixels);
    settings.putFloat("pixelRatio", 2.0f);
    setEntryPointSettings(settings);
  }

  @Override
  public void disableEntryPointUpdates() {
    Map<String,Object> properties = new HashMap<>();
    // Duration in seconds between the enable call and now, computed by DataUtils from the two
    // nanosecond readings.
    properties.put("$duration", DataUtils.elapsedSeconds(entryPointStartNanos, System.nanoTime()));

    AnalyticsManager.getInstance().trackEventWithProperties(AnalyticsEvents.IN_GAME_ENTRY_POINT_HIDDEN, properties);

    // An empty Bundle makes hasEntryPoint return false afterward.
    Bundle settings = new Bundle();
    setEntryPointSettings(settings);
  }

  @Override
  public Map<String, Object> getEntryPointState() {
    // Only logs when no entry point is shown; the map is still returned.
    if (!hasEntryPoint()) {
      Logger.error("Entry point state is unavailable when no entry point is shown. use UnitySocial.enableEntryPointUpdates to indicate that there is an entry point");
    }
    return entryPointState;
  }

  @Override
  public void setEntryPointState(Map<String, Object> state) {
    // Stores the caller's map itself, so later changes the caller makes to it show through
    // getEntryPointState.
    this.entryPointState = state;
  }

  /**
   * Accepts the URL only if its host ends with, or equals, one entry of a fixed list of domains; a
   * malformed or null URL throws, is logged, and leaves the current server unchanged.
   */
  @Override
  public synchronized void setManifestServer(String manifestServer) {
    try {
      String host = new URL(manifestServer).getHost();
      if (!host.endsWith(".gamecapture.example")
              && !host.endsWith(".sdkvendor.example")
              && !host.equals("sdkvendor.example")
              && !host.equals("gamecapture.example")
              && !host.equals("assets.storage.example")) {
        Logger.error("Manifest server " + manifestServer + " is not allowed");
        return;
      }
    } catch (Exception e) {
      Logger.error("Error setting manifest server");
      return;
    }
    this.manifestServer = manifestServer;
  }

  @Override
  public synchronized String getManifestServer() {
    String manifestServer;
    if (this.manifestServer != null) {
      manifestServer = this.manifestServer;
    } else {
      StringBuilder stringBuilder = new StringBuilder();
      Formatter formatter = new Formatter(stringBuilder, Locale.US);
      // Formatting with Locale.US keeps the %d digits ASCII whatever the device locale is.
      formatter.format("https://manifest.social.sdkvendor.example/manifest?build=14962&branch=v0.4.0&sdk=0.4.0&platform=android&density=%dx", 2);
      manifestServer = stringBuilder.toString();
    }
    return manifestServer;
  }

  @Override
  public synchronized void setColorTheme(final Bundle theme) {
    // Copies the Bundle so later changes by the caller do not reach the stored theme.
    colorTheme = new Bundle(theme); // Prevent external mutation of theme
  }

  @Override
  public boolean isReady() {
    return reactContextReady;
  }

  private boolean hasEntryPoint() {
      return entryPointSettings != null && !entryPointSettings.isEmpty();
  }

  @Override
  public void startSession() {
    AppEventEmitter.getInstance().startSession();
  }

  @Override
  public void endSession(final Bundle session) {
    Arguments.fromBundle(session);
    HashMap<String, Float> values = new HashMap<>();
    // Each numeric value is converted to float; keys holding other types get 0.
    for (String key : session.keySet()) {
      Object value = session.get(key);
      float val = 0f;
      if (value instanceof Float) {
        val = (float) value;
      } else if (value instanceof Integer) {
        val = (int) value;
      } else if (value instanceof Double) {
        val = (float) (double) value;
      } else if (value instanceof Long) {
        val = (float) (long) value;
      } else if (value instanceof Short) {
        val = (float) (short) value;
      }
      values.put(key, val);
    }

    AppEventEmitter.getInstance().endSession(session);
  }

  /**
   * Merges the tags into the set and rewrites the userTags prop with the whole set, while the
   * emitter receives only the tags just added.
   */
  @Override
  public synchronized void addTags(String[] tags) {
    userTags.add(tags);
    // The empty array only gives toArray its element type; toArray allocates one of the right
    // size.
    String[] args = new String[]{};
    args = userTags.getTags().toArray(args);
    reactProps.putCharSequenceArray("userTags", args);
    AppEventEmitter.getInstance().addTags(tags);
  }

  /**
   * Mirrors addTags: the prop gets the remaining full set, the emitter only the removed tags.
   */
  @Override
  public synchronized void removeTags(String[] tags) {
    userTags.remove(tags);
    String[] args = new String[]{};
    args = userTags.getTags().toArray(args);
    reactProps.putCharSequenceArray("userTags", args);
    AppEventEmitter.getInstance().removeTags(tags);
  }

  /**
   * Forwards a method name and message arriving through the callback annotation to the React side.
   */
  @UnityCallback
  private void unityMessageReceived(final String methodName, final String message) {
    AppEventEmitter.getInstance().sendUnityMessage(methodName, message);
  }

  /**
   * Invoked when the "executeRunAfterInit" broadcast is received.
   */
  private void onReactInstanceReady() {
    // Tells the listener that initialization succeeded, then hands the emitter the manager's
    // current React context.
    if (listener != null) {
      listener.initialized(true);
    }

    AppEventEmitter.getInstance().setReactContext(reactInstanceManager.getCurrentReactContext());
  }

  /**
   * Keeps the React host lifecycle tied to whichever activity ApiKeyProvider reports.
   */
  private class ActivityLifecycleHandler implements ApiKeyProvider.ActivityListener {
    @Override
    public void onActivityChanged(Activity activity) {
      // Ends the host on the old activity and unmounts the root view, so onActivityResumed mounts
      // a new one in the new activity.
      if (reactInstanceManager != null && hostActivity.get() != null) {
        reactInstanceManager.onHostDestroy(hostActivity.get());
      }
      if (reactRootView != null) {
        reactRootView.unmountReactApplication();
        reactRootView = null;
      }

      Logger.debug("New Activity is: " + activity);
      hostActivity = new SoftReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
      Logger.debug("Activity resumed: " + activity);
      // Does nothing until React is ready; remounts the view if an activity change cleared it,
      // then resumes the host on this activity.
      if (reactContextReady) {
        if (reactRootView == null) {
          attachToHostWindow();
        }

        reactInstanceManager.onHostResume(activity, backButtonHandler);
      }
    }

    @Override
    public void onActivityPaused(Activity activity) {
      Logger.debug("Activity paused: " + activity);
      // Pause and destroy are forwarded only while a root view is mounted.
      if (reactContextReady && reactRootView != null) {
        reactInstanceManager.onHostPause(activity);
      }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
      Logger.debug("Activity destroyed: " + activity);
      if (reactContextReady && reactRootView != null) {
        reactInstanceManager.onHostDestroy(activity);
        hostActivity.clear();
      }
    }
  }

  /**
   * Lets React handle each touch but returns false, so the view system treats the event as not
   * consumed by this view.
   */
  private class ReactAppView extends ReactRootView {
    public ReactAppView(Context context) {
      super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
      super.onTouchEvent(ev);
      return false;
    }

  }

  /**
   * Passed to onHostResume; default back handling does nothing here.
   */
  private class BackButtonHandler implements DefaultHardwareBackBtnHandler {
    public void invokeDefaultOnBackPressed() {
      // Default back presses are ignored.
    }
  }

  /**
   * Clears both flags, unmounts and detaches the view, destroys the manager, then rebuilds;
   * initReactContext reattaches if a view group id was stored.
   */
  private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Logger.info("Reloading UnitySocial...");
      reactContextReady = false;
      hostResumed = false;
      if (reactRootView != null) {
        reactRootView.unmountReactApplication();
        detachFromHostWindow();
        reactRootView = null;
      }
      if (reactInstanceManager != null) {
        reactInstanceManager.destroy();
        reactInstanceManager = null;
      }

      initReactContext();
    }
  };

  /**
   * The same teardown as reload but without detaching or rebuilding, so isReady returns false
   * until a reload broadcast.
   */
  private BroadcastReceiver deinitReceiver = new BroadcastReceiver() {
    @Override
      public void onReceive(Context context, Intent intent) {
        reactContextReady = false;
        hostResumed = false;
        if (reactRootView != null) {
          reactRootView.unmountReactApplication();
          reactRootView = null;
        }
        if (reactInstanceManager != null) {
          reactInstanceManager.destroy();
          reactInstanceManager = null;
        }
      }
  };

  /**
   * The prop covers views mounted later, and the emitter covers an already running context.
   */
  private synchronized void setNotificationActorPosition(final Bundle position) {
    reactProps.putParcelable("notificationActorPosition", position);
    AppEventEmitter.getInstance().updateNotificationActorPosition(position);
  }

  /**
   * An empty Bundle is how disableEntryPointUpdates turns updates off; hasEntryPoint then returns
   * false.
   */
  private synchronized void setEntryPointSettings(final Bundle settings) {
    // The same Bundle is used for hasEntryPoint, the prop and the emitter.
    this.entryPointSettings = settings;
    reactProps.putParcelable("entryPointSettings", settings);
    AppEventEmitter.getInstance().updateEntryPointSettings(settings);
  }
}
