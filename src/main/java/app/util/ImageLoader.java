/*
 * Turns an image source string into a Bitmap, either synchronously through toBitmap or in the
 * background for an ImageView. The single-thread executor runs loads one after another in the
 * order they were called. The main-looper Handler hands each result back to the UI thread, where
 * the view is updated.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image given as an http(s) URL or as base64 data. ImageView loads run in the
 * background and set the bitmap on the main thread; a source that is no image leaves the view as
 * it is.
 */
public class ImageLoader {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void load(final ImageView view, final String source) {
        executor.execute(() -> {
            final Bitmap bitmap = toBitmap(source);
            if (bitmap != null) mainHandler.post(() -> view.setImageBitmap(bitmap));
        });
    }

    public static void load(Fragment fragment, ImageView view, String url) { load(view, url); }

    /** Decodes the source synchronously; null when it yields no image. */
    public static Bitmap toBitmap(String source) {
        if (source == null || source.isEmpty()) return null;
        try {
            // Only these two prefixes count as a URL, and any other text is decoded as base64, so
            // a file path or another scheme ends as null.
            if (source.startsWith("http://") || source.startsWith("https://")) {
                // The network read runs on the calling thread, so code on the main thread should
                // use load rather than calling toBitmap directly.
                try (InputStream in = new URL(source).openStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            }
            byte[] data = Base64.decode(source, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            return null;
        }
    }
}
