/*
 * Holds six mutable static int fields: four fixed numeric values and two animation resource ids
 * read from the generated R class.
 */
package app.driver.ui;

import com.garnelor.kumpooldriverapp.R;

public final class AttributeIds {
    public static int attributeOne = 2130772012;

    public static int attributeTwo = 2130772013;

    public static int attributeThree = 2130772014;

    public static int attributeFour = 2130772015;

    public static int enterAnimation = R.anim.enter_animation;
    public static int exitAnimation = R.anim.exit_animation;
}
