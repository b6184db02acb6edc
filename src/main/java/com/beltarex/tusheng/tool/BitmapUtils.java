/*
 * Shrinks an image file by decoding it at a power-of-two sample size, so that neither side exceeds
 * MAX_SIZE, then re-encodes it as JPEG into a temp file. It returns the new file's path, or the
 * input path when decoding or writing fails.
 */
package com.beltarex.tusheng.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩
 */
public class BitmapUtils {

    /**
     * Longest side allowed after sampling, in pixels.
     */
    private static final int MAX_SIZE = 1280;

    /**
     * 压缩图片，返回缓存目录中压缩后JPEG文件的路径
     */
    public String compressImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Doubles until both sides fit. For 4000x3000: 4000/2=2000 is still over 1280, 4000/4=1000
        // fits, so sampleSize is 4 and the decode is about 1000x750.
        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_SIZE || options.outHeight / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A missing or undecodable file returns the original path. A failed bounds decode leaves
        // outWidth and outHeight at -1, so the loop above stopped at 1.
        if (bitmap == null) {
            return path;
        }
        FileOutputStream out = null;
        try {
            // java.io.tmpdir 即应用的缓存目录
            File file = File.createTempFile("compress", ".jpg");
            out = new FileOutputStream(file);
            // JPEG at quality 80 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        } finally {
            // Runs on every outcome of the try, after compress has finished with the bitmap.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
