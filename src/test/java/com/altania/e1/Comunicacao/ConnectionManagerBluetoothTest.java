/*
 * Drives ConnectionManager through connection type 4, a bonded Bluetooth device, against
 * Robolectric's shadow adapter and socket. The address format, the adapter's enabled state and the
 * bonded set are varied to get openConnection's return codes before a bonded printer is connected.
 * The open socket is taken from NetworkDriver's static sockets array to read what was written and
 * feed an answer back; here readData sends its buffer to the device, and sendData reads the
 * device's answer into the static read buffer.
 */
package com.altania.e1.Comunicacao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.PipedInputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;

/** Type 4: a bonded Bluetooth printer over RFCOMM, through Robolectric's adapter and socket. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectionManagerBluetoothTest {
    private static final String MAC = "00:11:22:33:44:55";

    @Test
    public void bluetoothOpenWriteReadCloseAndAdapterCodes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectionManager connection = new ConnectionManager();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);

        // An address written with dashes instead of colons returns -391.
        assertEquals(-391, connection.openConnection(context, 4, "", "00-11-22-33-44-55", 0));
        shadowAdapter.setEnabled(false);
        // A disabled adapter returns -393; enabled with no bonded device, the call returns -394.
        assertEquals(-393, connection.openConnection(context, 4, "", MAC, 0));
        shadowAdapter.setEnabled(true);
        shadowAdapter.setBondedDevices(Collections.emptySet());
        assertEquals(-394, connection.openConnection(context, 4, "", MAC, 0));

        BluetoothDevice printer = adapter.getRemoteDevice(MAC);
        shadowAdapter.setBondedDevices(Collections.singleton(printer));
        assertEquals(0, connection.openConnection(context, 4, "", MAC, 0));
        assertEquals(4, ConnectionManager.getConnectionType());

        // The connection keeps its socket in slot 0 of NetworkDriver's static sockets array.
        BluetoothSocket socket = ((BluetoothSocket[]) ReflectionHelpers.getStaticField(NetworkDriver.class, "sockets"))[0];
        PipedInputStream sent = shadowOf(socket).getOutputStreamSink();
        // 450 bytes with a marker in the last one; the loop below keeps reading the pipe until all
        // 450 arrive, since one read may return fewer.
        byte[] data = new byte[450];
        data[449] = 'x';
        assertEquals(450, connection.readData(data));
        byte[] got = new byte[450];
        int length = 0;
        while (length < 450) {
            length += sent.read(got, length, 450 - length);
        }
        assertArrayEquals(data, got);
        // An empty buffer returns -176 instead of a byte count.
        assertEquals(-176, connection.readData(new byte[0]));

        shadowOf(socket).getInputStreamFeeder().write(new byte[]{0x12});
        // With null, sendData reads the waiting answer, here the single byte 0x12, into the static
        // read buffer.
        assertEquals(0, connection.sendData(null));
        assertArrayEquals(new byte[]{0x12}, ConnectionManager.getReadBuffer());
        ConnectionManagerTcpTest.assertWorkersEnded();

        assertEquals(0, connection.closeConnection());
        // After close, readData returns -4 instead of writing.
        assertEquals(-4, connection.readData(data));
    }
}
