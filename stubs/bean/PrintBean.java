/* Stand-in for the iMin printer SDK's print item: raw bytes, or one bitmap (type 26) or several (type 39). */
package bean;

import android.graphics.Bitmap;

import java.util.List;

public class PrintBean {
    private byte[] data;
    private Bitmap bitmap;
    private List<Bitmap> bitmaps;
    private int align;
    private int type;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public List<Bitmap> getBitmaps() {
        return bitmaps;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
