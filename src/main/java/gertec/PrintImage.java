/*
 * Holds a bitmap for printing with the width and height given at construction. Alignment stays
 * LEFT and bounds stay an empty rectangle, since nothing in the class changes them.
 */
package gertec;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class PrintImage {
    private Alignment alignment = Alignment.LEFT;
    private Bitmap bitmap = null;
    private Rect bounds = new Rect(0, 0, 0, 0);
    private int height = 0;
    private int width = 0;

    public PrintImage(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    public Alignment getAlignment() {
        return this.alignment;
    }

    public int getHeight() {
        return this.height;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public Rect getBounds() {
        // Returns the held Rect itself, so a caller that changes it changes this image's bounds.
        return this.bounds;
    }

    public int getWidth() {
        return this.width;
    }
}
