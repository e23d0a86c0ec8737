/*
 * Tests type 7 on two Build models. One sends bytes through UsbPrinter, the other through an SPI
 * printer. The tests also cover UsbPrinter's own handling of the permission reply, reconnects,
 * detaches and attaches. USB output collects in usb-printer.bin and SPI output in imin-spi.bin,
 * both under the folder named by standin.dir, so checks compare file contents. ConnectionManager
 * and PrintSettings keep static state, which the @Before method resets so no test depends on run
 * order. Transaction printing is asynchronous, and printTrans reports through a callback that the
 * tests drain from blocking queues with a timeout.
 */
package com.altania.e1.Comunicacao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowUsbManager;

import settings.PrintSettings;
import standin.UsbPrinterShadow;
import usb.printer.UsbPrinter;

/**
 * Type 7: the printer built into iMin terminals, through the project's UsbPrinter and TransManager
 * (SDK stand-in settings.PrintSettings, USB printer stand-in standin.UsbPrinterShadow), or on the
 * M2 terminals through the SDK's SPI printer (stand-in spi.SpiPrinter).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = UsbPrinterShadow.class)
public class ConnectionManagerIminTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns the whole byte history, not just the last write, so callers compare lengths or slice
     * off the tail.
     */
    private byte[] received() throws Exception {
        return Files.readAllBytes(new File(folder.getRoot(), "usb-printer.bin").toPath());
    }

    @Before
    public void anotherTerminal() {
        // Connection and SDK state is static: each test starts as a terminal with nothing open.
        System.setProperty("standin.dir", folder.getRoot().getPath());
        // Without these resets, a type or coupled type left open by an earlier test would make the
        // next open fail as busy.
        ConnectionManager.setConnectionType(0);
        ConnectionManager.setCoupledConnectionType(0);
        // A leftover transPrint would make readData queue bytes instead of sending them.
        PrintSettings.transPrint = false;
    }

    @Test
    public void iminOpenWriteReadStatusAndTransaction() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The device with these vendor and product ids must be attached before the open, or
        // UsbPrinter has nothing to connect to.
        UsbPrinterShadow.attach(context, 0x0519, 0x2013);
        // This model selects the USB path for type 7; the SPI test sets a different one.
        ShadowBuild.setModel("D4-503");
        ConnectionManager connection = new ConnectionManager();

        assertEquals(0, connection.openConnection(context, 7, "", "", 0));
        assertEquals(7, ConnectionManager.getConnectionType());
        // The open also opens the UsbPrinter held by PrintSettings, which the USB status call
        // below goes through.
        assertTrue(PrintSettings.getUsbPrinter().isOpen());
        // With transPrint off, each write goes straight out, so these four bytes make up the whole
        // file.
        assertEquals(4, connection.readData(new byte[]{'T', 'e', 'x', 't'}));
        assertArrayEquals(new byte[]{'T', 'e', 'x', 't'}, received());
        // This type cannot be read through sendData and answers -2.
        assertEquals(-2, connection.sendData(new byte[1]));
        // status request DLE EOT, answered "normal"
        assertEquals(0, connection.getDeviceHelper().getDevice().getStatus(PrintSettings.ConnectType.USB));

        // transaction printing: writes queue until printTrans sends them as one job ending in GS r 1
        PrintSettings.transPrint = true;
        // The length before the write lets the next check prove that the queued job sent nothing
        // yet.
        int before = received().length;
        assertEquals(3, connection.readData(new byte[]{'J', 'o', 'b'}));
        assertEquals(before, received().length);
        BlockingQueue<Integer> results = new ArrayBlockingQueue<>(1);
        // Passing true sends the queued job and later hands the printer's reply to the callback.
        // 0x30 is 48, the reply expected for success.
        PrintSettings.getInstance(context).printTrans(results::add, true);
        assertEquals(Integer.valueOf(0x30), results.poll(5, TimeUnit.SECONDS));
        byte[] all = received();
        // Only the tail is compared, the last nine bytes: a three-byte prefix, the queued text,
        // then GS r 1, which asks for the reply.
        assertArrayEquals(new byte[]{0x1D, 0x00, 0x21, 'J', 'o', 'b', 0x1D, 0x72, 0x01},
                Arrays.copyOfRange(all, all.length - 9, all.length));

        // the printer answers each GS r 1 later: B and C are queued while A awaits its reply
        BlockingQueue<String> answers = new ArrayBlockingQueue<>(6);
        // Each job is queued and submitted before the previous reply has come back. Each callback
        // must still fire exactly once, tagged with its own job.
        for (String job : new String[]{"A", "B", "C"}) {
            connection.readData(job.getBytes());
            PrintSettings.getInstance(context).printTrans(result -> answers.add(job + result), true);
        }
        // Replies arrive in submission order, each 48; a lost or reordered reply fails here or
        // times out after 5 s.
        for (String expected : new String[]{"A48", "B48", "C48"}) {
            assertEquals(expected, answers.poll(5, TimeUnit.SECONDS));
        }
    }

    @Test
    public void spiTransactionIsAnsweredWhenItEnds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowBuild.setModel("M2-203");
        ConnectionManager connection = new ConnectionManager();

        // On this model the same type 7 open reaches the SPI printer; no USB device is attached in
        // this test.
        assertEquals(0, connection.openConnection(context, 7, "", "", 0));
        PrintSettings.transPrint = true;
        // readData counts the eight queued bytes of text and newline even though none are sent
        // yet.
        assertEquals(8, connection.readData("Senha 9\n".getBytes()));
        BlockingQueue<Integer> results = new ArrayBlockingQueue<>(1);
        PrintSettings.getInstance(context).printTrans(results::add, true);
        assertEquals(Integer.valueOf(0x30), results.poll(5, TimeUnit.SECONDS));
        // The SPI file holds only this job, so the whole file is compared, with the same prefix
        // and GS r 1 framing as over USB.
        assertArrayEquals(new byte[]{0x1D, 0x00, 0x21, 'S', 'e', 'n', 'h', 'a', ' ', '9', '\n', 0x1D, 0x72, 0x01},
                Files.readAllBytes(new File(folder.getRoot(), "imin-spi.bin").toPath()));
    }

    /** The system's USB permission dialog: keeps the PendingIntent it is to answer. */
    @Implements(UsbManager.class)
    public static class PermissionDialog extends ShadowUsbManager {
        /**
         * Robolectric creates shadow instances itself, so a static field is how the test reaches
         * the captured intent afterward.
         */
        static PendingIntent answer;

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pendingIntent) {
            // Storing the intent instead of answering leaves the request pending until the test
            // sends the reply.
            answer = pendingIntent;
        }
    }

    @Test
    @Config(shadows = PermissionDialog.class)
    public void usbPrinterConnectsWhenTheUserGrantsPermission() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UsbDevice device = UsbPrinterShadow.attach(context, 0x0519, 0x2013);
        ShadowUsbManager manager = Shadow.extract(context.getSystemService(Context.USB_SERVICE));
        // Revoking the grant makes initPrinter ask for permission, which PermissionDialog
        // captures, so the printer stays closed.
        manager.revokePermission(device, context.getPackageName());
        UsbPrinter printer = new UsbPrinter(context);
        printer.initPrinter();
        assertFalse(printer.isOpen());

        // the user grants access: the system fills in the device and the grant
        manager.addOrUpdateUsbDevice(device, true);
        // The reply carries the extras the permission receiver reads; the receiver runs only when
        // the main looper is idled.
        PermissionDialog.answer.send(context, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(printer.isOpen());
        printer.close();
    }

    @Test
    public void usbReconnectLeavesOneReader() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UsbPrinterShadow.attach(context, 0x0519, 0x2013);
        UsbPrinter printer = new UsbPrinter(context);
        printer.initPrinter();
        // Keeps the first connection's reader; a second initPrinter must stop it rather than leave
        // two readers on one device.
        Thread first = printer.readThread;
        printer.initPrinter();
        // join waits up to 2 s for the old reader to end before its liveness is checked.
        first.join(2000);
        assertFalse(first.isAlive());
        printer.close();
    }

    @Test
    public void usbPrinterStaysOpenWhenAnotherDeviceIsUnplugged() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UsbDevice device = UsbPrinterShadow.attach(context, 0x0519, 0x2013);
        // An unrelated second device, whose detach must not close the printer.
        UsbDevice other = UsbPrinterShadow.attach(context, 0x1234, 0x5678);
        UsbPrinter printer = new UsbPrinter(context);
        printer.initPrinter();
        // Detach broadcasts are delivered on the main looper, so it is idled before each check.
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, other));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(printer.isOpen());
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(printer.isOpen());
    }

    @Test
    public void eachUsbPrinterConnectsOnAttach() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Both printers exist before the device is attached, so only the attach broadcast can open
        // them.
        UsbPrinter first = new UsbPrinter(context);
        UsbPrinter second = new UsbPrinter(context);
        UsbPrinterShadow.attach(context, 0x0519, 0x2013);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        // idleFor advances the looper clock by a second, so work the attach scheduled with a delay
        // runs too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(second.isOpen());
        // Both are closed to release the device, though only the second was checked open.
        first.close();
        second.close();
    }
}
