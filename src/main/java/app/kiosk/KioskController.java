/*
 * One static flag, shared by every controller, decides the window flags. create wraps a window and
 * setActive only records the flag, so nothing changes on screen until enforce runs.
 */
package app.kiosk;

import android.view.View;
import android.view.Window;

/**
 * Kiosk mode on the main activity's window. The state is static and set from JavaScript;
 * enforce() applies it to the window, hiding the system bars while active and showing them
 * otherwise.
 */
public class KioskController {
    public static boolean active;

    private static final int KIOSK_FLAGS = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

    private final Window window;

    private KioskController(Window window) {
        this.window = window;
    }

    public static KioskController create(Window window) {
        return new KioskController(window);
    }

    public static void setActive(boolean active) {
        KioskController.active = active;
    }

    /**
     * Posted to the window's view, since JavaScript calls arrive off the UI thread.
     */
    public void enforce() {
        final View decorView = window.getDecorView();
        // The runnable reads active when it runs, not when enforce was called, so it applies the
        // latest setActive value.
        decorView.post(() -> {
            int flags = decorView.getSystemUiVisibility();
            // Only the three kiosk bits change: for example, going inactive with FULLSCREEN |
            // LAYOUT_STABLE set leaves just LAYOUT_STABLE.
            decorView.setSystemUiVisibility(active ? flags | KIOSK_FLAGS : flags & ~KIOSK_FLAGS);
        });
    }
}
