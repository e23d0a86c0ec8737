/*
 * Takes one external USB printer through an open by model name, the permission grant, writes, a
 * status read and close. It then reopens the printer by hot-plug, closes it by detach and reopens
 * it with ConUSB.autoConnect. ConUSB.create registers the receivers for attach, detach and the
 * permission action. broadcast sends an intent and idles the main looper, so those receivers have
 * run before the next check. Every open sends ESC t with the model's code page, which received()
 * slices from the growing output file.
 */
package com.altania.e1.Comunicacao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.UsbPrinterShadow;

/**
 * Type 1: an external USB printer (stand-in standin.UsbPrinterShadow, ids of the TM-T20 row of the
 * models table), opened once its permission arrives; ConUSB's hot-plug and auto-connect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = UsbPrinterShadow.class)
public class ConnectionManagerUsbTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set in the test before any broadcast is sent.
     */
    private Application app;
    /**
     * Number of bytes of usb-printer.bin already handed out by received().
     */
    private int mark;

    private void broadcast(String action, UsbDevice device) {
        // The keys are the values of UsbManager.EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED. Every
        // intent carries a device and a granted flag whether or not its receiver reads them.
        app.sendBroadcast(new Intent(action).putExtra("device", device).putExtra("permission", true));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the printer received since the last call. */
    private byte[] received() throws Exception {
        File file = new File(folder.getRoot(), "usb-printer.bin");
        // Before the first write the file does not exist and counts as empty.
        byte[] all = file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
        // For example, with mark 3 and 8 bytes in the file, this returns bytes 3 to 7 and moves
        // mark to 8.
        byte[] part = Arrays.copyOfRange(all, mark, all.length);
        mark = all.length;
        return part;
    }

    @Test
    public void usbOpenWriteReadCloseHotPlugAndAutoConnect() throws Exception {
        System.setProperty("standin.dir", folder.getRoot().getPath());
        app = RuntimeEnvironment.getApplication();
        // as Android 14 does for an app targeting it: a receiver must say whether it is exported
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        // as at application start (ApplicationHooks)
        new ConUSB().create(app);
        ConnectionManager connection = new ConnectionManager();

        // An unknown model name gives -3; a known model with no matching device attached gives
        // -21.
        assertEquals(-3, connection.openConnection(app, 1, "XYZ-1", "", 0));
        assertEquals(-21, connection.openConnection(app, 1, "TM-T20", "", 0));
        UsbDevice printer = UsbPrinterShadow.attach(app, 0x04b8, 0x0e03);

        // open asks for permission; the link opens when the answer arrives
        assertEquals(0, connection.openConnection(app, 1, "tm-t20", "", 0));
        // Until the permission reply arrives nothing is open, so writes get -4.
        assertEquals(-4, connection.readData(new byte[]{'H', 'i'}));
        broadcast("com.altania.e1.USB_PERMISSION", printer);
        assertEquals(1, ConnectionManager.getConnectionType());
        // configured on opening: ESC t with the model's code page
        assertArrayEquals(new byte[]{0x1B, 0x74, 16}, received());
        // Once open, writes go straight to the printer and return their byte count.
        assertEquals(2, connection.readData(new byte[]{'H', 'i'}));
        assertEquals(3, connection.readData(new byte[]{0x10, 0x04, 0x01}));
        assertArrayEquals(new byte[]{'H', 'i', 0x10, 0x04, 0x01}, received());
        // A null buffer means only a read; its one-byte answer is left in the static read buffer.
        assertEquals(0, connection.sendData(null));
        assertArrayEquals(new byte[]{0x12}, ConnectionManager.getReadBuffer());
        // nothing more to read
        assertEquals(-177, connection.sendData(null));
        // While type 1 is open, a TCP open is refused as busy.
        assertEquals(-6, connection.openConnection(app, 3, "", "127.0.0.1", 9100));
        assertEquals(0, connection.closeConnection());
        assertEquals(0, ConnectionManager.getConnectionType());

        // hot-plug while nothing is open: permission is asked for the printer's model
        broadcast(UsbManager.ACTION_USB_DEVICE_ATTACHED, printer);
        // The grant opens the link under the model name matched from the device's ids, as the
        // stored address shows.
        broadcast("com.altania.e1.USB_PERMISSION", printer);
        assertEquals(1, ConnectionManager.getConnectionType());
        assertEquals("TM-T20", ConnectionManager.getConnectionAddress());
        assertArrayEquals(new byte[]{0x1B, 0x74, 16}, received());

        // its detach closes the link
        broadcast(UsbManager.ACTION_USB_DEVICE_DETACHED, printer);
        assertEquals(0, ConnectionManager.getConnectionType());
        // After the detach nothing is open, so writes answer -4 again.
        assertEquals(-4, connection.readData(new byte[]{1}));

        // autoConnect asks for permission again, and as before the grant broadcast completes the
        // open and the code-page setup.
        ConUSB.autoConnect();
        broadcast("com.altania.e1.USB_PERMISSION", printer);
        assertEquals(1, ConnectionManager.getConnectionType());
        assertArrayEquals(new byte[]{0x1B, 0x74, 16}, received());
    }
}
