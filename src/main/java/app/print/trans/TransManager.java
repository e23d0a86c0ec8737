/*
 * Queues print transactions and sends them to the printer one at a time, each as a single byte
 * buffer. handleTrans wraps the beans waiting in pendingQueue, preceded by an init command, into a
 * PrinterBase appended to the shared transList, then calls sendTransData2Printer. That method
 * turns the head transaction's beans into bytes, scaling and positioning bitmaps, writes the
 * buffer over SPI or USB, and registers a result callback. On 0x30 the callback removes the head
 * and sends the next transaction; on any other result it puts a saved copy back at the head and
 * submits a PrintTask.
 */
package app.print.trans;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Vector;

import bean.PrintBean;
import bean.PrinterBase;

import callback.PrintCallback;

import com.imin.print.manager.TaskManager;

import device.DeviceFlags;

import image.BitmapUtils;

import settings.PrintSettings;
import va.TransCallback;

import spi.SpiPrinter;

import task.PrintTask;

public class TransManager {
    public static TransManager instance;
    /**
     * Static, yet assigned in the constructor, so constructing another TransManager replaces the
     * list that every instance shares.
     */
    public static List<PrinterBase> transList;
    /**
     * Beans collected until the next handleTrans, which moves all of them into a new transaction
     * and then clears this queue.
     */
    public Queue<PrintBean> pendingQueue;
    /**
     * Copy of the head transaction's beans, built in sendTransData2Printer and handed to
     * pendingTrans.
     */
    public Queue<PrintBean> printQueue;
    public String tag = "TransManager";
    /**
     * Head transaction last turned into bytes; the result callback reads this field when the reply
     * arrives, so it is not captured at send time.
     */
    public PrinterBase currentTrans;
    /**
     * Holds the callback and bean references of currentTrans, copied before that queue is drained,
     * so that a failed send can be put back at the head of transList.
     */
    public PrinterBase pendingTrans;
    /**
     * Set by handleTrans and forced to true by the first 0x30 result; while it is false, that 0x30
     * is not passed to the callback.
     */
    public boolean flag;
    /**
     * Bytes of one transaction; the buffer starts with capacity 4096, grows by 1024 and is cleared
     * after each send.
     */
    public Vector<Byte> commandBuffer = null;

    public TransManager() {
        transList = new ArrayList();
        pendingQueue = new LinkedList();
        commandBuffer = new Vector(4096, 1024);
    }

    /**
     * Creates the instance lazily inside a class-level lock; every later call returns the same
     * object.
     */
    public static TransManager getInstance() {
        synchronized(TransManager.class) {
            if (instance == null) {
                instance = new TransManager();
            }
        }

        return instance;
    }

    /**
     * Inserts at index 0, so a re-added transaction is sent before those appended by handleTrans;
     * a null or already listed item is ignored.
     */
    private void addCacheTrans(PrinterBase trans) {
        Log.d(this.tag, "addCacheTrans: mTransList  obj is not null " + (trans != null) + " ,has obj = " + transList.contains(trans));
        if (trans != null && !transList.contains(trans)) {
            transList.add(0, trans);
        }

    }

    /**
     * Any negative position gives null, and a position past the end throws from List.get.
     */
    private PrinterBase getTransAt(int position) {
        return position > -1 ? transList.get(position) : null;
    }

    private void removeTrans(PrinterBase trans) {
        Log.d(this.tag, "removeTrans: " + transList.contains(trans));
        if (transList.contains(trans)) {
            transList.remove(trans);
        }

    }

    /**
     * A null array is only logged and adds nothing; this is what happens to the null position
     * command on Bluetooth.
     */
    private void addBytesToCommand(byte[] array) {
        if (array == null) {
            Log.d(this.tag, "addArrayToCommand: array is null");
        } else {
            for(int i = 0; i < array.length; ++i) {
                this.commandBuffer.add(array[i]);
            }

        }
    }

    private int getTransCount() {
        return transList.size();
    }

    private boolean isTransListEmpty() {
        return transList.isEmpty();
    }

    private PrintBean createInitCommand() {
        PrintBean printBean = new PrintBean();
        printBean.setData(new byte[]{29, 0, 33});
        printBean.setAlign(-1);
        printBean.setBitmap(null);
        return printBean;
    }

    /**
     * Each call sends at most the head of transList. The head's beans are drained from its own
     * queue into commandBuffer, so after a send only pendingTrans still references them. A head
     * with no beans is removed and nothing is sent.
     */
    private void sendTransData2Printer() {
        // A head that is still currentTrans was sent and awaits its status reply; the reply's
        // callback moves on.
        if (!this.isTransListEmpty() && this.getTransAt(0) != this.currentTrans) {
            Log.d(this.tag, "sendTransData2Printer ======事务队列长度=== " + this.getTransCount());
            this.currentTrans = this.getTransAt(0);
            // A fresh object on every send, so a failed result re-queues a different object, and
            // the head != currentTrans test then lets it be sent again.
            this.pendingTrans = new PrinterBase();
            if (this.currentTrans != null && this.currentTrans.getPrintBeans() != null && this.currentTrans.getPrintBeans().size() > 0) {
                this.pendingTrans.setCallback(this.currentTrans.getCallback());
                // Copied before the drain loop below empties the original queue.
                this.printQueue = new LinkedList();
                Iterator iterator = this.currentTrans.getPrintBeans().iterator();

                while(iterator.hasNext()) {
                    PrintBean current = (PrintBean)iterator.next();
                    this.printQueue.offer(current);
                }

                if (this.printQueue.size() > 0) {
                    this.pendingTrans.setPrintBeans(this.printQueue);
                }

                Log.d(this.tag, "sendTransData2Printer: getPrintBeans size" + this.currentTrans.getPrintBeans().size());

                // Peek, append, then remove drains the queue one bean at a time until peek returns
                // null.
                while(true) {
                    PrintBean current = this.currentTrans.getPrintBeans().peek();
                    if (current == null) {
                        break;
                    }

                    // Any other type contributes its data bytes unchanged.
                    if (current.getType() != 26 && current.getType() != 39) {
                        byte[] data = current.getData();

                        for(int x = 0; x < data.length; ++x) {
                            this.commandBuffer.add(data[x]);
                        }
                    } else {
                        // type 26 carries a single bitmap, type 39 a list of bitmaps
                        List bitmaps;
                        if (current.getType() == 26) {
                            bitmaps = Collections.singletonList(current.getBitmap());
                        } else {
                            bitmaps = current.getBitmaps();
                        }

                        int align = current.getAlign();

                        for(int x = 0; x < bitmaps.size(); ++x) {
                            Bitmap bitmap = (Bitmap)bitmaps.get(x);
                            int width = bitmap.getWidth();
                            int paperWidth = PrintSettings.getPaperWidth();
                            // Rounds the paper width down to a multiple of 8 and scales height
                            // to keep the ratio: paper 384, image 600x300 gives 384x192.
                            int scaledWidth = paperWidth / 8 * 8;
                            int scaledHeight = bitmap.getHeight() * scaledWidth / bitmap.getWidth();
                            // images wider than the paper are scaled to a multiple of 8 dots
                            if (width > paperWidth) {
                                bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                            }

                            byte[] position;
                            // Align 1 centres the bitmap and align 2 right-aligns it, using the
                            // dots left beside it: paper 384 and a 200-wide bitmap give offsets 92
                            // and 184. Align 0, -1 and any other value start at 0.
                            if (align != 0 && align != -1) {
                                if (1 == align) {
                                    position = this.getPositionCommand((PrintSettings.getPaperWidth() - bitmap.getWidth()) / 2);
                                } else if (2 == align) {
                                    position = this.getPositionCommand(PrintSettings.getPaperWidth() - bitmap.getWidth());
                                } else {
                                    position = this.getPositionCommand(0);
                                }
                            } else {
                                position = this.getPositionCommand(0);
                            }

                            // Every bitmap is preceded by its own position command.
                            this.addBytesToCommand(position);
                            this.addBytesToCommand(BitmapUtils.toRasterData(BitmapUtils.toPixels(bitmap), bitmap.getWidth(), bitmap.getHeight()));
                        }
                    }

                    this.currentTrans.getPrintBeans().remove(current);
                }

                // The same three bytes close every transaction's buffer, after all of its beans.
                byte[] cmd = new byte[]{29, 114, 1};

                for(int index = 0; index < 3; ++index) {
                    this.commandBuffer.add(cmd[index]);
                }

                byte[] allCommands = this.toByteArray(this.commandBuffer);
                Log.d(this.tag, "sendTransData2Printer: tranCommands= " + this.commandBuffer.size() + ", connectType= " + PrintSettings.connectType + ", allCommands= " + allCommands.length);
                // Only SPI and USB write the buffer; for other connection types it is built and
                // then emptied by the clear below.
                if (PrintSettings.connectType == PrintSettings.ConnectType.SPI.getValue()) {
                    SpiPrinter.getInstance().send(allCommands);
                } else if (PrintSettings.connectType != PrintSettings.ConnectType.BLUETOOTH.getValue() && PrintSettings.connectType == PrintSettings.ConnectType.USB.getValue()) {
                    PrintSettings.getUsbPrinter().write(allCommands, allCommands.length);
                }

                // Cleared after writing so that the next transaction starts from an empty buffer.
                this.commandBuffer.clear();
                Log.d(this.tag, "sendTransData2Printer: tranCommands size= " + this.commandBuffer.size());
                // Registers a new listener on the printer for the current printerType on every
                // send; its result drives the next step.
                PrintSettings.getPrinter(PrintSettings.printerType).addTransCallback(new TransCallback() {
                    @Override
                    public void onTransResult(int result) {
                        Log.d(TransManager.this.tag, "sendTransData2Printer callback: result= " + result + ", flag= " + TransManager.this.flag + ", status= " + SpiPrinter.getStatus());
                        PrintCallback printTransCallback = getCurrentTrans(TransManager.this).getCallback();
                        // A 0x30 is reported only when flag is already true. The first 0x30 seen
                        // with flag false is silent and sets flag, so later ones are reported
                        // until handleTrans sets flag again.
                        if (result == 0x30) {
                            if (printTransCallback != null && TransManager.this.flag) {
                                printTransCallback.onResult(0x30);
                            }

                            if (!TransManager.this.flag) {
                                TransManager.this.flag = true;
                            }

                            // The saved copy's callback and beans are dropped because the
                            // transaction went through; the head is then removed and the next one
                            // is sent.
                            if (TransManager.this.pendingTrans != null) {
                                TransManager.this.pendingTrans.setCallback(null);
                                TransManager.this.pendingTrans.setPrintBeans(null);
                            }

                            TransManager.this.removeTrans(getCurrentTrans(TransManager.this));
                            TransManager.this.sendTransData2Printer();
                        } else {
                            // Any other result reports -1, swaps the head for the saved copy at
                            // index 0 and submits a PrintTask to the TaskManager.
                            if (printTransCallback != null) {
                                printTransCallback.onResult(-1);
                            }

                            TransManager.this.removeTrans(getCurrentTrans(TransManager.this));
                            TransManager.this.addCacheTrans(TransManager.this.pendingTrans);
                            if (TransManager.this.pendingTrans != null && TransManager.this.pendingTrans.getPrintBeans() != null) {
                                Log.d(TransManager.this.tag, "callback: " + TransManager.this.pendingTrans.getPrintBeans().size());
                            }

                            TaskManager.getInstance().submit(new PrintTask() {});
                        }

                    }
                });
                return;
            }

            // A head with no beans is dropped, and the next transaction is not started here but on
            // a later call.
            this.removeTrans(this.currentTrans);
        } else {
            Log.d(this.tag, "sendTransData2Printer else 事务队列长度===" + this.getTransCount());
        }

    }

    /**
     * Static accessors and wrappers over one manager's fields and private methods; setFlag returns
     * the value it stored.
     */
    public static boolean isFlag(TransManager manager) {
        return manager.flag;
    }

    public static boolean setFlag(TransManager manager, boolean flag) {
        manager.flag = flag;
        return flag;
    }

    public static String getTag(TransManager manager) {
        return manager.tag;
    }

    public static PrinterBase getCurrentTrans(TransManager manager) {
        return manager.currentTrans;
    }

    public static PrinterBase getPendingTrans(TransManager manager) {
        return manager.pendingTrans;
    }

    public static void removeTransStatic(TransManager manager, PrinterBase trans) {
        manager.removeTrans(trans);
    }

    public static void addCacheTransStatic(TransManager manager, PrinterBase trans) {
        manager.addCacheTrans(trans);
    }

    public static void sendTransDataStatic(TransManager manager) {
        manager.sendTransData2Printer();
    }

    private void startTransThread() {
        Log.d(this.tag, "startTransThread: ");
        this.sendTransData2Printer();
    }

    /**
     * Turns everything in pendingQueue into one transaction appended at the tail of transList,
     * then tries to send. With an empty pendingQueue nothing is queued, but a send of a head that
     * is already queued is still attempted.
     */
    public void handleTrans(PrintCallback callback, boolean flag) {
        Log.d(this.tag, "handleTrans: " + this.pendingQueue.size());
        this.flag = flag;
        Queue<PrintBean> printQueue = new LinkedList();
        PrintBean begin;
        // The init command is added only when there is something to print, so an empty call adds
        // no transaction.
        if (this.pendingQueue.size() > 0) {
            begin = this.createInitCommand();
            printQueue.offer(begin);
        }

        Iterator iterator = this.pendingQueue.iterator();

        while(iterator.hasNext()) {
            PrintBean bean = (PrintBean)iterator.next();
            printQueue.offer(bean);
        }

        if (printQueue.size() > 0) {
            PrinterBase printTrans = new PrinterBase();
            printTrans.setPrintBeans(printQueue);
            printTrans.setCallback(callback);
            transList.add(printTrans);
            // Cleared only after the beans have been copied into the transaction's own queue.
            this.pendingQueue.clear();
        }

        this.startTransThread();
    }

    /**
     * Unboxes each Byte; null or empty input gives a zero-length array.
     */
    private byte[] toByteArray(Vector<Byte> bytes) {
        if (bytes != null && bytes.size() >= 1) {
            byte[] buffer = new byte[bytes.size()];

            for(int i = 0; i < bytes.size(); ++i) {
                buffer[i] = bytes.get(i);
            }

            return buffer;
        } else {
            return new byte[0];
        }
    }

    /**
     * Splits position into a low and a high byte, e.g. 300 gives low 44 and high 1; a position
     * below 0 or above 65535 makes checkByteRange throw. Returns null for Bluetooth, for USB
     * unless the printer is open and DeviceFlags.enabled, and for any other connect type.
     */
    public byte[] getPositionCommand(int position) {
        byte[] command = null;
        // the position is sent as a low and a high byte
        int highByte = position >> 8;
        int lowByte = position & 255;
        this.checkByteRange(highByte);
        this.checkByteRange(lowByte);
        if (PrintSettings.ConnectType.USB.getValue() == PrintSettings.connectType && PrintSettings.getUsbPrinter() != null && PrintSettings.getUsbPrinter().isOpen() && DeviceFlags.enabled) {
            command = this.toBytes(29, 76, lowByte, highByte);
        } else if (PrintSettings.ConnectType.SERIAL.getValue() == PrintSettings.connectType) {
            command = this.toBytes(29, 76, lowByte, highByte);
        } else if (PrintSettings.ConnectType.BLUETOOTH.getValue() == PrintSettings.connectType) {
            PrintSettings.checkBluetooth();
        } else if (PrintSettings.ConnectType.SPI.getValue() == PrintSettings.connectType) {
            command = this.toBytes(29, 76, lowByte, highByte);
        }

        return command;
    }

    /**
     * Keeps only the low 8 bits of each int; getPositionCommand range-checks its values
     * beforehand.
     */
    private byte[] toBytes(int... bytes) {
        byte[] res = new byte[bytes.length];

        for(int i = 0; i < bytes.length; ++i) {
            res[i] = (byte)bytes[i];
        }

        return res;
    }

    private void checkByteRange(int value) {
        if (value < 0 || value > 255) {
            throw new IllegalArgumentException("Parameter invalid " + value);
        }
    }
}
