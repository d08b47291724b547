package com.obnedor.vortexcrm.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class FileCompressing {
    // Longest side of the decoded image, in pixels
    private static final int MAX_SIZE = 1280;
    Context context;

    public FileCompressing(Context context) {
        this.context = context;
    }

    // Decodes the image file scaled down by powers of two; null when the file is no image
    public Bitmap compressImage(String imagePath, String user, String atmId) {
        if (!new File(imagePath).isFile())
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE)
            sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(imagePath, options);
    }
}
