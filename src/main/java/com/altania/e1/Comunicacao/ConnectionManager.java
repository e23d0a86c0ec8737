/*
 * Routes open, read, send and close requests to one of several transport drivers chosen by an
 * integer connection type. Types 5, 6 and 7 are treated as coupled links and 1, 2, 3, 4 and 10 as
 * external ones. All connection state lives in static fields, so every instance shares one active
 * type, one recorded coupled type, one recorded external type and one stored address and port.
 * openConnection first asks checkConnection whether the request matches a link already recorded,
 * and only otherwise picks a driver; for coupled types the driver depends on the device name from
 * DeviceDetector and the method from MethodProvider. readData and sendData dispatch on the active
 * type, while closeConnection dispatches on the recorded external type and then clears state
 * through resetConnection, and type 10 is refused on open and close unless AuthorizationChecker
 * allows it.
 */
package com.altania.e1.Comunicacao;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import app.commands.AuthorizationChecker;
import device.DeviceDetector;
import provider.MethodProvider;
import printer.Quantity;

import java.util.ArrayList;
import java.util.Arrays;

public class ConnectionManager {

    /**
     * Membership lists behind isCoupledType and isExternalType; a type in neither list is answered
     * with -2 by checkConnection.
     */
    private static final ArrayList<Integer> coupledTypes = new ArrayList<Integer>(Arrays.asList(5, 6, 7));
    private static final ArrayList<Integer> externalTypes = new ArrayList<Integer>(Arrays.asList(1, 2, 3, 4, 10));

    /**
     * Active link type read by readData, sendData and closeConnection, where 0 means no link is
     * active and makes all three return -4.
     */
    private static int connectionType = 0;
    /**
     * Types recorded for a coupled or an external link, 0 meaning none; checkConnection promotes
     * one of them to connectionType when a request matches it.
     */
    private static int coupledConnectionType = 0;
    private static int externalConnectionType = 0;

    /**
     * Endpoint of the recorded external link, compared with new requests by isOtherConnection;
     * resetConnection restores "" and 0.
     */
    private static String connectionAddress = "";
    private static int connectionPort = 0;

    private static int bluetoothSlot = 0;
    private static int networkSlot = 0;
    private static int serialSlot = 0;
    private static int serviceSlot = 0;
    private static byte[] readBuffer;

    /**
     * Receives the open calls for MiniPDV M10 and M8 devices and the reads for active type 6.
     */
    private final ConnectionHelper connectionState = new ConnectionHelper();

    /**
     * Receives the open calls for Swift 1, M2 and D4/I22T01 devices and the reads for active type
     * 7.
     */
    private final DeviceHelper deviceHelper = new DeviceHelper();

    /**
     * Maps the result of ConUSB.readData(false) to a status: positive gives 0, negative -177 and
     * zero -81; sendData uses it for type 1.
     */
    private int usbSend() {
        int dataRead = ConUSB.readData(false);

        if (dataRead > 0) return 0;
        else if (dataRead < 0) return -177;
           else return -81;
    }
    static void setNetworkSlot(int slot) {
        ConnectionManager.networkSlot = slot;
    }

    static void setSerialSlot(int slot) {
        ConnectionManager.serialSlot = slot;
    }

    static void setServiceSlot(int slot) {
        ConnectionManager.serviceSlot = slot;
    }

    static void setBluetoothSlot(int slot) {
        ConnectionManager.bluetoothSlot = slot;
    }

    static void setConnectionAddress(String address) {
        ConnectionManager.connectionAddress = address;
    }

    static void setConnectionPort(int port) {
        ConnectionManager.connectionPort = port;
    }

    static void setReadBuffer(byte[] buffer) {
        ConnectionManager.readBuffer = buffer;
    }

    static void setConnectionType(int type) {
        ConnectionManager.connectionType = type;
    }

    static void setCoupledConnectionType(int type) {
        ConnectionManager.coupledConnectionType = type;
    }

    static void setExternalConnectionType(int type) {
        ConnectionManager.externalConnectionType = type;
    }

    /**
     * Any exception from ConUSB.connect becomes -9999 instead of propagating out of
     * openConnection.
     */
    private int usbConnect(String address) {
        try {
            return ConUSB.connect(address);
        } catch (Exception e) {
            e.printStackTrace();

            return -9999;
        }
    }

    /**
     * Returning true tells openConnection to stop and return result. Result is -6 when that kind
     * of link is already active, or when the recorded external link differs in type or endpoint.
     * It is 0 when a recorded link of that kind matches and is made active, and -2 for a type in
     * neither list. Returning false, with result untouched, means a driver must be opened.
     * Example: type 1 with address "A" while connectionType is 0, externalConnectionType is 1 and
     * the stored pair is "A" and 0 makes type 1 active and yields 0.
     */
    private boolean checkConnection(int type, String address, String host, int port, Quantity result) {
        // state of the currently open connection, kept apart from the result handed back
        Quantity connectionStatus = new Quantity();
        String msgPrefix = "checkConnection";
        String msg;

        if (isCoupledType(type)) {
            if (isCoupledTypeConnected(connectionStatus)) {
                result.setAmount(-6);
                msg = msgPrefix + "/isTipoAcoplada";

                Log.d("Conexao", String.format(msg + ": %d", result.getAmount()));

                return true;
            }

            // The status is 1 only when a coupled type has been recorded; otherwise the caller
            // goes on to open a driver.
            if (connectionStatus.getAmount() != 1) {
                msg = msgPrefix + "/semConexao";

                Log.d("Conexao", msg);

                return false;
            }

            // Makes the recorded coupled type active without opening anything.
            setConnectionType(getCoupledConnectionType());

            result.setAmount(0);
            msg = String.format(msgPrefix + "/isTipoAcoplada: %d", result.getAmount());
        } else if (isExternalType(type)) {
               if (isExternalTypeConnected(type, address, host, port, connectionStatus)) {
                   result.setAmount(-6);
                   msg = msgPrefix + "/isTipoExterna";

                   Log.d("Conexao", String.format(msg + ": %d", result.getAmount()));

                   return true;
               }

               // The status is 1 only when isOtherConnection found the same endpoint; with no
               // external type recorded the caller goes on to open a driver.
               if (connectionStatus.getAmount() != 1) {
                   msg = msgPrefix + "/semConexao";

                   Log.d("Conexao", msg);

                   return false;
               }

               setConnectionType(getExternalConnectionType());

               result.setAmount(0);
               msg = String.format(msgPrefix + "/isTipoExterna: %d", result.getAmount());
           } else {
               result.setAmount(-2);
               msg = msgPrefix + "/tipoInvalido";
           }

        Log.d("Conexao", msg);

        return true;
    }

    /**
     * Clears the recorded external type and endpoint; the recorded coupled type is not touched.
     * The active type is cleared when mustReset is false, or whenever it is 1. For example,
     * resetConnection(true) keeps an active type 2 but turns an active type 1 into 0.
     */
    static void resetConnection(boolean mustReset) {
        setExternalConnectionType(0);

        if (!mustReset || getConnectionType() == 1) {
            setConnectionType(0);
        }

        setConnectionAddress("");
        setConnectionPort(0);
    }

    /**
     * Passes buffer to ConUSB.write and maps the count: a positive count is returned as is, a
     * negative one gives -175 and zero gives -176. A null buffer gives -175 without calling the
     * driver.
     */
    private int usbRead(byte[] buffer) {
        if (buffer == null) {
            return -175;
        }

        int bytesWritten = ConUSB.write(buffer);

        if (bytesWritten > 0) {
            return bytesWritten;
        } else if (bytesWritten < 0) {
            return -175;
        } else {
            return -176;
        }
    }

    /**
     * Always reports 0, whatever ConUSB.disconnect does.
     */
    private int usbDisconnect() {
        ConUSB.disconnect();

        return 0;
    }

    static int getNetworkSlot() {
        return networkSlot;
    }

    public static int getSerialSlot() {
        return serialSlot;
    }

    static int getServiceSlot() {
        return serviceSlot;
    }

    static int getBluetoothSlot() {
        return bluetoothSlot;
    }

    static String getConnectionAddress() {
        return connectionAddress;
    }

    static int getConnectionPort() {
        return connectionPort;
    }

    public static byte[] getReadBuffer() {
        return readBuffer;
    }

    public static int getConnectionType() {
        return connectionType;
    }

    public static int getCoupledConnectionType() {
        return coupledConnectionType;
    }

    static int getExternalConnectionType() {
        return externalConnectionType;
    }

    /**
     * Treats a null address as "" and compares address and port with the stored endpoint. On a
     * match it sets result to 1 and returns false; on any difference it returns true and leaves
     * result unset.
     */
    private boolean isOtherConnection(String address, int port, Quantity result) {
        boolean isDifferentConnection;

        if (address == null) {
            address = "";
        }

        isDifferentConnection = !address.equals(getConnectionAddress()) || (port != getConnectionPort());

        if (!isDifferentConnection) {
            Log.d("Conexao", "isOtherConnection/conexaoIgual/conexaoOk");

            result.setAmount(1);

            return false;
        }

        Log.d("Conexao", "isOtherConnection/conexaoDiferente");

        return true;
    }

    public static boolean isCoupledType(int type) {
        return coupledTypes.contains(type);
    }

    /**
     * Returns true when the active type is already a coupled one. Otherwise it returns false,
     * after setting result to 1 if a coupled type is recorded, which lets checkConnection make
     * that type active.
     */
    private boolean isCoupledTypeConnected(Quantity result) {
        String msgPrefix = "isTipoAcopladaConectada";

        if (isCoupledType(getConnectionType())) {
            Log.d("Conexao", msgPrefix + "/mesmaConexao");

            return true;
        }

        if (getCoupledConnectionType() != 0) {
            Log.d("Conexao", msgPrefix + "/conexaoIgual");

            result.setAmount(1);
        }

        Log.d("Conexao", msgPrefix + "/conexaoOk");

        return false;
    }

    public static boolean isExternalType(int type) {
        return externalTypes.contains(type);
    }

    /**
     * Returns true when an external link is already active or a different external type is
     * recorded. With the same type recorded, the endpoint check depends on that type: 1 compares
     * the address with port 0, 2 compares "" with port 0, 4 compares the host with port 0, and 3
     * and 10 compare host and port. With nothing recorded it returns false and leaves result
     * unset.
     */
    private boolean isExternalTypeConnected(int type, String address, String host, int port, Quantity result) {
        String msgPrefix = "isTipoExternaConectada";

        if (isExternalType(getConnectionType())) {
            Log.d("Conexao", msgPrefix + "/mesmaConexao");

            return true;
        }

        if (getExternalConnectionType() != 0 && getExternalConnectionType() != type) {
            Log.d("Conexao", msgPrefix + "/conexaoDiferente");

            return true;
        }

        switch (getExternalConnectionType()) {
            case 1:
                return isOtherConnection(address, 0, result);
            case 2:
                return isOtherConnection("", 0, result);
            case 4:
                return isOtherConnection(host, 0, result);
            case 3:
            case 10:
                return isOtherConnection(host, port, result);
            default:
                Log.d("Conexao", msgPrefix + "/conexaoOk");

                return false;
        }
    }

    public final int openConnection(Context context, int type, String address, String host, int port) {
        // The refusal comes before any state is read or logged, so an unauthorized type 10 request
        // changes nothing.
        if (type == 10 && !AuthorizationChecker.isAuthorized()) {
            Log.d("Conexao", "Abertura de serviço não autorizada");

            return -404;
        }

        Log.d("Conexao", String.format("t: %d; ta: %d; te: %d", getConnectionType(), getCoupledConnectionType(), getExternalConnectionType()));
        Log.d("Conexao", String.format("[%s] ; [%d]", getConnectionAddress(), getConnectionPort()));
        Log.d("Conexao", String.format("[%d] ; [%s] ; [%s] ; [%d]", type, address, host, port));

        Quantity result = new Quantity();

        // A result of -6, 0 or -2 from checkConnection ends the call here without touching any
        // driver.
        if (checkConnection(type, address, host, port, result)) {
            Log.d("Conexao", String.format("result: %d", result.getAmount()));


            return result.getAmount();
        }

        if (isCoupledType(type)) {
                    String device = DeviceDetector.getDeviceName();
                    Log.d("Conexao", String.format("Dispositivo detectado: %s", device));
            int method = MethodProvider.getMethod();
                    Log.d("Conexao", String.format("Método utilizado: %d", method));

            // Method 1 passes the caller's context straight to the driver; a device name matching
            // no case falls through to -5 below.
            if(method == 1) {
                switch (device) {
                    case "MiniPDV M10":
                    case "MiniPDV M8": {
                        // Only these devices need the context cast to Activity in method 1. The
                        // others take it as a plain Context.
                        return connectionState.open((Activity) context);
                    }

                    case "Swift 1": {
                        return deviceHelper.open(context, "usb");
                    }

                    case "EP5855": {
                        return SerialDriver.open(context);
                    }
                    case "M2-Pro":
                    case "M2-203": {
                        return deviceHelper.open(context, "spi");
                    }

                    case "D4-503":
                    case "D4-504":
                    case "I22T01" : return deviceHelper.open(context, "usb");
                }
            } else if(method == 2) {
                Activity activity;

                // fails when no Context/Activity was given, or a Context that is not an Activity
                try {
                    activity = (Activity) context;
                    activity.getApplicationContext();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("Conexao", "Context/Activity não foi definido");

                    return -408;
                }

                // In method 2 every driver except the MiniPDV ones receives the application
                // context rather than the activity.
                switch (device) {
                    case "MiniPDV M10":
                    case "MiniPDV M8": {
                        return connectionState.open(activity);
                    }

                    case "Swift 1": {
                        return deviceHelper.open(activity.getApplicationContext(), "usb");
                    }

                    case "EP5855": {
                        return SerialDriver.open(activity.getApplicationContext());
                    }
                    case "M2-Pro":
                    case "M2-203": {
                        return deviceHelper.open(activity.getApplicationContext(), "spi");
                    }

                    case "D4-503":
                    case "D4-504":
                    case "I22T01" : return deviceHelper.open(activity.getApplicationContext(), "usb");
                }
            } else {
                // Any method other than 1 or 2 gets the same -408 as a missing activity.
                Log.d("Conexao", "Context/Activity não foi definido");

                return -408;
            }

            // Reached when the device name matched none of the cases.
            return -5;
        } else {
            // Only types 1, 2, 3, 4 and 10 reach this point, because checkConnection already
            // answered -2 for types in neither list.
            switch (type) {
                case 1:
                    return usbConnect(address);
                case 2:
                    return EthernetDriver.open(address, host, port);
                case 4:
                    return NetworkDriver.open(host);
                case 3:
                    return BluetoothDriver.open(host, port);
                case 10:
                    return ServiceDriver.open(host, port);
                default:
                    return -2;
            }
        }
    }

    /**
     * Dispatches on the active type rather than on anything in the argument; 0 gives -4, a code
     * without a case gives -2, and type 1 goes through usbRead.
     */
    public final int readData(byte[] buffer) {
        switch (getConnectionType()) {
            case 1:
                return usbRead(buffer);
            case 2:
                return EthernetDriver.read(buffer);
            case 4:
                return NetworkDriver.read(buffer);
            case 3:
                return BluetoothDriver.read(buffer);
            case 10:
                return ServiceDriver.read(buffer);
            case 0:
                return -4;
            case 5:
                return SerialDriver.read(buffer);
            case 6:
                return connectionState.read(buffer);
            case 7:
                return deviceHelper.read(buffer);
            default:
                return -2;
        }
    }

    /**
     * Refuses with -405 when the recorded external link is type 10 and authorization is missing,
     * and returns -4 when no link is active. Otherwise it closes the recorded external driver,
     * getting -2 when none is recorded, then closes the serial driver if coupled type 5 is
     * recorded, and finally clears state.
     */
    public final int closeConnection() {
        int result;

        // Captured before the reset below clears connectionType, so an active coupled link reports
        // 0 even when the external switch produced -2.
        boolean isActiveTypeCoupled = isCoupledType(getConnectionType());

        if (getExternalConnectionType() == 10 && !AuthorizationChecker.isAuthorized()) {
            Log.d("Conexao", "Fechamento de serviço não autorizado");

            return -405;
        }

        Log.d("Conexao", String.format("t: %d; ta: %d; te: %d", getConnectionType(), getCoupledConnectionType(), getExternalConnectionType()));
        Log.d("Conexao", String.format("[%s] ; [%d]", getConnectionAddress(), getConnectionPort()));

        if (getConnectionType() == 0) {
            return -4;
        }

        switch (getExternalConnectionType()) {
            case 1:
                result = usbDisconnect();
                break;
            case 2:
                result = EthernetDriver.close();
                break;
            case 4:
                result = NetworkDriver.close();
                break;
            case 3:
                result = BluetoothDriver.close();
                break;
            case 10:
                result = ServiceDriver.close();
                break;
            default:
                result = -2;
        }

        // Closing coupled type 5 replaces any external result and clears the flag, so the caller
        // sees SerialDriver.close's own result.
        if(getCoupledConnectionType() == 5){
            result = SerialDriver.close();
            setCoupledConnectionType(0);
            isActiveTypeCoupled = false;
        }

        // With mustReset false the active type always becomes 0, while a recorded coupled type
        // other than 5 stays recorded.
        resetConnection(false);

        Log.d("Conexao", String.format("result: %d", result));

        return isActiveTypeCoupled ? 0 : result;
    }

    /**
     * Dispatches on the active type like readData; buffer is passed on only for type 5, 0 gives -4
     * and codes without a case give -2.
     */
    public final int sendData(byte[] buffer) {
        switch (getConnectionType()) {
            case 1:
                return usbSend();
            case 2:
                return EthernetDriver.send();
            case 4:
                return NetworkDriver.send();
            case 3:
                return BluetoothDriver.send();
            case 10:
                return ServiceDriver.send();
            case 0:
                return -4;
            case 5:
                return SerialDriver.send(buffer);

            default:
                return -2;
        }
    }

    public DeviceHelper getDeviceHelper(){
        return deviceHelper;
    }

    public ConnectionHelper getConnectionState(){
        return connectionState;
    }
}
