/*
 * Declares static native calls into a printer library that is loaded when the class initialises;
 * all calls except close are synchronized on the class, so they run one at a time.
 */
package com.meltatia.jniinterface;

import loader.NativeLoader;

public class PrinterInterface {
    public static synchronized native int begin();

    /**
     * close is the only call not synchronized, so it can run while another native call holds the
     * class lock.
     */
    public static native int close();

    public static synchronized native int end();

    public static synchronized native boolean isOpened();

    public static synchronized native int open();

    public static synchronized native int queryStatus();

    public static synchronized native int queryVoltage(int[] vol, int[] bat);

    public static synchronized native int read(byte[] cmd, int cmdLen, int timeout);

    public static synchronized native int write(byte[] data, int length);

    static {
        NativeLoader.loadLibrary("jni_meltatia_printer");
    }

    public static synchronized native int write(byte[] cmd, int cmdLen, int timeout);
}
