package app.driver.ui;

/**
 * These are plain ints, not final, so callers read them at runtime rather than inlining copies.
 */
public final class AttributeIds {
    public static int attributeOne = 2130772012;

    public static int attributeTwo = 2130772013;

    public static int attributeThree = 2130772014;

    public static int attributeFour = 2130772015;
}
