/*
 * Drives a USB printer through Android's UsbManager: it picks a matching attached device, obtains
 * permission, claims its printer interface and bulk endpoints, then writes print data and reads
 * status replies. A broadcast receiver and a Handler tie this to hot-plug and permission events:
 * an attach schedules initPrinter, a granted permission connects directly, and a detach of the
 * selected device calls close. setConnected owns a single background ReadThread that polls the IN
 * endpoint, updates printerState and completes queued TransCallbacks. Writes and readData take
 * turns through the busy flag guarded by this object's monitor, while the reader thread polls
 * without it.
 */
package usb.printer;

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
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import pa.StatusCommandBuilder;
import ra.StatusChecker;
import ra.StatusCheckerFactory;
import ua.FileLog;
import settings.PrintSettings;
import va.TransCallback;
import ya.ByteUtil;
import ya.DeviceInfo;
import ya.HexUtil;

/**
 * USB打印机操作类
 */
public class UsbPrinter extends BasePrinter {

    public PrinterHandler handler;
    /**
     * When false, write logs a hex dump of every buffer; setting it true suppresses that dump, and
     * being volatile a change from any thread is seen by the next write.
     */
    public static volatile boolean debugMode = false;

    /*************USB连接需要用到的变量*************************/
    public UsbDevice selectedDevice = null;
    public Context context;
    public UsbManager usbManager;// 获取USB设备
    public UsbDeviceConnection connection;
    public UsbInterface printerInterface;
    public UsbEndpoint endpointIn;
    public UsbEndpoint endpointOut;
    public IntentFilter filter;
    /**
     * Changed only through setConnected, which also starts or drops the reader; ReadThread and
     * readBytes stop reading as soon as it is false.
     */
    public boolean connected;
    public StatusChecker statusChecker;//检查USB打印机状态
    /**
     * The current reader; a ReadThread keeps looping only while it is still the object stored
     * here.
     */
    public ReadThread readThread;

    /**
     * 打印机的状态，默认为-1为没有状态。
     * 0 在线,
     * 8 无纸
     * 22 缺纸
     */
    public int printerState = -1;


    /**
     * Pending callbacks in the order they were added; ReadThread completes the oldest one per
     * matching reply and removes it.
     */
    public List<TransCallback> transCallbacks;
    /**
     * Guarded by this object's monitor through acquireBusy and releaseBusy; true while a write or
     * a readData transfer is in progress.
     */
    public boolean busy;//读写互斥标记

    /**
     * USB 权限及热插拔广播
     */
    public final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Log.d("UsbPrinter", "mUsbReceiver action= " + action);

            // This broadcast comes from the PendingIntent built in requestPermission, whose intent
            // carries this action and the app's package.
            if ("com.android.usb.USB_PERMISSION".equals(action)) {
                // This lock is the receiver object itself, not the UsbPrinter, so it does not
                // exclude writers holding the printer's monitor.
                synchronized (this) {
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    boolean hasPermission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    Log.d("UsbPrinter", "onReceive: usbDevice = " + (usbDevice == null ? "is null" : (usbDevice.getProductId() + " -- " + usbDevice.getVendorId()))
                            + ", hasPermission= " + hasPermission);

                    if (hasPermission && usbDevice != null) {
                        //设置选择的connectDevice
                        selectedDevice = usbDevice;//每次权限请求完成后，需要将请求的权限值赋予给成员变量usbDevice
                        // Permission has just been granted, so requestPermission finds it held and
                        // does not ask again; the checker, connection and status request then
                        // follow in that order, because the request needs the endpoints that
                        // connectPrinter opens.
                        if (requestPermission(selectedDevice)) {
                            setStatusChecker(UsbPrinter.this, new StatusCheckerFactory().create(selectedDevice.getProductId(), selectedDevice.getVendorId()));//需要检查打印机状态，请使用此行代码
                            connectPrinter();//执行连接打印机方法
                            sendStatusRequest();
                        }
                    } else {//没有获取到权限
                        Log.d(getClass().getName(), "permission denied for accessory ");
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                // Removing any pending message before posting collapses a burst of attach events
                // into a single initPrinter, run one second after the last of them.
                UsbPrinter.this.getHandler().removeMessages(102);//防止重复处理
                UsbPrinter.this.getHandler().sendEmptyMessageDelayed(102, 1000);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // Only the selected printer's detach closes the connection.
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // Detaching any other USB device leaves the current connection open.
                if (usbDevice != null && usbDevice.equals(selectedDevice)) {
                    UsbPrinter.this.close();
                }
            }
        }
    };

    public PrinterHandler getHandler() {
        return handler;
    }

    /**
     * Gets the UsbManager, builds the handler and registers the receiver; a registration failure
     * is only printed, and then hot-plug and permission broadcasts never reach this instance.
     */
    public UsbPrinter(Context context) {
        this.context = context;

        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        // Each UsbPrinter creates its own handler, so its messages act on this instance. It is
        // built with the no-argument Handler constructor, so this constructor must run on a thread
        // that has a Looper.
        handler = new PrinterHandler(context);

        /*注册USB权限及热插拔广播*/
        try {
            filter = new IntentFilter();
            filter.addAction("com.android.usb.USB_PERMISSION");//USB 权限广播
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            // The receiver is registered on the application context, so it outlives the passed
            // context. Each new instance registers its own receiver, not exported from API 33.
            context.getApplicationContext().registerReceiver(usbReceiver, filter,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Context.RECEIVER_NOT_EXPORTED : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        /*创建TransCallback 列表*/
        transCallbacks = Collections.synchronizedList(new ArrayList<TransCallback>() {
        });
    }

    /**
     * 查找已连接的USB打印设备
     */

    private void findPrinterDevice() {
        // Keeps the first device in the manager's list that matches one of the vendor and product
        // ID pairs below; HashMap order is not defined, so with several matching printers attached
        // which one is chosen is not fixed. If none matches, selectedDevice keeps its earlier
        // value.
        final HashMap<String, UsbDevice> deviceCollect = usbManager.getDeviceList();
        if (!deviceCollect.isEmpty()) {//通过 Usb管理器获取 Usb 设备集（按 ProductID 和 VendorID过滤
            Iterator<UsbDevice> iterator = deviceCollect.values().iterator();
            UsbDevice device;
            //循环匹配相对应的 打印设备
            while (iterator.hasNext()) {
                device = iterator.next();
                // && binds tighter than ||, so each vendor and product test is checked as a pair
                // even where the pair has no parentheses of its own.
                if (((device.getVendorId() == 0x0519) && (device.getProductId() == 0x2013))
                        ||
                        (device.getVendorId() == 0x0519) && (device.getProductId() == 0x2015)
                        ||
                        (device.getVendorId() == 0x0483) && (device.getProductId() == 0x7540)
                        ||
                        (device.getVendorId() == 0x28E9) && (device.getProductId() == 0x028D)//海外定制机型
                        ||
                        (device.getVendorId() == 0x38E9) && (device.getProductId() == 0x128d)
                ) {
                    selectedDevice = device;//如果是需要找的 usb 设备则赋值给 selectDevice

                    Log.d("UsbPrinter", "selectedDevice " + selectedDevice.getProductId() + ", vid=" + selectedDevice.getVendorId());

                    break;
                }
            }
        } else {
            Log.i("UsbPrinter", "  deviceCollect is empty " + deviceCollect.isEmpty());
        }
    }

    /**
     * 链接打印 USB 打印机
     */
    private void connectPrinter() {
        // Expects selectedDevice to be set and permitted; without a device or with no interfaces
        // it returns before touching any field.
        if (selectedDevice == null) {//没有找到连接的 Printer
            Log.e("UsbPrinter", "selectedDevice is null");
            return;
        } else {
            int count = selectedDevice.getInterfaceCount();
            if (count == 0) {
                Log.e("UsbPrinter", "Cannot find printer");
                return;
            }
        }
        printerInterface = null;

        UsbDeviceConnection connection = null;

        //循环遍历 setting ，找到 printerInterface
        for (int index = 0; index < selectedDevice.getInterfaceCount(); index++) {
            printerInterface = selectedDevice.getInterface(index);
            if (printerInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                break;
            }
        }

        // printerInterface is non-null whenever the device has an interface, because when none
        // reports the printer class the loop leaves the last one selected.
        if (printerInterface != null) {//找到相应的printerInterface
            connection = usbManager.openDevice(selectedDevice);//连接到设备
            // The field is set even when claiming the interface then fails, so isOpen can report
            // true for a connection whose interface was not claimed.
            this.connection = connection;
            if (connection != null && connection.claimInterface(printerInterface, true)) {//如果请求成功则说明连接成功
                // Bulk endpoints are sorted by direction: any bulk endpoint that is not OUT
                // becomes endpointIn, and with several of one kind the last wins. Endpoints from
                // an earlier connection are cleared only by close, not here.
                for (int index = 0; index < printerInterface.getEndpointCount(); index++) {
                    UsbEndpoint point = printerInterface.getEndpoint(index);
                    if (point.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        if (point.getDirection() == UsbConstants.USB_DIR_OUT) {
                            this.endpointOut = point;
                        } else {
                            this.endpointIn = point;
                        }
                    }
                }
            }

        }

        Log.d("UsbPrinter", "connectUsbPrinter: connection= " + (connection != null) + "\n endPointIn= " + (endpointIn != null)
                + "\n endPointOut= " + (endpointOut != null));

        // Only the IN endpoint is required to mark the printer connected and start the reader;
        // writeToPort separately requires the OUT endpoint too.
        if (connection != null && this.endpointIn != null) {//可进行数据的写入
            //传递连接成功
            this.setConnected(true);
        }
    }

    //打印机常规操作

    /**
     * 关闭USB 链接
     */
    public void close() {
        // The interface is released before the connection is closed, and the reader thread notices
        // the cleared flag on its next loop check.
        Log.d("UsbPrinter", "closeNative: ");
        // The interface is released only when both it and the connection are set; the endpoints
        // and the connected flag are then cleared, which stops the reader.
        if (printerInterface != null && connection != null) {
            connection.releaseInterface(printerInterface);
            connection.close();
            printerInterface = null;
            connection = null;
            endpointIn = null;
            endpointOut = null;
            setConnected(false);
        }
        // selectedDevice is cleared even when nothing was open, so a later connect needs
        // findPrinterDevice or a permission broadcast to select a device again.
        if (null != selectedDevice) {
            selectedDevice = null;
        }
    }

    //////////////连接的状态变化


    /**
     * 设置连接打印机
     *
     * @param connected 是否已连接
     */
    public void setConnected(boolean connected) {
        // The old reader is always dropped first, so calling this with true while already
        // connected replaces the reader instead of adding a second one; the old thread ends
        // because readThread no longer refers to it.
        this.connected = connected;//记录连接状态，并重建读取线程

        if (readThread != null) {
            readThread.interrupt();
            readThread = null;
        }

        if (connected && readThread == null) {
            readThread = new ReadThread();
            readThread.start();
        }
    }

    /******数据通信**************/

    /**
     * 记录并向USB打印机写入数据
     *
     * @param b    数据
     * @param size 写入长度
     */
    public void write(byte[] b, int size) {
        // The dump is logged in pieces of 1024 characters. The result of writeToPort is discarded,
        // so callers of write cannot see a failed transfer.
        if (!debugMode) {
            HexUtil.logInChunks(ByteUtil.bytesToHexString(b), 1024);
        }
        Log.d("UsbPrinter", "writePort > 0 写入USB 口 的字节数 size===> " + size);
        writeToPort(b, size);
    }

    /**
     * 向USB打印机写入数据
     *
     * @param b    数据
     * @param size 写入长度
     * @return 写入的字节数，失败返回-1
     */
    public int writeToPort(byte[] b, int size) {
        // With logMode 1 each buffer is also appended as hex to a per-date file in FileLog's
        // directory, before and whether or not the transfer succeeds.
        if (PrintSettings.logMode == 1) {
            FileLog.append(FileLog.logDir,
                    "USB" + "_" + "print_" + DeviceInfo.getDate() + ".txt",
                    DeviceInfo.getTime() + "--->: " + ByteUtil.bytesToHex(b) + "\n");
        }
        Log.d("UsbPrinter", "writePort > connection == null || endPointIn == null || endPointOut == null===> \n " +
                (connection == null) + (endpointIn == null) + (endpointOut == null) + "    " + Build.MODEL);
        if (connection != null && endpointIn != null && endpointOut != null) {

            // The emptiness test uses the array length, not size; a non-empty array with size 0
            // passes and the writers then send nothing and return 0.
            if (b.length <= 0) {
                Log.d("UsbPrinter", "writeBuffer: " + -1);
                return -1;
            }

            Log.d("UsbPrinter", "writeBuffer: Build.MODEL= " + Build.MODEL);
            // One specific device model uses the 6 KB chunked writer with a 3000 ms timeout per
            // transfer; every other model uses the 4 KB direct writer.
            if (Build.MODEL.equals("D3-510")) {
                return writeChunked(b, size, 3000);
            } else {
                return writeDirect(b, size);
            }
        }
        return -1;
    }

    /**
     * 按4096字节分段写入数据
     *
     * @param b    数据
     * @param size 写入长度
     * @return 写入的字节数，失败返回-1
     */
    public int writeDirect(byte[] b, int size) {
        // Holds the busy flag for the whole buffer so readData and other writers wait, and every
        // return path releases it. Example: size 10000 is sent as 4096, 4096 and 1808 bytes, each
        // transfer with a 120-second timeout; a partial transfer advances index only by the count
        // actually sent, and the next chunk starts from there.
        acquireBusy();
        Log.d("UsbPrinter", "writeUsbPort: transPrint= " + PrintSettings.transPrint + ", commitTransPrint= " + PrintSettings.commitTransPrint);
        int index = 0;
        try {
            byte[] data = new byte[1024 * 4];

            for (index = 0; index < size; ) {
                int writeLength = (index + data.length) > size ? (size - index) : data.length;
                System.arraycopy(b, index, data, 0, writeLength);
                int actual_length = connection.bulkTransfer(endpointOut, data, writeLength, 120000);
                Log.d("UsbPrinter", "writeUsbPort > actual_length===> " + actual_length);
                if (actual_length < 0) {
                    releaseBusy();
                    return -1;//发送失败
                } else {
                    index += actual_length;
                }
            }
        } catch (Exception ex) {
            // An exception ends the loop, and the count sent before it is returned rather than -1.
            ex.printStackTrace();
        }
        releaseBusy();
        return index;
    }

    /**
     * 将数据分包进行发送。
     *
     * @param b       数据
     * @param size    写入长度
     * @param timeOut 单次传输超时时间
     * @return 写入的字节数，失败返回-1
     */
    public int writeChunked(byte[] b, int size, int timeOut) {
        // totalWrittenSize stays 0, so each segment starts at index and covers up to 6144 of the
        // remaining bytes. Example: size 10000 is sent as 6144 and then 3856 bytes.
        acquireBusy();
        byte[] data = null;
        int totalWrittenSize = 0;
        int index = 0;
        int failedTime = 0;//连续传输失败的累计计数，成功后清零

        while (index < size) {
            int currentWrittenSize = 0;
            int segmentSize = size - index - totalWrittenSize;
            // The 6144-byte array is allocated once and reused; a shorter segment gets an exactly
            // sized array because the transfer length is data.length.
            if (segmentSize < 1024 * 6) {
                data = new byte[segmentSize];
            } else {
                segmentSize = 1024 * 6;
                if (data == null) {
                    data = new byte[segmentSize];
                }
            }

            System.arraycopy(b, index + totalWrittenSize, data, 0, segmentSize);
            currentWrittenSize = connection.bulkTransfer(endpointOut, data, data.length, timeOut);
            Log.d("UsbPrinter", "write size" + currentWrittenSize + "   " + new Object[0]);

            // Each failure sleeps 100 ms but adds 1000 to failedTime, so with timeOut 3000 the
            // third consecutive failure returns -1; a success resets the count, and a failed
            // segment is retried from the same index.
            if (currentWrittenSize == -1) {
                Log.d("UsbPrinter", "传输失败   " + new Object[0]);
                try {
                    Thread.sleep(100);
                    failedTime += 1000;
                    if (failedTime >= timeOut) {
                        releaseBusy();
                        return -1;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                index += currentWrittenSize;
                failedTime = 0;
            }
        }
        // Only logs whether every byte went out; index is returned either way.
        if (index == size - totalWrittenSize)
            Log.d("UsbPrinter", "已经全部传输完成 " + index + "   " + new Object[0]);
        else
            Log.d("UsbPrinter", "usb 数据传输缺失 已经传输" + index + " 传输总数" + (size - totalWrittenSize) + "   " + new Object[0]);
        releaseBusy();
        return index;
    }

    /**
     * Holds this object's monitor across the whole write so two callers of this method cannot
     * interleave; acquireBusy re-enters the same monitor, and its wait releases it while another
     * transfer holds busy.
     */
    public int writeSynchronized(byte[] b, int size) {
        synchronized (this) {
            if (connection == null) {
                return -1;
            }
            int code = writeToPort(b, size);
            if (code < 0) {
                return -1;
            } else {
                return code;
            }
        }
    }

    /**
     * Waits on this object's monitor until busy clears, then takes it; an interrupt or spurious
     * wakeup just loops and checks the flag again.
     */
    public synchronized void acquireBusy() {
        while (busy) {
            try {
                wait();
            } catch (Exception e) {
            }
        }
        busy = true;
    }

    /**
     * notifyAll wakes every waiter, and each one rechecks busy, so only one proceeds at a time.
     */
    public synchronized void releaseBusy() {
        busy = false;
        notifyAll();
    }

    /**
     * 读取并丢弃USB输入端点中残留的数据
     */
    public void drainInput() {
        // Reads 20-byte blocks with a 1 ms timeout and stops at the first read that returns fewer
        // than 20 bytes, including a timeout; everything read is discarded.
        if (!isOpen()) {
            return;
        }
        byte[] data = new byte[20];
        while (connection.bulkTransfer(endpointIn, data, data.length, 1) == data.length) ;
    }


    /**
     * 从USB端口 获取 数据
     *
     * @param data    接收缓冲区
     * @param size    读取长度
     * @param timeOut 超时时间
     * @return 读取的字节数，失败返回-1
     */
    public int readData(byte[] data, int size, int timeOut) {
        // Reads into data from offset 0 under the busy flag, so it cannot overlap a write; it
        // returns bulkTransfer's count, negative on failure, or -1 when there is no IN endpoint.
        int readSize = 0;
        if (endpointIn == null) {
            return -1;
        }
        acquireBusy();
        readSize = connection.bulkTransfer(endpointIn, data, 0, size, timeOut);
        if (readSize == size) {
            Log.i("UsbPrinter", "usb 读取成功 大小为" + readSize + "   " + new Object[0]);
        }
        releaseBusy();
        return readSize;
    }

    /**
     * 读取端口数据
     *
     * @param b 接收缓冲区
     * @return 读取的字节数，未连接返回-1
     */
    public int readBytes(byte[] b) {
        // Unlike readData it does not take the busy flag, so ReadThread polls while writes are in
        // progress; the 500 ms timeout bounds how long one poll blocks.
        int num = -1;
        // close() may run on another thread, so the connection and endpoint are read once.
        UsbDeviceConnection connection = this.connection;
        UsbEndpoint endpointIn = this.endpointIn;
        if (connected && connection != null && endpointIn != null) {//可以读取数据
            num = connection.bulkTransfer(endpointIn, b, b.length,
                    500);//从IN地址读取数据
        }
        return num;
    }

    /**
     * Callbacks are completed first in, first out by ReadThread, one per matching reply.
     */
    public void addTransCallback(TransCallback transCallback) {
        this.transCallbacks.add(transCallback);
        Log.d("UsbPrinter", "setTransCallback: " + transCallbacks.size());
    }


    /**
     * Polls the printer until disconnected or replaced and decodes each reply from the start of a
     * single reused 1024-byte buffer.
     */
    public class ReadThread extends Thread {

        public byte[] buffer = new byte[1024];
        public long errorCount = 0;

        public ReadThread() {
        }

        @Override
        public void run() {
            super.run();
            Log.d("UsbPrinter", "run: ReadThread isConnected " + isConnected(UsbPrinter.this));
            // The thread runs until connected becomes false or setConnected drops it for a new
            // reader. readBytes returns -1 immediately once connected is false.
            while (isConnected(UsbPrinter.this) && readThread == this) {
                try {
                    // 读取本身不抛出 IOException，异常处理分支保留
                    if (false) {
                        throw new IOException();
                    }
                    int num = readBytes(buffer);
                    // A read that returns 0 or a negative value, such as a 500 ms timeout, just
                    // starts the next pass.
                    if (num > 0) {
                        Log.d("UsbPrinter", "run: ReadThread = " + Arrays.toString(buffer));

                        // A reply starting with these two bytes answers a pending TransCallback
                        // with its third byte; every other reply is read as printer status.
                        if (buffer[0] == 0x1d && buffer[1] == 0x72) {
                            if (getTransCallbacks(UsbPrinter.this) != null) {
                                Log.d("UsbPrinter", "Trans Callback.size= " + getTransCallbacks(UsbPrinter.this).size());
                                if (getTransCallbacks(UsbPrinter.this).size() > 0) {
                                    // Only the oldest callback is completed and removed; with an
                                    // empty list the reply is dropped.
                                    TransCallback callback = (TransCallback) getTransCallbacks(UsbPrinter.this).get(0);
                                    Log.d("UsbPrinter", "Trans Callback= " + (callback != null));
                                    if (callback != null) {
                                        callback.onTransResult(buffer[2]);
                                        getTransCallbacks(UsbPrinter.this).remove(callback);
                                    }
                                }
                            }
                        } else {
                            // Any first byte not listed here leaves printerState unchanged.
                            if (buffer[0] == 0x12) {
                                printerState = 0; //prt normal
                            } else if (buffer[0] == 0x16) {
                                printerState = 22; //缺纸
                            } else if (buffer[0] == 0x56) {
                                printerState = 22; //缺纸
                            } else if (buffer[0] == 0x72) {
                                printerState = 8; //无纸
                            }

                            // A reply starting with 0x10 has its status taken from the second
                            // byte.
                            if (buffer[0] == 0x10) {
                                // When transPrint is on and the second byte reports the normal
                                // state, this reader thread sleeps one second and then calls
                                // printTrans(null, true), so no replies are read until that
                                // returns.
                                if (PrintSettings.transPrint && buffer[1] == 0x12) {
                                    SystemClock.sleep(1000);
                                    PrintSettings.getInstance(getContext(UsbPrinter.this)).printTrans(null, true);
                                }
                                if (buffer[1] == 0x12) {
                                    printerState = 0; //prt normal
                                } else if (buffer[1] == 0x16) {
                                    printerState = 22; //缺纸
                                }
                            }
                        }

                    }
                    // errorCount is reset after every pass, so only consecutive IOExceptions
                    // count; the first two pause 100 ms, and the third calls setConnected(false)
                    // and breaks out of the loop.
                    errorCount = 0;
                } catch (IOException e) {
                    Log.e("UsbPrinter", "read data error, IOException " + e.getMessage());
                    errorCount++;

                    if (errorCount < 3) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        setConnected(false);
                        break;
                    }
                }
            }
            Log.e("UsbPrinter", "Connection was lost, stop ReadThread!");
        }
    }

//////////////USB外界请求调用的方法

    public boolean isOpen() {
        // Reports only that a connection was opened; it does not check endpoints or the connected
        // flag.
        return connection != null;
    }

    /**
     * 获取打印机状态
     *
     * @return 打印机状态，未获取到返回-1
     */
    public int getStatus() {
        // Delegates to the checker chosen from the device's vendor and product IDs, or returns -1
        // when none has been set; models whose name starts with a given prefix wait 200 ms before
        // the check.
        int status = -1;
        Log.d("UsbPrinter", "获取打印状态    usbPrinter    (stater != null)  " + (statusChecker != null));
        if (statusChecker != null) {//获取USB打印机状态
            if (DeviceInfo.getModel().startsWith("S1")) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            status = statusChecker.checkStatus(this);
            Log.d("UsbPrinter", "usbPrinter" + status + ", Model= " + DeviceInfo.getModel());
        }
        return status;
    }

    /**
     * Returns the last state stored by ReadThread or setState, or -1 if none has been stored yet.
     */
    public int getPrinterState() {
        return printerState;
    }

    @SuppressLint("NewApi")
    public void initPrinter() {
        // close runs first so a stale connection and selected device are dropped before the
        // search.
        close();//关闭之前调用进行USB连接的关闭
        findPrinterDevice();

        Log.d("UsbPrinter", "initPrinter selectedDevice is " + (selectedDevice == null ? "null" : (selectedDevice.getProductId() + "--" + selectedDevice.getVendorId())));
        // If permission is missing, requestPermission starts the system request and returns false;
        // the permission broadcast then connects the device, so this method itself connects only
        // devices already permitted.
        if (selectedDevice != null && requestPermission(selectedDevice)) {
            statusChecker = new StatusCheckerFactory().create(selectedDevice.getProductId(), selectedDevice.getVendorId());//需要检查打印机状态，请使用此行代码
            connectPrinter();//需要获取usbSelect Device是有权限可以使用
        }
    }

    /**
     * 请求USB权限
     *
     * @param device USB设备
     * @return 是否已拥有权限
     */
    @SuppressLint("ObsoleteSdkInt")
    public boolean requestPermission(UsbDevice device) {
        // Returns whether permission is held at this moment; when it was missing the request is
        // asynchronous, so this returns false and the answer arrives later as the permission
        // broadcast.
        PendingIntent intent;
        Log.d("UsbPrinter", "requestPermission: devices is null " + (device == null));
        if (device == null) {
            return false;
        }
        Log.d("UsbPrinter", "requestPermission: " + usbManager.hasPermission(device) + ", PID= " + device.getProductId() + ", vid= " + device.getVendorId());
        if (!usbManager.hasPermission(device)) {//USB是否拥有操作权限
            // From API 31 every PendingIntent must declare its mutability. It is mutable so the
            // system can add the device and permission extras; its intent names this app's package,
            // as a mutable PendingIntent's must.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {//Android 12 及以上需指定 PendingIntent 可变性
                // Request code 0 with FLAG_UPDATE_CURRENT makes repeated requests reuse one
                // PendingIntent rather than creating several.
                intent = PendingIntent.getBroadcast(context, 0, new Intent("com.android.usb.USB_PERMISSION").setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                intent = PendingIntent.getBroadcast(context, 0, new Intent("com.android.usb.USB_PERMISSION").setPackage(context.getPackageName()), 0);
            }

            usbManager.requestPermission(device, intent);
        }
        return usbManager.hasPermission(device);

    }


    /**
     * Builds a command enabling automatic two-byte status reporting and sends it through
     * writeToPort, skipping write's hex dump; ReadThread decodes the replies. Nothing is sent when
     * the port is not open, since writeToPort then returns -1.
     */
    private void sendStatusRequest() {
        Log.d("UsbPrinter", "setStatusAutoTwoByte: ");
        StatusCommandBuilder sb = new StatusCommandBuilder();
        sb.reset();
        sb.setAutoStatus(true);
        sb.setTwoByteStatus(true);
        byte[] data = sb.build();

        writeToPort(data, data.length);
    }

    /**
     * These static accessors read or set instance fields for inner classes and other callers
     * without any checks.
     */
    public static Context getContext(UsbPrinter usbPrinter) {
        return usbPrinter.context;
    }

    public class PrinterHandler extends Handler {

        public PrinterHandler(Context context) {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Log.d("UsbPrinter", "handleMessage: what= " + msg.what);
            // Both handled messages end by sending the status request; any other message returns
            // before it.
            switch (msg.what) {
                case 102://USB设备插入后延时初始化
                    initPrinter();
                    break;
                // Expects selectedDevice to be set and already permitted, because it recreates the
                // checker and connects without searching or asking for permission.
                case 101: {
                    setStatusChecker(UsbPrinter.this, new StatusCheckerFactory().create(selectedDevice.getProductId(), selectedDevice.getVendorId()));//需要检查打印机状态，请使用此行代码
                    connectPrinter();//执行连接打印机方法
                    break;
                }
                default:
                    return;
            }
            sendStatusRequest();
        }
    }

    public static boolean isConnected(UsbPrinter usbPrinter) {
        return usbPrinter.connected;
    }

    public static List getTransCallbacks(UsbPrinter usbPrinter) {
        return usbPrinter.transCallbacks;
    }

    /**
     * Each setter returns the value it stored.
     */
    public static int setState(UsbPrinter usbPrinter, int printerState) {
        usbPrinter.printerState = printerState;
        return printerState;
    }

    public static UsbDevice getSelectedDevice(UsbPrinter usbPrinter) {
        return usbPrinter.selectedDevice;
    }

    public static UsbDevice setSelectedDevice(UsbPrinter usbPrinter, UsbDevice selectedDevice) {
        usbPrinter.selectedDevice = selectedDevice;
        return selectedDevice;
    }

    public static StatusChecker setStatusChecker(UsbPrinter usbPrinter, StatusChecker statusChecker) {
        usbPrinter.statusChecker = statusChecker;
        return statusChecker;
    }
}
