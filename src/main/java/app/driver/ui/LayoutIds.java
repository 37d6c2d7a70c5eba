package app.driver.ui;

/**
 * The block starts at 0x7f0c0000 = 2131492864, so layout_7f0c001c is 2131492864 + 28 = 2131492892.
 * Values ascend, and a new field goes where its hex sorts. The fields are not final, so they are
 * read at run time rather than inlined.
 */
public final class LayoutIds
{
    /*
     *
     * Layout Values
     */
    public static int layout_7f0c001c = 2131492892;
    public static int layout_7f0c001e = 2131492894;
    public static int layout_7f0c001f = 2131492895;
    public static int layout_7f0c0020 = 2131492896;
    public static int layout_7f0c0021 = 2131492897;
    public static int layout_7f0c0022 = 2131492898;
    public static int layout_7f0c0023 = 2131492899;
    public static int layout_7f0c0024 = 2131492900;
    /**
     * The gap from 0x24 to 0x3f leaves 26 numbers without a field. The value here is 2131492864 +
     * 63 = 2131492927.
     */
    public static int layout_7f0c003f = 2131492927;
    public static int layout_7f0c0040 = 2131492928;
    public static int layout_7f0c0041 = 2131492929;
    public static int layout_7f0c0042 = 2131492930;
    public static int layout_7f0c0043 = 2131492931;
    public static int layout_7f0c0044 = 2131492932;
    public static int layout_7f0c0045 = 2131492933;
    public static int layout_7f0c0046 = 2131492934;
    public static int layout_7f0c0047 = 2131492935;
    public static int layout_7f0c0048 = 2131492936;
    public static int layout_7f0c0049 = 2131492937;
    public static int layout_7f0c004a = 2131492938;
    public static int layout_7f0c004b = 2131492939;
    public static int layout_7f0c004c = 2131492940;
    public static int layout_7f0c004e = 2131492942;
    public static int layout_7f0c004f = 2131492943;
    public static int layout_7f0c0050 = 2131492944;
    public static int layout_7f0c0051 = 2131492945;
    public static int layout_7f0c0052 = 2131492946;
    public static int layout_7f0c0053 = 2131492947;
    public static int layout_7f0c0054 = 2131492948;
    public static int layout_7f0c0055 = 2131492949;
    public static int layout_7f0c0056 = 2131492950;
    public static int layout_7f0c0057 = 2131492951;
    public static int layout_7f0c0058 = 2131492952;
    public static int layout_7f0c0059 = 2131492953;
    public static int layout_7f0c005a = 2131492954;
    public static int layout_7f0c005b = 2131492955;
    public static int layout_7f0c005c = 2131492956;
    public static int layout_7f0c005d = 2131492957;
    public static int layout_7f0c005e = 2131492958;
    public static int layout_7f0c005f = 2131492959;
    public static int layout_7f0c0060 = 2131492960;
    public static int layout_7f0c0061 = 2131492961;
    public static int layout_7f0c0062 = 2131492962;
    public static int layout_7f0c0063 = 2131492963;
    public static int layout_7f0c0067 = 2131492967;
    public static int layout_7f0c0068 = 2131492968;
    public static int layout_7f0c006a = 2131492970;
    public static int layout_7f0c006d = 2131492973;
    public static int layout_7f0c006f = 2131492975;
    public static int layout_7f0c0070 = 2131492976;
    public static int layout_7f0c0071 = 2131492977;
    public static int layout_7f0c0072 = 2131492978;
    public static int layout_7f0c0073 = 2131492979;
    public static int layout_7f0c0074 = 2131492980;
    public static int layout_7f0c0075 = 2131492981;
    public static int layout_7f0c0076 = 2131492982;
    public static int layout_7f0c0077 = 2131492983;
    public static int layout_7f0c0078 = 2131492984;
    public static int layout_7f0c0079 = 2131492985;
    public static int layout_7f0c007d = 2131492989;
    public static int layout_7f0c007e = 2131492990;
    public static int layout_7f0c0080 = 2131492992;
    public static int layout_7f0c0081 = 2131492993;
    public static int layout_7f0c0086 = 2131492998;
    public static int layout_7f0c009c = 2131493020;
    /**
     * The entry part jumps from 0x9c (156) to 0xce (206), so the values go from 2131493020 to
     * 2131493070 with 49 numbers unlisted.
     */
    public static int layout_7f0c00ce = 2131493070;
    public static int layout_7f0c00cf = 2131493071;
    public static int layout_7f0c00d0 = 2131493072;
    public static int layout_7f0c00d1 = 2131493073;
    public static int layout_7f0c00d2 = 2131493074;
    public static int layout_7f0c00d3 = 2131493075;
    public static int layout_7f0c00d4 = 2131493076;
    public static int layout_7f0c00d5 = 2131493077;
    public static int layout_7f0c00df = 2131493087;
    public static int layout_7f0c00e0 = 2131493088;
}
