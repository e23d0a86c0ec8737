/*
 * Base for the receipt drawers. It holds the paper width, the margin, three paints that differ
 * only in text alignment, and a vertical cursor that subclasses read and advance as they draw
 * rows. The constructor derives the width and margin from tamanhoBobina. Style changes go to all
 * three paints together, and toBase64 turns the finished bitmap into the string the subclasses
 * return.
 */
package app.receipt;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Base64;

import com.facebook.react.bridge.ReadableMap;

import java.io.ByteArrayOutputStream;

public class ReceiptRenderer {

    /**
     * Static, so each constructor call sets it for every renderer instance: tamanhoBobina 1 gives
     * 580 px and any other value gives 435 px.
     */
    protected static int paperWidth = 580;
    // 5 % of this instance's paper width: 29 px on the wide paper, 21 on the narrow one
    protected final int margin;
    protected final Paint centerPaint;
    protected final Paint leftPaint;
    protected final Paint rightPaint;
    /**
     * Baseline y of the next row. It starts at 50 and changes only through setCursorY.
     */
    protected int cursorY;

    public ReceiptRenderer(ReadableMap receiptData) {
        cursorY = 50;

        centerPaint = new Paint();
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        leftPaint = new Paint();
        leftPaint.setStyle(Paint.Style.FILL);
        leftPaint.setTextAlign(Paint.Align.LEFT);
        rightPaint = new Paint();
        rightPaint.setStyle(Paint.Style.FILL);
        rightPaint.setTextAlign(Paint.Align.RIGHT);

        paperWidth = receiptData.getInt("tamanhoBobina") == 1 ? 580 : 435;
        margin = (int) (paperWidth * .05);
    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect, and Base64.DEFAULT output
     * contains line breaks. Any exception is printed and yields an empty string.
     */
    protected String toBase64(Bitmap image) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 100, baos);
            return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        } catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    public int getCursorY(){
        return cursorY;
    }
    /**
     * These style setters apply to all three paints, so switching alignment never changes weight
     * or size.
     */
    protected void setBold(boolean flag){
        centerPaint.setFakeBoldText(flag);
        rightPaint.setFakeBoldText(flag);
        leftPaint.setFakeBoldText(flag);
    }
    protected void setTextSize(int fontSize){
        centerPaint.setTextSize(fontSize);
        rightPaint.setTextSize(fontSize);
        leftPaint.setTextSize(fontSize);
    }
    public void setCursorY(int offset){
        cursorY = offset;
    }
}
