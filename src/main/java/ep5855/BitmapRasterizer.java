package ep5855;

import android.graphics.Bitmap;
import android.graphics.Color;

class BitmapRasterizer {
    /**
     * Rasterize bitmap to bytes for a 384-dot wide line. Pixels beyond the line width are dropped.
     * @param bmp the bitmap to rasterize
     * @param bitMarginLeft left margin in dots
     * @param bitMarginTop top margin in dot rows
     * @return byte array containing the rasterized bitmap
     */
    public static byte[] toRasterBytes(Bitmap bmp, int bitMarginLeft, int bitMarginTop) {
        // 48 bytes per 384-dot row, rows for the bitmap plus the top margin, and 8 header bytes.
        // Height 100 with no margin gives 4808 bytes. Margin rows stay all zero.
        byte[] src = new byte[384 / 8 * (bmp.getHeight()+bitMarginTop) + 8];
        int x, y;
        int colorR, colorG, colorB;
        int colorA = 255;
        int index = 8;

        for (y = 0; y < bmp.getHeight(); y++) {
            for (x = 0; x < bmp.getWidth(); x++) {
                // Pixels past the line end are dropped; the rest of that row is skipped.
                if( (x + bitMarginLeft) >= 384) {
                    break;
                }

                int color = bmp.getPixel(x, y);
                colorA = Color.alpha(color);
                colorR = Color.red(color);
                colorG = Color.green(color);
                colorB = Color.blue(color);
                // A pixel is printed only when it is more than half opaque and at least one
                // channel is below 128.
                if (colorA > 128) {
                    if (colorR < 128 || colorG < 128 || colorB < 128) {
                        // One bit per dot, most significant first. Dot 10 in row 0 lands in byte 8
                        // + 1 with mask 0x80 >> 2 = 0x20.
                        index =  8 + (y+bitMarginTop) * 384 / 8 + (x + bitMarginLeft)/8;
                        int offset = (x + bitMarginLeft) - ((x + bitMarginLeft) / 8) * 8;
                        src[index] |= (0x80 >> offset);
                    }
                }
            }
        }

        // Raster image header: width in bytes, then height in rows as low and high byte
        int value = (src.length - 8) / (384 / 8);
        src[0] = 0x1D;
        src[1] = 0x76;
        src[2] = 0x30;
        src[3] = 0x00;
        // 0x30 is 48, the 384/8 bytes per row, with src[5] as its high byte.
        src[4] = 0x30;
        src[5] = 0x00;
        src[6] = (byte)(value & 0xFF);
        src[7] = (byte)((value >> 8) & 0xFF);

        return src;
    }

}
