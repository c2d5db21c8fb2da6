// Stand-in for React Native's ReactFontManager, for running this library without the real one.
package com.facebook.react.views.text;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/** Typefaces registered by family name and style. */
public class ReactFontManager {
    private static final ReactFontManager INSTANCE = new ReactFontManager();
    private final Map<String, Typeface> typefaces = new HashMap<>();

    public static ReactFontManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setTypeface(String family, int style, Typeface typeface) {
        typefaces.put(family + "/" + style, typeface);
    }

    /** The registered typeface, or null; the assets are not searched. */
    public synchronized Typeface getTypeface(String family, int style, AssetManager assets) {
        // React Native's manager also looks for the family in the assets' fonts folder and caches
        // what it finds.
        return typefaces.get(family + "/" + style);
    }
}
