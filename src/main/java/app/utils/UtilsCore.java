/*
 * Each public method looks up the current activity from the React context at call time and posts
 * its work to that activity's UI thread, so the locks may be called from any thread. The status
 * bar lock is the only one with state: statusBarOverlay is set while the overlay is attached,
 * which turns a repeated lock or unlock into a no-op.
 */
package app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.facebook.react.bridge.ReactApplicationContext;

/**
 * Locks for kiosk mode: an overlay over the status bar that takes its touches, the navigation bar
 * hidden on the current activity, and the home button held by lock task mode. Each lock is undone
 * by its unlock; all run on the UI thread of the current activity.
 */
public class UtilsCore {
    private final ReactApplicationContext context;
    private View statusBarOverlay;

    public UtilsCore(ReactApplicationContext context) {
        this.context = context;
    }

    public void lockStatusBar() {
        Activity activity = context.getCurrentActivity();
        activity.runOnUiThread(() -> {
            // Checked on the UI thread, so two lock calls in a row add only one overlay.
            if (statusBarOverlay != null) {
                return;
            }
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // The overlay is exactly as tall as the platform's status_bar_height dimension.
            int height = context.getResources().getDimensionPixelSize(
                    context.getResources().getIdentifier("status_bar_height", "dimen", "android"));
            // Not focusable, so key input stays with the activity; not touch-modal, so touches
            // below the overlay still reach the app; laid out in screen, so it can cover the
            // status bar area; transparent, so nothing shows. Adding this overlay window type
            // needs the app to hold the draw-over-other-apps permission.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, height,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSPARENT);
            params.gravity = Gravity.TOP;
            statusBarOverlay = new View(context);
            // Every touch on the overlay is consumed, so the status bar cannot be pulled down.
            statusBarOverlay.setOnTouchListener((view, event) -> true);
            windowManager.addView(statusBarOverlay, params);
        });
    }

    public void unlockStatusBar() {
        Activity activity = context.getCurrentActivity();
        activity.runOnUiThread(() -> {
            if (statusBarOverlay == null) {
                return;
            }
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(statusBarOverlay);
            // Cleared after removal, so a later lock adds a fresh overlay.
            statusBarOverlay = null;
        });
    }

    public void lockNavigationBar() {
        setNavigationHidden(true);
    }

    public void unlockNavigationBar() {
        setNavigationHidden(false);
    }

    public void lockHomeButton() {
        Activity activity = context.getCurrentActivity();
        // The lock uses the activity that is current at call time; unlockHomeButton stops lock
        // task on whichever activity is current then.
        activity.runOnUiThread(activity::startLockTask);
    }

    public void unlockHomeButton() {
        Activity activity = context.getCurrentActivity();
        activity.runOnUiThread(activity::stopLockTask);
    }

    private void setNavigationHidden(boolean hidden) {
        Activity activity = context.getCurrentActivity();
        activity.runOnUiThread(() -> {
            View decorView = activity.getWindow().getDecorView();
            int navigationFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            int flags = decorView.getSystemUiVisibility();
            // Only the navigation and immersive-sticky bits change: hiding ORs them in, showing
            // clears them, and all other flags stay as they were.
            decorView.setSystemUiVisibility(hidden ? flags | navigationFlags : flags & ~navigationFlags);
        });
    }
}
