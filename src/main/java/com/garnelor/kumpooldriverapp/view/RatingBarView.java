/*
 * Horizontal row of star images that shows an integer rating and lets the user set it by tapping.
 * The constructor reads the star size, star count, empty and filled drawables and padding from
 * attributes, then adds one ImageView per star, so a child's index is its star position. Tapping a
 * star sets the rating to that position and repaints the stars through setStar, but only while the
 * clickable flag is set.
 */
package com.garnelor.kumpooldriverapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.driver.ui.AttrIds;

public class RatingBarView extends LinearLayout {

    private int starCount;
    private Drawable emptyStarDrawable;
    private Drawable filledStarDrawable;
    private int starPadding;
    private float starSize;
    private int rating;
    /**
     * Taps change the rating only while this flag is true; it is toggled through setClickable.
     */
    private boolean clickable = true;

    public RatingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        final TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.chipAttrs);
        // getDimension returns pixels; the fallback is a raw 20 pixels, not 20 dp.
        starSize = a.getDimension(AttrIds.styleThree, 20);
        starCount = a.getInteger(AttrIds.noneValue, 5);
        emptyStarDrawable = a.getDrawable(AttrIds.styleOne);
        filledStarDrawable = a.getDrawable(AttrIds.styleTwo);

        // Read as a plain integer and used as the right padding in pixels on each star.
        starPadding = a.getInt(AttrIds.styleFour, 13);
        a.recycle();

        for (int i = 0; i < starCount; i++) {
            ImageView iv = createStarView(context);

            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickable) {
                        // The star's index among the children gives the rating, so tapping the
                        // third star sets it to 3 and fills stars 0 to 2.
                        rating = RatingBarView.this.indexOfChild(view) + 1;
                        setStar(rating);
                    }
                }
            });
            addView(iv);
        }
    }

    private ImageView createStarView(Context context) {
        ImageView iv = new ImageView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(Math.round(starSize), Math.round(starSize));
        iv.setLayoutParams(layoutParams);
        iv.setPadding(0, 0, starPadding, 0);
        iv.setImageDrawable(emptyStarDrawable);

        return iv;
    }

    /**
     * Stores only the flag and does not call super, so the view's own clickable state is left as
     * it was.
     */
    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * Clamps the value to the range 0 to starCount. A fractional value rounds up: with 5 stars and
     * 2.5, stars 0 to 2 are filled and stars 3 and 4 are emptied. The parameter shadows the rating
     * field, so this call does not change the stored rating.
     */
    public void setStar(float rating) {
        if (rating > starCount) {
            rating = starCount;
        }
        if (rating < 0) {
            rating = 0;
        }
        for (int i = 0; i < rating; i++) {
            ((ImageView) getChildAt(i)).setImageDrawable(filledStarDrawable);
        }
        // Empties the stars from the end down to the first index at or above the rating, so every
        // star is set to exactly one drawable.
        for (int i = starCount - 1; i >= rating; i--) {
            ((ImageView) getChildAt(i)).setImageDrawable(emptyStarDrawable);
        }
    }

}
