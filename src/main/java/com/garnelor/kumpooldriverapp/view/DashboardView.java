/*
 * Dashboard tile that inflates a layout holding a title, a subtitle and an earnings label, and
 * fills all three from XML attributes in its constructor. Each label gets its own text and colour,
 * and the earnings label also gets a visibility code. After construction the setters change the
 * texts, the title size and the earnings visibility. Setting an earnings value always makes the
 * label visible.
 */
package com.garnelor.kumpooldriverapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.driver.ui.AttrIds;
import app.driver.ui.ThemeResources;
import app.driver.ui.ViewIds;
import app.driver.ui.LayoutIds;

public class DashboardView extends RelativeLayout {

    private TextView titleTextView;
    private TextView descriptionTextView;
    private TextView earningsTextView;

    public DashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, AttrIds.itemAttrs, 0, 0);
        String titleText = styledAttributes.getString(AttrIds.modeThree);
        String descText = styledAttributes.getString(AttrIds.modeSix);
        String earningsText = styledAttributes.getString(AttrIds.unsetValue);
        // The default code 1 means the earnings label starts INVISIBLE, keeping its space, unless
        // the attribute says otherwise.
        int visibility = styledAttributes.getInteger(AttrIds.typeTwo, 1);
        // The title and earnings colours fall back to two theme colour resources, and the
        // description colour falls back to black.
        int titleColor = styledAttributes.getColor(AttrIds.modeFour, getResources().getColor(ThemeResources.resourceSeventeen));
        int descColor = styledAttributes.getColor(AttrIds.modeSeven, Color.BLACK);
        int earningsColor = styledAttributes.getColor(AttrIds.typeOne, getResources().getColor(ThemeResources.resourceSix));
        styledAttributes.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing true attaches the inflated children to this view, so the findViewById lookups
        // below can find them.
        inflater.inflate(LayoutIds.dashboard, this, true);

        titleTextView = findViewById(ViewIds.title);
        descriptionTextView = findViewById(ViewIds.subtitle);
        earningsTextView = findViewById(ViewIds.earnings);

        titleTextView.setText(titleText);
        descriptionTextView.setText(descText);
        earningsTextView.setText(earningsText);

        titleTextView.setTextColor(titleColor);
        descriptionTextView.setTextColor(descColor);
        earningsTextView.setTextColor(earningsColor);

        // Code 0 shows the label, 1 hides it but keeps its space, and 2 removes it from layout.
        // Any other code leaves the visibility set in the layout.
        switch (visibility) {
            case 0:
                earningsTextView.setVisibility(VISIBLE);
                break;
            case 1:
                earningsTextView.setVisibility(INVISIBLE);
                break;
            case 2:
                earningsTextView.setVisibility(GONE);
                break;
        }
    }

    public TextView getDescriptionTextView() {
        return descriptionTextView;
    }

    public void setDescription(String desc) {
        descriptionTextView.setText(desc);
    }

    /**
     * This forces the label visible, so showing a value also undoes an earlier hide made through
     * the attribute or setEarningsVisibility.
     */
    public void setEarnings(String desc) {
        earningsTextView.setText(desc);
        earningsTextView.setVisibility(VISIBLE);
    }

    /**
     * Expects View.VISIBLE, INVISIBLE or GONE (0, 4, 8), not the 0 to 2 codes used by the XML
     * attribute. Passing 1 or 2 here is not one of those constants.
     */
    public void setEarningsVisibility(int visibility) {
        earningsTextView.setVisibility(visibility);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setTitleTextSize(int size) {
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

}
