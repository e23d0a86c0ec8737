/*
 * Opens type 6 on a MiniPDV Build model, passing an Activity instead of the application context,
 * then writes, probes the error codes, closes and reopens. Written bytes collect in minipdv.bin
 * under the folder named by standin.dir. The close and reopen steps show how a coupled type
 * survives being closed, and that the device belongs to the ConnectionManager instance that opened
 * it.
 */
package com.altania.e1.Comunicacao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** Type 6: the MiniPDV M8/M10 printer, which needs the Activity (stand-in internal.ActivityDevice). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectionManagerMiniPdvTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void miniPdvOpenWriteReadCloseAndReactivation() throws Exception {
        System.setProperty("standin.dir", folder.getRoot().getPath());
        // setup() takes the Activity through create, start and resume, so it is live when handed
        // to the open.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectionManager connection = new ConnectionManager();
        ShadowBuild.setModel("MiniPDV M8");

        assertEquals(0, connection.openConnection(activity, 6, "", "", 0));
        assertEquals(6, ConnectionManager.getConnectionType());
        // The device behind the connection state reports ready right after the open.
        assertTrue(connection.getConnectionState().getDevice().isReady());
        assertEquals(2, connection.readData(new byte[]{'O', 'K'}));
        // An empty buffer gives -176 and null gives -175; neither reaches the device, since the
        // file holds only OK.
        assertEquals(-176, connection.readData(new byte[0]));
        assertEquals(-175, connection.readData(null));
        // the device cannot be read
        assertEquals(-2, connection.sendData(new byte[1]));
        assertArrayEquals(new byte[]{'O', 'K'}, Files.readAllBytes(new File(folder.getRoot(), "minipdv.bin").toPath()));

        // closing a coupled type answers 0 but keeps it: any coupled open makes it active again
        assertEquals(0, connection.closeConnection());
        assertEquals(0, ConnectionManager.getConnectionType());
        assertEquals(-4, connection.readData(new byte[]{1}));
        // A type 7 open returns 0 but makes type 6 active again, so the kept device is reused.
        assertEquals(0, connection.openConnection(activity, 7, "", "", 0));
        assertEquals(6, ConnectionManager.getConnectionType());
        // The revived device still accepts writes, one byte here.
        assertEquals(1, connection.readData(new byte[]{'!'}));
        // only the instance that opened it holds the device
        assertEquals(-4, new ConnectionManager().readData(new byte[]{1}));
    }
}
