/*
 * Holds int fields and five int arrays of attribute ids, grouped under names for shortcuts,
 * buttons, items, dialogs and chips. Nothing here computes anything. Every member is a public
 * static value set when the class loads.
 */
package app.driver.ui;

// Styleable attribute indices and attribute id arrays
public final class AttrIds {

    /**
     * With no initializer, initialIndex, unsetValue and noneValue all start at 0.
     */
    public static int initialIndex;
    public static int typeOne = 1;
    public static int typeThree = 3;
    public static int typeFour = 4;
    public static int typeFive = 5;
    public static int typeSix = 6;
    public static int unsetValue;

    public static int typeTwo = 2;
    public static int modeThree = 3;
    public static int modeFour = 4;
    public static int modeSix = 6;
    public static int modeSeven = 7;
    public static int noneValue;

    public static int styleOne = 1;

    public static int styleTwo = 2;
    public static int styleThree = 3;
    public static int styleFour = 4;

    /**
     * Each array lists its ids in ascending order. Inserting an id keeps that order and shifts the
     * position of every id after it.
     */
    public static int[] shortcutAttrs =
    {
        2130903468,
        2130904426,
        2130904492,
        2130904493,
        2130904494
    };

    public static int[] buttonAttrs =
    {
        2130903469,
        2130903470,
        2130903471,
        2130903695,
        2130903696,
        2130904436,
        2130904441,
        2130904442
    };

    public static int[] itemAttrs =
    {
        2130903507,
        2130903508,
        2130903509,
        2130903778,
        2130903780,
        2130903781,
        2130904508,
        2130904509,
        2130904510
    };

    public static int[] dialogAttrs =
    {
        2130903141,
        2130903142,
        2130903143,
        2130903144,
        2130903519,
        2130903985,
        2130903997,
        2130904056,
        2130904211
    };

    public static int[] chipAttrs =
    {
        2130904229,
        2130904230,
        2130904231,
        2130904232,
        2130904233
    };

}
