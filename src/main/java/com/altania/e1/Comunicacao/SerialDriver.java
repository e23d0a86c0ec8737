/*
 * Drives a printer obtained from DeviceManager as coupled connection type 5. open fetches and
 * opens the printer into the current slot, read writes bytes through Printer.write, send pulls a
 * reply through Printer.read into setReadBuffer, and close ends the slot. Every method returns a
 * negative code instead of throwing. read, send and close return -4 until open has filled the
 * slot.
 */
package com.altania.e1.Comunicacao;

import android.content.Context;

import ep5855.Printer;
import ep5855.PrinterException;
import terminal.DeviceManager;

/**
 * Printer-service transport with a 1000-slot table indexed by getSerialSlot(). Each disconnect
 * advances the index.
 */
public final class SerialDriver extends ConnectionManager {

    private static Printer[] printers = new Printer[1000];

    /**
     * The checks run in order: -171 when the index is exhausted, -6 when the slot is occupied,
     * -172 when another coupled connection is set. It returns -173 when open throws
     * PrinterException, and 0 otherwise.
     */
    static int open(final Context context) {

        // LIMITE ATINGIDO
        if (getSerialSlot() >= 1000)
            return -171;

        if (getPrinter(getSerialSlot()) != null)
            return -6;

        // Outro tipo de conexao aberta
        if (getCoupledConnectionType() != 0)
            return -172;

        // The service object is cast to Printer, so a service of another type throws
        // ClassCastException here.
        setPrinter(getSerialSlot(), (Printer) DeviceManager.getInstance(context)
                .getService("meltatia.device.printer"));

        try {
            getPrinter(getSerialSlot()).open(0);
        } catch (PrinterException ie) {
            ie.printStackTrace();

            // After a failed open the printer is closed, and the slot is cleared whether or not
            // that close succeeds.
            try {
                getPrinter(getSerialSlot()).close();
            } catch (PrinterException pe) {
                pe.printStackTrace();
            }
            setPrinter(getSerialSlot(), null);

            return -173;
        }

        // Conectou normalmente
        setCoupledConnectionType(5);
        setConnectionType(getCoupledConnectionType());
        return 0;
    }

    /**
     * Returns the count reported by Printer.write. It returns -176 when that count is zero or less
     * and -175 when write throws.
     */
    static int read(byte[] data) {

        if (getPrinter(getSerialSlot()) == null)
            return -4;

        int bytesWritten;

        try {
            bytesWritten = getPrinter(getSerialSlot()).write(data);
        } catch (PrinterException pe) {
            pe.printStackTrace();
            return -175;
        }

        return (bytesWritten > 0) ? bytesWritten : -176;
    }

    /**
     * Passes data to Printer.read along with the other arguments shown and stores a non-empty
     * result with setReadBuffer. A null result and an empty result both give -81, and a
     * PrinterException gives -177.
     */
    static int send(byte[] data) {

        if (getPrinter(getSerialSlot()) == null)
            return -4;

        byte[] result;

        try {
            result = getPrinter(getSerialSlot()).read(data, 1024, 1500);
        } catch (PrinterException pe) {
            pe.printStackTrace();
            return -177;
        }

        if (result == null)
            return -81;

        if (result.length == 0)
            return -81;

        setReadBuffer(result);
        return 0;
    }

    /**
     * Closes the printer and advances the index even when close throws; the slot is cleared only
     * in that case.
     */
    static int close() {

        if (getPrinter(getSerialSlot()) == null)
            return -4;

        try {
            getPrinter(getSerialSlot()).close();
        } catch (PrinterException pe) {
            pe.printStackTrace();
            setPrinter(getSerialSlot(), null);
        }

        setSerialSlot(getSerialSlot() + 1);
        return 0;
    }

    /**
     * index must be below 1000. getSerialSlot() stays in range only while connect's -171 check
     * holds.
     */
    public static Printer getPrinter(int index) {
        return printers[index];
    }

    private static void setPrinter(int index, Printer service) {
        printers[index] = service;
    }
}
