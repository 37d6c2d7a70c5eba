/*
 * Compound row view that inflates a title, description and icon layout into itself and fills it
 * from XML attributes that are read once in the constructor. The constructor reads title and
 * description text, an icon drawable, an icon visibility code and two text colours, then recycles
 * the attribute array. After that it inflates the layout, looks up the child views and applies the
 * values. A tap anywhere on the container is forwarded to the icon view, so any click listener set
 * on the icon fires for the whole row. The public setters afterwards change only the texts and the
 * title size.
 */
package com.garnelor.kumpooldriverapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.driver.ui.AttrIds;
import app.driver.ui.ThemeResources;
import app.driver.ui.ViewIds;
import app.driver.ui.LayoutIds;

public class CompoundTitleAndDescView extends RelativeLayout {
    private TextView descriptionTextView;
    private TextView titleTextView;
    private ImageView iconView;
    private ViewGroup containerView;

    public CompoundTitleAndDescView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, AttrIds.buttonAttrs, 0, 0);
        String titleText = styledAttributes.getString(AttrIds.typeFive);
        String descriptionText = styledAttributes.getString(AttrIds.initialIndex);
        Drawable iconDrawable = styledAttributes.getDrawable(AttrIds.typeThree);
        // Visibility code 0 shows the icon, 1 hides it but keeps its space, and 2 removes it from
        // layout. When the attribute is absent, the default is 2 if no icon drawable was given and
        // 0 if one was.
        int iconVisibility = styledAttributes.getInteger(AttrIds.typeFour, iconDrawable == null ? 2 : 0);
        // The title colour falls back to a theme colour resource, and the description colour falls
        // back to black.
        int titleTextColor = styledAttributes.getColor(AttrIds.typeSix, getResources().getColor(ThemeResources.resourceSeventeen));
        int descriptionTextColor = styledAttributes.getColor(AttrIds.typeOne, Color.BLACK);
        // Every attribute value is read before this call, because the TypedArray must not be used
        // after it is recycled.
        styledAttributes.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated children directly to this view, which is why the
        // findViewById calls below can find them.
        inflater.inflate(LayoutIds.compoundTitleAndDesc, this, true);

        titleTextView = findViewById(ViewIds.title);
        descriptionTextView = findViewById(ViewIds.description);
        iconView = findViewById(ViewIds.icon);
        containerView = findViewById(ViewIds.container);

        titleTextView.setText(titleText);
        descriptionTextView.setText(descriptionText);
        titleTextView.setTextColor(titleTextColor);
        descriptionTextView.setTextColor(descriptionTextColor);

        // The background is set only when a drawable was supplied; otherwise the icon keeps
        // whatever background the layout gives it.
        if (iconDrawable != null) {
            iconView.setBackground(iconDrawable);
        }
        // Any code outside 0 to 2 leaves the icon with the visibility defined in the layout.
        switch (iconVisibility) {
            case 0:
                iconView.setVisibility(VISIBLE);
                break;
            case 1:
                iconView.setVisibility(INVISIBLE);
                break;
            case 2:
                iconView.setVisibility(GONE);
                break;
        }

        // Clicks on the container are forwarded to the icon's own click handling through
        // performClick.
        containerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                iconView.performClick();
            }
        });
    }

    public TextView getDescriptionTextView() {
        return descriptionTextView;
    }

    public void setDescription(String description) {
        descriptionTextView.setText(description);
    }

    public void setTitle(String titleText) {
        titleTextView.setText(titleText);
    }

    /**
     * The size is taken in scaled pixels (sp), so it follows the user's font-size setting.
     */
    public void setTitleTextSize(int size) {
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

}
