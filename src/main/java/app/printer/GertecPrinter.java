/*
 * Each public call prepares its work on the calling thread (text is laid out and drawn, or an
 * image is decoded; cut needs nothing) and then hands the service call to run. run executes the
 * call at once when the service is connected, or else queues it. onServiceConnected drains the
 * queue in order under the same lock, so queued and new calls never interleave. All state is
 * static: the first instance binds through the application context, and later instances reuse that
 * binding.
 */
package app.printer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.facebook.react.bridge.ReadableMap;

import java.util.ArrayList;
import java.util.List;

import gertec.Alignment;
import gertec.CuttingMode;
import gertec.LineSpacingTextView;
import gertec.PrinterService;
import gertec.TextStyle;
import printer.PrintUtils;

/**
 * Prints on the terminal's own printer through its printer service (gertec.PrinterService over
 * Binder). The service is bound once per process and kept; a call made before it is connected
 * runs as soon as it is.
 */
public class GertecPrinter {
    /**
     * The service is bound by its descriptor; the package is the descriptor's prefix.
     */
    private static final String SERVICE_ACTION = "com.topwise.meltatia.aidl.printer.AidlPrinter";
    private static final String SERVICE_PACKAGE = "com.topwise.meltatia";
    // Dots of a 58 mm paper line.
    private static final int PAPER_WIDTH = 384;

    /**
     * Null until connected and again after a disconnect; while it is null, every call waits in
     * pendingCalls.
     */
    private static PrinterService printerService;
    private static boolean bound = false;
    /**
     * Also the lock that guards printerService and the queue together.
     */
    private static final List<Runnable> pendingCalls = new ArrayList<>();

    private static final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (pendingCalls) {
                printerService = PrinterService.Stub.asInterface(service);
                // Queued calls run in the order they were queued, on the thread that delivers the
                // connection.
                for (Runnable call : pendingCalls) {
                    call.run();
                }
                pendingCalls.clear();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Calls made after this point are queued until the service connects again.
            printerService = null;
        }
    };

    private final Activity activity;

    public GertecPrinter(Activity activity) {
        this.activity = activity;
        // Binding happens once per process; if bindService returns false, bound stays false and
        // the next instance tries again.
        if (!bound) {
            Intent intent = new Intent(SERVICE_ACTION);
            intent.setPackage(SERVICE_PACKAGE);
            bound = activity.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private static void run(Runnable call) {
        synchronized (pendingCalls) {
            if (printerService == null) {
                pendingCalls.add(call);
            } else {
                call.run();
            }
        }
    }

    /**
     * "dados" drawn in black at font size "tamanho" (pixels) and position "posicao" (0 left,
     * 1 center, 2 right) across the paper width, then printed as one bitmap.
     */
    public void printText(ReadableMap options) {
        // parseInt throws NumberFormatException for a non-numeric size or position, and a position
        // outside the Alignment values throws ArrayIndexOutOfBoundsException, before anything is
        // drawn or queued.
        TextStyle style = new TextStyle(options.getString("dados"),
                Integer.parseInt(options.getString("tamanho")),
                Alignment.values()[Integer.parseInt(options.getString("posicao"))]);

        LineSpacingTextView view = new LineSpacingTextView(activity);
        view.setText(style.getText());
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.getFontSize());
        view.setTextColor(Color.BLACK);
        switch (style.getAlignment()) {
            case CENTER:
                view.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case RIGHT:
                view.setGravity(Gravity.RIGHT);
                break;
            default:
                view.setGravity(Gravity.LEFT);
                break;
        }
        // An exact width with an unspecified height lets the text wrap at 384 dots and grow to as
        // many lines as it needs.
        view.measure(View.MeasureSpec.makeMeasureSpec(PAPER_WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        final Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap is transparent, so it is filled white before the text is drawn on
        // it.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);

        // The bitmap is already finished here; only the service call can be deferred.
        run(() -> printBitmap(bitmap));
    }

    /**
     * "base64": the encoded image file (PNG, JPEG).
     */
    public void printImage(ReadableMap options) {
        byte[] image = PrintUtils.decodeBase64(options.getString("base64"));
        final Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);

        run(() -> printBitmap(bitmap));
    }

    public void cut() {
        // printerService is read inside the runnable, when run executes it, not when cut was
        // called.
        run(() -> {
            try {
                printerService.cut(CuttingMode.CUTTING_MODE_FULL);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    private static void printBitmap(Bitmap bitmap) {
        try {
            printerService.printBitmap(bitmap, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
