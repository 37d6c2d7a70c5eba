/*
 * Turns content Uris into decoded bitmaps through the context's ContentResolver, keeping only the
 * ones that decode.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BitmapUtils {
    /** Decodes each picked image; those that cannot be read or decoded are left out. */
    public static List<Bitmap> loadBitmaps(Context context, List<Uri> uris) {
        List<Bitmap> bitmaps = new ArrayList<>();
        for (Uri uri : uris) {
            // try-with-resources closes each stream, and a Uri that cannot be opened throws here
            // and is caught below.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) bitmaps.add(bitmap);
            } catch (Exception ignored) {
            }
        }
        // Results keep the order of uris but leave out failures, so index i need not match
        // uris.get(i).
        return bitmaps;
    }
}
