/*
 * Builds a Bitmap marker icon. setStyle picks the tint colour and setMarkerStyle loads the
 * background drawable; both are optional and keep their values across calls, so they must run
 * before makeIcon to take effect. makeIcon sizes the bitmap from the background, draws the tinted
 * background or a filled circle, then the centred white bold label. getAnchorU and getAnchorV give
 * the fractional point of the bitmap placed on the map coordinate.
 */
package markers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Draws a numbered map marker: the marker drawable tinted by style, with the label centred on it.
 */
public class MarkerIconBuilder {
    private final Context context;
    private int color = Color.DKGRAY;
    private Drawable background;

    public MarkerIconBuilder(Context context) {
        this.context = context;
    }

    /** 3 is red (drop-off), 4 is blue (pick-up); any other style is grey. */
    public void setStyle(int style) {
        color = style == 3 ? Color.rgb(0xD3, 0x2F, 0x2F) : style == 4 ? Color.rgb(0x19, 0x76, 0xD2) : Color.DKGRAY;
    }

    public void setMarkerStyle(int drawableRes) {
        background = ContextCompat.getDrawable(context, drawableRes);
    }

    public Bitmap makeIcon(String label) {
        float density = context.getResources().getDisplayMetrics().density;
        // Fallback size used when there is no background or it reports no intrinsic size: 40 dp,
        // e.g. 80 px at density 2.
        int size = (int) (40 * density);
        int width = background != null && background.getIntrinsicWidth() > 0 ? background.getIntrinsicWidth() : size;
        int height = background != null && background.getIntrinsicHeight() > 0 ? background.getIntrinsicHeight() : size;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (background != null) {
            // mutate() stops the tint from spreading to other drawables that share this resource's
            // state. The mutated drawable replaces the field, so later calls reuse it.
            background = background.mutate();
            // SRC_ATOP paints the colour only over the drawable's non-transparent pixels, keeping
            // its shape.
            background.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        } else {
            paint.setColor(color);
            // Without a background, a circle filling the shorter side is drawn in the style
            // colour.
            canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        }
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * density);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative and descent positive, so subtracting half their sum lowers the
        // baseline enough to centre the glyphs. For example, ascent -13 and descent 3 put the
        // baseline at height/2 + 5.
        canvas.drawText(label, width / 2f, height / 2f - (paint.ascent() + paint.descent()) / 2f, paint);
        return bitmap;
    }

    /** The marker's point is its bottom centre. */
    public float getAnchorU() {
        return 0.5f;
    }

    public float getAnchorV() {
        return 1f;
    }
}
