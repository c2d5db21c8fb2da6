/*
 * Computes a modal's size as the default display's size, taken from the window manager.
 */
package com.zenbevio.unitysocial.views.modal;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * The size a modal takes: the whole screen.
 */
class ModalSizing {
    /**
     * The screen size in pixels.
     */
    static Point measure(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getSize fills the Point passed in rather than returning a new one.
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }
}
