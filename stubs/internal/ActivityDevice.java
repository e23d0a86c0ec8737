/*
 * Stand-in for the MiniPDV M8/M10 printer device (type 6): appends every byte it is sent to
 * minipdv.bin and keeps each bitmap as minipdv-N.png, under the stand-in folder (system property
 * standin.dir, default target/standin). It never fires the listener's event.
 */
package internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class ActivityDevice {

    public interface ActivityListener {
        void onEvent();
    }

    private static int bitmaps = 0;

    private final Activity activity;
    private final ActivityListener listener;
    private boolean opened = false;
    private boolean released = false;

    public ActivityDevice(Activity activity, ActivityListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public boolean open(Context context) {
        opened = true;
        return true;
    }

    public void start() {
        released = false;
    }

    public void release() {
        released = true;
    }

    public boolean isReady() {
        return opened && !released;
    }

    public void sendRawData(byte[] data) {
        try (FileOutputStream out = new FileOutputStream(new File(folder(), "minipdv.bin"), true)) {
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void printBitmap(Bitmap bitmap, Map attributes) {
        synchronized (ActivityDevice.class) {
            bitmaps++;
            try (FileOutputStream out = new FileOutputStream(new File(folder(), "minipdv-" + bitmaps + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static File folder() {
        File dir = new File(System.getProperty("standin.dir", "target/standin"));
        dir.mkdirs();
        return dir;
    }
}
