/*
 * Stand-in for the iMin printer SDK's bitmap helpers: pixels of a bitmap, and their GS v 0 raster
 * command (a dot is printed where the pixel is more than half opaque and a channel is below 128).
 */
package image;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapUtils {

    public static int[] toPixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    public static byte[] toRasterData(int[] pixels, int width, int height) {
        int rowBytes = (width + 7) / 8;
        byte[] data = new byte[8 + rowBytes * height];
        data[0] = 0x1D;
        data[1] = 0x76;
        data[2] = 0x30;
        data[3] = 0x00;
        data[4] = (byte) (rowBytes & 0xFF);
        data[5] = (byte) ((rowBytes >> 8) & 0xFF);
        data[6] = (byte) (height & 0xFF);
        data[7] = (byte) ((height >> 8) & 0xFF);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int color = pixels[y * width + x];
                if (Color.alpha(color) > 128
                        && (Color.red(color) < 128 || Color.green(color) < 128 || Color.blue(color) < 128)) {
                    data[8 + y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
