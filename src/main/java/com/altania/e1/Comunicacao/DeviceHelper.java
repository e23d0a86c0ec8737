/*
 * Fetches a PrintSettings instance as coupled connection type 7, picks its transport from a text
 * argument, and writes bytes to it through sendRawData. open also stores a static callback that,
 * when run, waits one second, fetches the instance again and resets it to the USB transport.
 * getCallback hands that callback out only while ConnectionStatus.isConnected() is true, and null
 * otherwise.
 */
package com.altania.e1.Comunicacao;

import android.content.Context;

import settings.PrintSettings;
import app.printer.ConnectionStatus;

public final class DeviceHelper {

    private PrintSettings device = null;

    @Deprecated
    private static Callback callback = null;

    /**
     * Trims and lower-cases the text, so " USB " becomes "usb". Any other value than usb or
     * bluetooth becomes spi, and a null text throws NullPointerException.
     */
    private String normalizeTransport(String text) {

        String transport = text.trim().toLowerCase();

        if (!transport.equals("usb") && !transport.equals("bluetooth"))
            transport = "spi";

        return transport;
    }

    @Deprecated
    public static Callback getCallback() {
        return ConnectionStatus.isConnected() ? DeviceHelper.callback : null;
    }

    @Deprecated
    private static void setCallback(final Callback value) {
        callback = value;
    }

    private void setDevice(PrintSettings value) {
        device = value;
    }

    /**
     * The checks run in order: a device already held gives -6, another coupled type set gives
     * -172, and a null context or a null instance gives -173. Once past those checks it returns 0.
     */
    int open(final Context context, String text) {

        if (getDevice() != null)
            return -6;

        if (ConnectionManager.getCoupledConnectionType() != 0)
            return -172;

        if (context == null)
            return -173;

        setDevice(PrintSettings.getInstance(context));

        if (getDevice() == null)
            return -173;

        String transport = normalizeTransport(text);

        // Only usb resets the settings first; bluetooth and spi both select the SPI transport.
        if (transport.equals("usb")) {
            getDevice().reset();
            getDevice().setTransport(PrintSettings.ConnectType.USB);
        } else if (transport.equals("bluetooth")) {
            getDevice().setTransport(PrintSettings.ConnectType.SPI);
        } else {
            getDevice().setTransport(PrintSettings.ConnectType.SPI);
        }

        ConnectionManager.setCoupledConnectionType(7);
        ConnectionManager.setConnectionType(ConnectionManager.getCoupledConnectionType());

        setCallback(new Callback() {
            @Override
            public void execute() {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ignore) {
                    ;
                }

                setDevice(PrintSettings.getInstance(context));
                getDevice().reset();
                getDevice().setTransport(PrintSettings.ConnectType.USB);
            }
        });

        return 0;
    }

    int read(byte[] data) {

        // Se não tiver bytes, passa valor de errro
        int length = (data == null) ? -1 : data.length;

        if (getDevice() == null)
            return -4;

        if (data == null)
            return -175;

        getDevice().sendRawData(data);
        // The result is the array's length rather than anything reported by sendRawData, and an
        // empty array gives -176.
        return (length > 0) ? length : -176;
    }


    @Deprecated
    @FunctionalInterface
    public interface Callback {
        void execute();
    }

    public PrintSettings getDevice() {
        return device;
    }
}
