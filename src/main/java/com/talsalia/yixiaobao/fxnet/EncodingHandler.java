/*
 * Renders text as a square QR code bitmap with ZXing. QRCodeWriter produces a module matrix, and
 * each point of it is copied into an ARGB pixel array: opaque black where the module is set,
 * opaque white elsewhere. The array is then written into a new bitmap; an encoding failure
 * surfaces as WriterException.
 */
package com.talsalia.yixiaobao.fxnet;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class EncodingHandler {

    /** A black-on-white QR code of content, widthAndHeight pixels square. */
    public static Bitmap createQRCode(String content, int widthAndHeight) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // Encodes the content as UTF-8 bytes, so text outside ASCII, such as Chinese, survives.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
        // The bitmap takes the matrix's own width and height rather than the requested size.
        int w = matrix.getWidth(), h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major index: with w 200, the point x 5, y 2 lands at 2*200+5 = 405.
                pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
