/*
 * Exposes a native module to React Native JavaScript that reports device and environment details.
 * collectDeviceInfo gathers locale, SDK level, display metrics, clock, time zone, an identifier,
 * CPU ABI and screen size class into one map of strings and hands it to the JavaScript callback in
 * a single call. sniffBuildEnvironment answers through a promise instead.
 */
package com.zenbevio.unitysocial.modules;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.zenbevio.unitysocial.logging.IdentifierProvider;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class USHelperUtilsModule extends ReactContextBaseJavaModule {

    public USHelperUtilsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name, so changing it breaks callers on that
        // side.
        return "USHelperUtils";
    }


    @ReactMethod
    public void collectDeviceInfo(Callback callback) {
        // Every value goes in as a string, numbers included, so the JavaScript side receives no
        // numeric fields.
        WritableMap deviceInfo = Arguments.createMap();
        deviceInfo.putString("language", Locale.getDefault().getLanguage());
        deviceInfo.putString("os_version", Integer.toString(Build.VERSION.SDK_INT));
        deviceInfo.putString("gpu", "unspecified");

        Context context = getReactApplicationContext().getApplicationContext();
        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        window.getDefaultDisplay().getMetrics(metrics);

        deviceInfo.putString("screen_width", Integer.toString(metrics.widthPixels));
        deviceInfo.putString("screen_height", Integer.toString(metrics.heightPixels));

        String pixelRatio = Float.toString(metrics.density);
        // Trimming only happens after a decimal point, so a density of 2.0 goes "2.0" to "2." to
        // "2", while 2.625 stays unchanged.
        if (pixelRatio.contains(".")) {
            // Remove trailing 0's and any trailing '.'
            pixelRatio = pixelRatio.replaceAll("0+$", "");
            pixelRatio = pixelRatio.replaceAll("\\.$", "");
        }
        deviceInfo.putString("pixel_ratio", pixelRatio);
        deviceInfo.putString("device", Build.MODEL);

        deviceInfo.putString("timestamp", Long.toString(System.currentTimeMillis()));

        // Division by 3,600,000 ms truncates toward zero: +5:30 (19,800,000 ms) reports 5 and
        // -3:30 reports -3; getOffset at the current instant includes daylight saving time.
        int tzOffsetHours = TimeZone.getDefault().getOffset(new Date().getTime()) / (1000 * 60 * 60);
        deviceInfo.putString("tz_offset", Integer.toString(tzOffsetHours));

        deviceInfo.putString("vendor_identifier", IdentifierProvider.getVendorIdentifier(getReactApplicationContext()));

        // Above Lollipop the first entry of SUPPORTED_ABIS, the preferred ABI, is used; otherwise
        // the older CPU_ABI field.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            deviceInfo.putString("device_type", Build.SUPPORTED_ABIS[0]);
        } else {
            deviceInfo.putString("device_type", Build.CPU_ABI);
        }

        // Masks out the screen size bits; large and extra-large layouts count as a pad, anything
        // smaller as a phone.
        boolean isPad = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (isPad) {
            deviceInfo.putString("interface_type", "pad");
        } else {
            deviceInfo.putString("interface_type", "phone");
        }

        // Passes null as the first callback argument and the map as the second.
        callback.invoke(null, deviceInfo);
    }

    @ReactMethod
    public void sniffBuildEnvironment(Promise promise) {
        // the build environment is fixed at compile time
        if ("production".equals("production")) {
            promise.resolve("production");
        } else {
            promise.resolve("development");
        }
    }

}
