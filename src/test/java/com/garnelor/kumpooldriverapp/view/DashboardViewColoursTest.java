/*
 * A Robolectric test builds a DashboardView straight from a hand-made AttributeSet, giving chosen
 * colours to chosen entries of its styleable, and checks that the subtitle and earnings texts each
 * take their own colour. colours turns pairs of styleable index and colour into attributes that
 * resolve as ARGB colour values.
 */
package com.garnelor.kumpooldriverapp.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import app.driver.ui.AttrIds;
import app.driver.ui.ViewIds;

import org.junit.Test;
import org.robolectric.android.AttributeSetBuilderImpl;
import org.robolectric.res.AttributeResource;
import org.robolectric.res.ResName;

import support.AppTest;

public class DashboardViewColoursTest extends AppTest {

    /** A layout's colour attributes at DashboardView's styleable indices (the app's own attr ids, which aapt cannot pin). */
    private AttributeSet colours(int... indexAndColour) {
        // The real resolver is used only for the package name and identifier lookups; names and
        // values come from the overrides below.
        AttributeSetBuilderImpl.ArscResourceResolver resources = new AttributeSetBuilderImpl.ArscResourceResolver(app);
        AttributeSetBuilderImpl builder = new AttributeSetBuilderImpl(new AttributeSetBuilderImpl.ResourceResolver() {
            public String getPackageName() {
                return resources.getPackageName();
            }

            // Every attribute id gets a name under the app's package, made of "dashboard" and the
            // id, so the builder can resolve it without real resource names.
            public String getResourceName(Integer id) {
                return app.getPackageName() + ":attr/dashboard" + id;
            }

            public Integer getIdentifier(String name, String type, String pkg) {
                return resources.getIdentifier(name, type, pkg);
            }

            // Every value is read as an ARGB colour parsed from a decimal string; for example
            // Color.RED is passed as "-65536" and comes back as 0xFFFF0000.
            public void parseValue(Integer id, ResName name, AttributeResource value, TypedValue out) {
                out.type = TypedValue.TYPE_INT_COLOR_ARGB8;
                out.data = Integer.parseInt(value.value);
            }
        }) { };
        for (int i = 0; i < indexAndColour.length; i += 2) {
            // Arguments come in pairs: an index into AttrIds.itemAttrs, then the colour for that
            // attribute; an odd count throws ArrayIndexOutOfBoundsException.
            builder.addAttribute(AttrIds.itemAttrs[indexAndColour[i]], String.valueOf(indexAndColour[i + 1]));
        }
        return builder.build();
    }

    @Test
    public void descriptionAndEarningsTakeTheirOwnColours() {
        // The modeSeven entry colours the subtitle and the typeOne entry colours the earnings
        // text.
        DashboardView tile = new DashboardView(app, colours(AttrIds.modeSeven, Color.RED, AttrIds.typeOne, Color.GREEN));
        assertEquals(Color.RED, ((TextView) tile.findViewById(ViewIds.subtitle)).getCurrentTextColor());
        assertEquals(Color.GREEN, ((TextView) tile.findViewById(ViewIds.earnings)).getCurrentTextColor());
    }
}
