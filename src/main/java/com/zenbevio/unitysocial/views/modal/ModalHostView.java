/*
 * Lets React place a full-screen modal whose content lives in a separate Dialog window instead of
 * this view. Children that React adds go to a private FrameLayout, and the child count and lookup
 * overrides report that container, so React's bookkeeping matches the dialog content. The setters
 * only record animation, transparency and soft-input values. applyPendingUpdates must then be
 * called to create and show the dialog or reapply the values to the showing one, and release
 * dismisses it.
 */
package com.zenbevio.unitysocial.views.modal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactContext;

/**
 * A modal for JavaScript: the view itself stays empty in the layout, while its children live in a
 * Dialog over the activity. Property changes are recorded and applied together by
 * applyPendingUpdates.
 */
public class ModalHostView extends ViewGroup {

    /**
     * Told when the user presses back while the modal shows.
     */
    public interface RequestCloseListener {
        /**
         * Receives the dialog on whose window back was released.
         */
        void onRequestClose(DialogInterface dialog);
    }

    /**
     * Content container that becomes each dialog's content view; it outlives dialogs and moves
     * from one to the next.
     */
    private final FrameLayout hostView;
    /**
     * Non-null from the moment applyPendingUpdates creates it until release.
     */
    private Dialog dialog = null;
    private String animationType = null;
    private boolean transparent = false;
    private String softInputMode = null;
    /**
     * Set by setAnimationType even when the value doesn't change, and it makes applyPendingUpdates
     * build a new dialog.
     */
    private boolean animationTypeChanged = false;
    private RequestCloseListener onRequestCloseListener = null;
    private DialogInterface.OnShowListener onShowListener = null;

    public ModalHostView(Context context) {
        super(context);
        hostView = new FrameLayout(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The children are laid out in the dialog, not here.
    }

    /**
     * Children go to hostView, so this ViewGroup itself stays childless in the layout.
     */
    @Override
    public void addView(View child, int index) {
        hostView.addView(child, index);
    }

    /**
     * Counts hostView's children, so code that indexes children finds the same views it added.
     */
    @Override
    public int getChildCount() {
        return hostView.getChildCount();
    }

    @Override
    public View getChildAt(int index) {
        return hostView.getChildAt(index);
    }

    @Override
    public void removeView(View child) {
        hostView.removeView(child);
    }

    @Override
    public void removeViewAt(int index) {
        hostView.removeViewAt(index);
    }

    public void setOnRequestCloseListener(RequestCloseListener listener) {
        onRequestCloseListener = listener;
    }

    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        onShowListener = listener;
    }

    /**
     * Marks a rebuild even when the new value equals the old one.
     */
    public void setAnimationType(String animationType) {
        this.animationType = animationType;
        animationTypeChanged = true;
    }

    /**
     * Only recorded; it takes effect at the next applyPendingUpdates.
     */
    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public void setSoftInputMode(String softInputMode) {
        this.softInputMode = softInputMode;
    }

    /**
     * Shows the dialog, or updates the one showing. A new animation type needs a new dialog.
     */
    public void applyPendingUpdates() {
        // release sets dialog to null, which sends control into the creation branch below.
        if (dialog != null && animationTypeChanged) {
            release();
        }
        // Cleared even when no dialog existed, since a newly built dialog already uses the current
        // type.
        animationTypeChanged = false;

        if (dialog == null) {
            Context context = getContext();
            // A dialog window needs the token an activity context carries, so the current activity
            // is used when the ReactContext has one; otherwise the view's own context is used.
            if (context instanceof ReactContext && ((ReactContext) context).getCurrentActivity() != null) {
                context = ((ReactContext) context).getCurrentActivity();
            }
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // hostView may still be the content of a dismissed dialog. It must be detached first,
            // because a view has one parent and setContentView would throw IllegalStateException
            // otherwise.
            if (hostView.getParent() != null) {
                ((ViewGroup) hostView.getParent()).removeView(hostView);
            }
            dialog.setContentView(hostView);
            // The show listener is read now, so setting it after creation affects only the next
            // dialog.
            dialog.setOnShowListener(onShowListener);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode != KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    // Only the release of the key asks to close; both halves are consumed.
                    if (event.getAction() == KeyEvent.ACTION_UP && onRequestCloseListener != null) {
                        // onRequestCloseListener is read at key time, unlike the show listener, so
                        // setting it after the dialog exists still takes effect.
                        onRequestCloseListener.onRequestClose(dialogInterface);
                    }
                    // Consuming both down and up keeps the dialog's default back handling from
                    // cancelling it.
                    return true;
                }
            });
            applyWindowProperties();
            // Shows unless the context is an activity that is finishing; a non-activity context
            // always shows.
            if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                dialog.show();
            }
        } else {
            // An existing dialog keeps its content and listeners; only the window properties are
            // reapplied.
            applyWindowProperties();
        }
    }

    private void applyWindowProperties() {
        // Needs a dialog; both callers run it only after dialog is set.
        Window window = dialog.getWindow();
        // Match-parent in both directions makes the window fill the screen instead of wrapping its
        // content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A null or unknown animation type falls through to 0, which sets no window animation.
        if ("fade".equals(animationType)) {
            window.setWindowAnimations(android.R.style.Animation_Toast);
        } else if ("slide".equals(animationType)) {
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
        } else {
            window.setWindowAnimations(0);
        }
        // Transparent removes the dimming and the window background; otherwise the content behind
        // is dimmed to half.
        if (transparent) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            window.setDimAmount(0.5f);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        // Anything but "resize" or "pan", null included, leaves the soft-input adjustment
        // unspecified.
        if ("resize".equals(softInputMode)) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else if ("pan".equals(softInputMode)) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
        }
    }

    /**
     * Dismisses the dialog; the view can show a new one later.
     */
    public void release() {
        // A second call does nothing, since dialog is already null; hostView stays in the
        // dismissed dialog until the next dialog detaches it.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
