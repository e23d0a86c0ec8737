/*
 * Stand-in for the Gertec terminal's printer service, the Binder service that app.printer.GertecPrinter
 * binds (descriptor com.topwise.meltatia.aidl.printer.AidlPrinter). It keeps each bitmap it is
 * sent as gertec/bitmap-N.png and each cut as one line (the cutting mode) of gertec/cuts.txt,
 * under System.getProperty("standin.dir", "target/standin"). register(app) makes Robolectric
 * answer every bindService of that application with it, connecting at once.
 */
package standin;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import gertec.CuttingMode;
import gertec.PrinterListener;
import gertec.PrinterService;

public class GertecPrinterService extends PrinterService.Stub {
    private PrinterListener listener;

    public GertecPrinterService() {
        // Answers queryLocalInterface, so asInterface hands the caller this object.
        attachInterface(this, "com.topwise.meltatia.aidl.printer.AidlPrinter");
    }

    public static void register(Application app) {
        ShadowApplication shadow = Shadows.shadowOf(app);
        shadow.setComponentNameAndServiceForBindService(
                new ComponentName("com.topwise.meltatia", GertecPrinterService.class.getName()), new GertecPrinterService());
        shadow.setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    private static File folder() {
        File folder = new File(System.getProperty("standin.dir", "target/standin"), "gertec");
        folder.mkdirs();
        return folder;
    }

    @Override
    public boolean printBitmap(Bitmap bitmap, int option) {
        File folder = folder();
        String[] kept = folder.list((dir, name) -> name.endsWith(".png"));
        File file = new File(folder, "bitmap-" + (kept.length + 1) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int cut(CuttingMode cuttingMode) {
        try (FileWriter out = new FileWriter(new File(folder(), "cuts.txt"), true)) {
            out.write(cuttingMode.name() + "\n");
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public void registerListener(PrinterListener printerListener) {
        listener = printerListener;
    }

    @Override
    public android.os.IBinder asBinder() {
        return this;
    }
}
