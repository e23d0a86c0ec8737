/*
 * Drives one ConnectionManager through the whole type 5 cycle: a refused open under an
 * unrecognized model, then open, writes, a status read, close, reopen and a failed open. The
 * standin.dir property names the folder where the device's bytes are written, so each check on
 * ep5855.bin compares the exact byte stream sent so far. Connection type, coupled type, read
 * buffer and serial slot are static on ConnectionManager. Each step therefore depends on the one
 * before it, and every open must follow a close.
 */
package com.altania.e1.Comunicacao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** Type 5: the EP5855 printer service over its native library (the stand-in in stubs/native). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectionManagerEp5855Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void ep5855OpenWriteReadCloseAndCoupledRules() throws Exception {
        System.setProperty("standin.dir", folder.getRoot().getPath());
        File device = new File(folder.getRoot(), "ep5855.bin");
        Context context = RuntimeEnvironment.getApplication();
        ConnectionManager connection = new ConnectionManager();

        // Robolectric's own model is no known device
        assertEquals(-5, connection.openConnection(context, 5, "", "", 0));

        // Type 5 succeeds only once the Build model is set; the same call just returned -5 under
        // the default model.
        ShadowBuild.setModel("EP5855");
        assertEquals(0, connection.openConnection(context, 5, "", "", 0));
        assertEquals(5, ConnectionManager.getConnectionType());
        // the coupled family is busy, for any coupled type
        assertEquals(-6, connection.openConnection(context, 6, "", "", 0));
        // opening sends ESC @
        assertArrayEquals(new byte[]{0x1B, 0x40}, Files.readAllBytes(device.toPath()));

        // readData is the write path and returns the count accepted: 3 for A, B and the newline.
        assertEquals(3, connection.readData(new byte[]{'A', 'B', '\n'}));
        // a read writes its buffer first: a status request is answered
        assertEquals(0, connection.sendData(new byte[]{0x10, 0x04, 0x01}));
        assertArrayEquals(new byte[]{0x12}, ConnectionManager.getReadBuffer());
        // The lone newline has no answer, so the read fails with -81, yet the next check shows the
        // byte was still written.
        assertEquals(-81, connection.sendData(new byte[]{0x0A}));
        assertArrayEquals(new byte[]{0x1B, 0x40, 'A', 'B', '\n', 0x10, 0x04, 0x01, 0x0A},
                Files.readAllBytes(device.toPath()));
        // The printer object is looked up by the slot this connection used, and it reports status
        // 1 after the traffic above.
        assertEquals(1, SerialDriver.getPrinter(ConnectionManager.getSerialSlot()).getStatus());

        assertEquals(0, connection.closeConnection());
        // Closing clears the coupled type as well as the connection type, and any later read
        // answers -4.
        assertEquals(0, ConnectionManager.getCoupledConnectionType());
        assertEquals(-4, connection.readData(new byte[]{1}));
        // a closed type 5 is forgotten: the next open is a new one, on the next slot
        assertEquals(0, connection.openConnection(context, 5, "", "", 0));
        // The reopen lands on slot 1, so a closed slot is not reused.
        assertEquals(1, ConnectionManager.getSerialSlot());
        assertEquals(0, connection.closeConnection());

        // an open whose first write fails (no folder to write to) leaves the slot free for the next
        System.setProperty("standin.dir", folder.newFile("full").getPath());
        // When the first write fails, the open returns -173 and undoes itself; no close is needed
        // before the next open succeeds.
        assertEquals(-173, connection.openConnection(context, 5, "", "", 0));
        System.setProperty("standin.dir", folder.getRoot().getPath());
        assertEquals(0, connection.openConnection(context, 5, "", "", 0));
        assertEquals(0, connection.closeConnection());
    }
}
