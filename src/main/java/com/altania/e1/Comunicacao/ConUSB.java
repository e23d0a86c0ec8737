/*
 * Finds a USB printer whose vendor and product IDs match a known model, asks the user for
 * permission, then opens its printer-class interface and exposes bulk write, read and disconnect
 * to ConnectionManager. All state is static and shared: the device, interface, endpoints and
 * connection, plus the requested and connected model names. create runs once at startup, registers
 * a broadcast receiver and scans for a printer. connect, attach events and the scan all store the
 * device and requested model, then call requestPermission. The permission broadcast reaches
 * onReceive, which calls openConnection to claim the interface, update ConnectionManager and
 * configure the printer.
 */
package com.altania.e1.Comunicacao;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.startup.Initializer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import config.PrinterConfig;
import models.PrinterModels;
import printer.PrintUtils;
import provider.MethodProvider;

public final class ConUSB implements Initializer<UsbManager> {
    /**
     * Set only at the end of a successful create, so a second create logs an error and returns
     * null without registering the receiver again.
     */
    private static boolean initialized = false;
    private static Context context;
    private static PendingIntent permissionIntent;
    private static UsbManager usbManager;
    private static BroadcastReceiver usbReceiver;
    private static UsbDevice device;
    private static UsbInterface usbInterface;
    private static UsbEndpoint inEndpoint;
    private static UsbEndpoint outEndpoint;
    private static UsbDeviceConnection connection;
    /**
     * requestedModel is set when permission is requested; model is copied from it only after
     * openConnection claims the interface, so detach handling matches only a fully opened printer.
     */
    private static String requestedModel;
    private static String model;
    /**
     * Holds -1 except while MethodProvider.configurePrinter runs inside openConnection, when it
     * holds the matched model's code (or -1 if the model is unknown).
     */
    private static int modelCode = -1;
    public static int getModelCode() { return modelCode; }
    /**
     * True only while configurePrinter runs inside openConnection; it is reset on both the normal
     * path and the exception path.
     */
    private static boolean configuring;
    public static boolean isConfiguring() { return configuring; }

    private static final String TAG = "ConUSB";
    private static final String ACTION_USB_PERMISSION = "com.altania.e1.USB_PERMISSION";

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }

    @Override
    @SuppressLint("WrongConstant")
    public UsbManager create(Context context) {
        if (initialized) {
            Log.e(TAG, "Class already initialized!");
            return null;
        }

        Log.d(TAG, "Initializing class...");

        // One receiver handles three actions: the permission result, device attach and device
        // detach.
        usbReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.d(TAG, String.format("Action: %s", action != null ? action : "null"));
                if (ACTION_USB_PERMISSION.equals(action)) {
                    synchronized (this) {
                        // The device in the permission result replaces the stored device, so
                        // openConnection opens the device the user answered for; a denial leaves
                        // it stored but never opened.
                        ConUSB.device = intent.getParcelableExtra("device");
                        if (intent.getBooleanExtra("permission", false)) {
                            if (ConUSB.device != null) {
                                Log.d(TAG, "permission granted for device " + ConUSB.device);
                                Toast.makeText(ConUSB.context, "Permissão concedida", Toast.LENGTH_SHORT).show();
                                openConnection();
                            }
                        } else {
                            Log.d(TAG, "permission denied for device " + ConUSB.device);
                            Toast.makeText(ConUSB.context, "Permissão negada", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                    UsbDevice device = intent.getParcelableExtra("device");
                    // Attach events start a connection only when ConnectionManager reports
                    // connection type 0.
                    if (ConnectionManager.getConnectionType() == 0) {
                        String deviceModel = PrintUtils.findModelName(device);
                        if (deviceModel != null) {
                            Log.d(TAG, "connecting device...");
                            Toast.makeText(ConUSB.context, "Dispositivo detectado: " + deviceModel, Toast.LENGTH_SHORT).show();
                            requestDevicePermission(device, deviceModel);
                        }
                    }
                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    UsbDevice device = intent.getParcelableExtra("device");
                    // External type 1 is the value openConnection sets, so only a detach of the
                    // model this class opened closes the connection and resets ConnectionManager.
                    if (ConnectionManager.getExternalConnectionType() == 1 &&
                            PrintUtils.isDeviceOfModel(device, ConUSB.model)) {
                        Log.d(TAG, "disconnecting device...");
                        Toast.makeText(ConUSB.context, "Desconectando " + ConUSB.model, Toast.LENGTH_SHORT).show();
                        disconnect();
                        ConnectionManager.resetConnection(true);
                    }
                }
            }
        };

        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        // From Android 12 a mutability flag is required. It must be mutable so the system can add
        // the device and permission extras read in onReceive; its intent names the app's package,
        // so only the app receives it.
        permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName()),
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);

        IntentFilter usbFilter = new IntentFilter();
        usbFilter.addAction(ACTION_USB_PERMISSION);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // The receiver is registered before findPrinter, so the permission result for a printer
        // found at startup is not missed. Not exported: only the app and the system reach it.
        context.registerReceiver(usbReceiver, usbFilter,
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Context.RECEIVER_NOT_EXPORTED : 0);

        // The context must be stored before findPrinter, which uses it for toasts.
        ConUSB.context = context;

        Log.d(TAG, "Successfully initialized");
        // Silent scan: if no known printer is attached, nothing is shown.
        findPrinter(false);

        initialized = true;
        return usbManager;
    }

    /**
     * Runs the same scan as startup, but only when auto-connect is enabled, and shows a toast if
     * no printer is found.
     */
    public static void autoConnect() {
        if (PrinterConfig.isAutoConnectEnabled()) {
            findPrinter(true);
        }
    }

    /**
     * Returns 0 once permission has been requested, -3 when the model name is unknown, and -21
     * when the model is known but no matching printer is attached. A result of 0 does not mean the
     * printer is open: openConnection runs later, when the permission broadcast arrives.
     */
    static int connect(String model) {
        clearSettings();
        int deviceFound = -1;

        HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = usbDevices.values().iterator();
        Log.d(TAG, String.format("Found %d devices", usbDevices.size()));

        PrinterModels.PrinterModel deviceModel = PrintUtils.findModelByName(model);
        if (deviceModel == null) {
            Log.e(TAG, String.format("[%s] is not support by E1", model));
            deviceFound = -3;
        } else {
            while (deviceIterator.hasNext()) {
                device = deviceIterator.next();
                // A match needs the model's vendor ID, its product ID and a printer-device check
                // to all pass.
                if (device.getVendorId() == deviceModel.vendorId && device.getProductId() == deviceModel.productId && PrintUtils.isPrinterDevice(device)) {
                    ConUSB.requestedModel = model;
                    usbManager.requestPermission(device, permissionIntent);
                    Log.d(TAG, String.format("[%s] found, requesting permission...", model));
                    deviceFound = 0;
                    break;
                }
            }
        }

        // -1 survives only the known-model branch with no match; an unknown model has already
        // become -3, so it never reports -21.
        if(deviceFound == -1){
            Log.e(TAG, String.format("[%s] is not connected/powered on", model));
            deviceFound = -21;
        }

        return deviceFound;
    }

    /**
     * Clears earlier state first so openConnection starts with no interface or endpoints left from
     * a previous device.
     */
    private static void requestDevicePermission(UsbDevice newDevice, String model) {
        clearSettings();
        device = newDevice;
        ConUSB.requestedModel = model;
        usbManager.requestPermission(device, permissionIntent);
        Log.d(TAG, String.format("[%s] found, requesting permission...", model));
    }

    /**
     * Stops at the first attached device with a recognised model name; HashMap iteration order is
     * unspecified, so with several printers the choice is not fixed.
     */
    private static void findPrinter(boolean verbose) {
        HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = usbDevices.values().iterator();
        Log.d(TAG, String.format("Found %d devices", usbDevices.size()));

        while (deviceIterator.hasNext()) {
            UsbDevice usbDevice = deviceIterator.next();
            String deviceModel = PrintUtils.findModelName(usbDevice);
            if (deviceModel != null) {
                Log.d(TAG, "connecting device...");
                Toast.makeText(context, "Dispositivo detectado: " + deviceModel, Toast.LENGTH_SHORT).show();
                requestDevicePermission(usbDevice, deviceModel);
                return;
            }
        }

        if (verbose) {
            Toast.makeText(context, "Nenhuma impressora USB Acme encontrada", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only drops references and does not close the connection; disconnect closes it before calling
     * this.
     */
    private static void clearSettings(){
        Log.d(TAG, "Clearing USB settings...");
        connection = null;
        outEndpoint = null;
        inEndpoint = null;
        usbInterface = null;
        device = null;
        model = null;
        requestedModel = null;
    }

    private static void setConfiguring(boolean configuring) { ConUSB.configuring = configuring; }
    private static void setModelCode(int modelCode) { ConUSB.modelCode = modelCode; }

    /**
     * A timeout of 0 makes bulkTransfer wait without limit. The result is the byte count, or a
     * negative value on failure; any exception, including a missing connection, also gives -1.
     */
    static int write(byte[] data) {
        int bytesWritten = -1;
        try {
            bytesWritten = connection.bulkTransfer(outEndpoint, data, data.length, 0);
            Log.d(TAG, String.format("Wrote %d bytes to outEndpoint", bytesWritten));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error trying to write", e);
            bytesWritten = -1;
        }
        return bytesWritten;
    }

    /**
     * Pending input is drained and discarded before the interface is released and the connection
     * closed, so a reconnect does not read stale replies.
     */
    static void disconnect() {
        if (device != null) Log.d(TAG, "disconnecting device " + device);
        if (model != null) Log.d(TAG, String.format("device model: [%s]", model));

        // This can block for about six seconds: one read plus up to five retries of up to 1000 ms
        // each, while reads return 0.
        int bytes = readData(true);
        Log.d(TAG, String.format("Cleaned %d bytes from inEndpoint", bytes));
        try {
            connection.releaseInterface(usbInterface);
            connection.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error trying to close USB connection", e);
        }
        clearSettings();
        Log.d(TAG, "Successfully closed USB connection");
    }

    /**
     * Reads up to 16384 bytes in one bulk transfer. Unless flushing, it copies exactly the bytes
     * read into ConnectionManager's read buffer; for example, a 12-byte reply becomes a new
     * 12-byte array. A negative result or an exception leaves the buffer unchanged.
     */
    static int readData(boolean flush) {
        int bytesRead = -1;
        try {
            byte[] data = new byte[16384];
            bytesRead = connection.bulkTransfer(inEndpoint, data, data.length, 1000);
            if (bytesRead == 0) {
                // A 0-byte result is retried up to five more times; any other result, including an
                // error, ends the loop at once.
                for(int i = 0; i < 5; i++) {
                    bytesRead = connection.bulkTransfer(inEndpoint, data, data.length, 1000);
                    if (bytesRead != 0) break;
                }
            }
            Log.d(TAG, String.format("Flush? %s", flush ? "true" : "false"));
            if (!flush && bytesRead > 0) {
                byte[] dataToRead = new byte[bytesRead];
                System.arraycopy(data, 0, dataToRead, 0, bytesRead);
                ConnectionManager.setReadBuffer(dataToRead);
            }
            Log.d(TAG, String.format("Read %d bytes from inEndpoint", bytesRead));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error trying to read", e);
            bytesRead = -1;
        }
        return bytesRead;
    }

    /**
     * Runs from the permission broadcast. It opens the device, finds a printer-class interface
     * with bulk in and out endpoints, and reopens the device to claim that interface. It then
     * updates ConnectionManager and runs printer configuration. Each failure closes the connection
     * and returns with model still null.
     */
    private static void openConnection() {
        connection = null;
        connection = usbManager.openDevice(device);
        if (connection == null) {
            Log.e(TAG, "Unable to open USB connection");
            Toast.makeText(context, "Impossível abrir conexão USB", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            UsbInterface testUsbInterface;
            UsbEndpoint testUsbEndpoint;
            int i, count = device.getInterfaceCount();
            // The first interface whose class is printer is chosen.
            for (i = 0; i < count; ++i) if ((testUsbInterface = device.getInterface(i)).getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                usbInterface = testUsbInterface;
                break;
            }

            // This check depends on clearSettings having cleared usbInterface before permission
            // was requested; otherwise a previous device's interface could pass.
            if (usbInterface == null) {
                Log.e(TAG, "Device has no printer interface");
                Toast.makeText(context, "Dispositivo não tem interface de impressora", Toast.LENGTH_SHORT).show();
                connection.close();
                return;
            }

            count = usbInterface.getEndpointCount();
            // If several bulk endpoints exist in the same direction, the last one found is kept.
            for (i = 0; i < count; ++i)if ((testUsbEndpoint = usbInterface.getEndpoint(i)).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && (testUsbEndpoint.getDirection() == UsbConstants.USB_DIR_IN))
                inEndpoint = testUsbEndpoint;
            else if ((testUsbEndpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) && (testUsbEndpoint.getDirection() == UsbConstants.USB_DIR_OUT))
                outEndpoint = testUsbEndpoint;

            if (inEndpoint == null || outEndpoint == null) {
                Log.e(TAG, "Interface has no endpoints for I/O");
                Toast.makeText(context, "Dispositivo não tem endpoints para E/S", Toast.LENGTH_SHORT).show();
                connection.close();
                return;
            }

            // The connection opened above is closed before the device is opened again.
            connection.close();
            // Passing true to claimInterface lets it detach a kernel driver that already holds the
            // interface.
            connection = usbManager.openDevice(device);
            if (!connection.claimInterface(usbInterface, true)) {
                Log.e(TAG, "Error trying to claim interface");
                Toast.makeText(context, "Erro ao tentar reinvidicar interface (claim)", Toast.LENGTH_SHORT).show();
                connection.close();
                return;
            }

            model = requestedModel;
            // ConnectionManager records external type 1, copies it into the connection type, uses
            // the model name as the address and uses port 0.
            ConnectionManager.setExternalConnectionType(1);
            ConnectionManager.setConnectionType(ConnectionManager.getExternalConnectionType());
            ConnectionManager.setConnectionAddress(requestedModel);
            ConnectionManager.setConnectionPort(0);

            PrinterModels.PrinterModel deviceModel = PrintUtils.findModelByName(requestedModel);
            // modelCode and configuring are set around configurePrinter so code it calls can read
            // them through the static getters; they are reset right after.
            setModelCode(deviceModel == null ? -1 : deviceModel.modelCode);
            setConfiguring(true);
            MethodProvider.configurePrinter();
            setConfiguring(false);
            setModelCode(-1);

            Log.d(TAG, "Successfully opened USB connection");

            Toast.makeText(context, "Conexão USB aberta com sucesso", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error trying to open USB connection", e);
            Toast.makeText(context, "Erro ao tentar abrir conexão USB", Toast.LENGTH_SHORT).show();
            // Resetting here keeps an exception from configurePrinter from leaving configuring
            // true or modelCode set.
            setConfiguring(false);
            setModelCode(-1);
        }
    }
}
