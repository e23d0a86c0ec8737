/*
 * Stand-in for a USB receipt printer, as a Robolectric shadow of UsbDeviceConnection (list it in
 * @Config(shadows = ...)). Bytes sent to an OUT endpoint are appended to usb-printer.bin under the
 * stand-in folder (system property standin.dir, default target/standin). An IN transfer takes the
 * next reply the printer has queued, or gives -1 once its timeout has passed, as a real transfer
 * does. The printer answers a status request DLE EOT n (10 04 n) with 0x12 (normal), and a
 * transaction status request GS r 1 (1D 72 01) with 1D 72 30 (done) shortly after.
 * attach(...) adds such a printer (one printer-class interface, bulk IN and OUT) to Robolectric's
 * UsbManager with permission granted.
 */
package standin;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@Implements(UsbDeviceConnection.class)
public class UsbPrinterShadow {
    private static final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "usb-printer");
        thread.setDaemon(true);
        return thread;
    });
    private static int devices = 0;

    private final BlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();

    public static UsbDevice attach(Context context, int vendorId, int productId) {
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbInterface printer = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printer.setEndpoints(new UsbEndpoint[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{printer});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/" + (++devices), vendorId, productId,
                0, 0, 0, "stand-in", "USB printer", "1.0", new UsbConfiguration[]{configuration}, "0",
                false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0";
                    }
                });
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        ((ShadowUsbManager) Shadow.extract(manager)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /**
     * Always reports success and ignores force, unlike Android, where claiming gives false when
     * the interface cannot be claimed.
     */
    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return true;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface intf) {
        return true;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    /**
     * Offset and length are not checked against the buffer, so a bad range fails with an index
     * exception from the copy or the file write, whereas Android's UsbDeviceConnection throws
     * IllegalArgumentException before any transfer.
     */
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            return receive(buffer, offset, length);
        }
        try {
            byte[] reply = timeout > 0 ? replies.poll(timeout, TimeUnit.MILLISECONDS) : replies.take();
            if (reply == null) {
                return -1;
            }
            int count = Math.min(length, reply.length);
            System.arraycopy(reply, 0, buffer, offset, count);
            return count;
        } catch (InterruptedException e) {
            return -1;
        }
    }

    private int receive(byte[] buffer, int offset, int length) {
        synchronized (UsbPrinterShadow.class) {
            File dir = new File(System.getProperty("standin.dir", "target/standin"));
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, "usb-printer.bin"), true)) {
                out.write(buffer, offset, length);
            } catch (IOException e) {
                return -1;
            }
        }
        if (length >= 3) {
            int end = offset + length;
            if (buffer[end - 3] == 0x10 && buffer[end - 2] == 0x04) {
                replies.add(new byte[]{0x12});
            } else if (buffer[end - 3] == 0x1D && buffer[end - 2] == 0x72 && buffer[end - 1] == 0x01) {
                later.schedule(() -> replies.add(new byte[]{0x1D, 0x72, 0x30}), 200, TimeUnit.MILLISECONDS);
            }
        }
        return length;
    }
}
