package com.talsalia.yixiaobao.fxnet;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class Util {

    /** True for null, "" or "null" (a value the server did not set). */
    public static boolean isNull(String s) {
        return s == null || s.trim().length() == 0 || "null".equals(s);
    }

    /** Saves bmp as a JPEG under external storage data/; returns its path, or null on failure. */
    public static String saveTempBitmap(Bitmap bmp, String fileName) {
        try {
            File dir = new File(Environment.getExternalStorageDirectory(), "data");
            dir.mkdirs();
            File file = new File(dir, fileName);
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether a file extension (with its dot) names a picture. */
    public static boolean isPic(String extension) {
        String e = extension == null ? "" : extension.toLowerCase();
        return e.equals(".jpg") || e.equals(".jpeg") || e.equals(".png") || e.equals(".bmp") || e.equals(".gif");
    }
}
