/*
 * Turns a string into upper-case hex, two digits per char taken from its low 8 bits only, then
 * reverses the whole digit string; for example "AB" gives "4142", returned as "2414".
 */
package app.permission;

public abstract class HexEncoder {


    private static void appendHex(StringBuffer to, char ch) {
        String str = "0123456789ABCDEF";
        to.append(str.charAt((ch >> 4) & 0x0F));
        to.append(str.charAt(ch & 0x0F));
    }

    public static String encode(String input) {
        return toHexReversed(input);
    }

    public static String toHexReversed(String input) {
        StringBuffer sb = new StringBuffer();
        char[] chars = input.toCharArray();
        for (char ch : chars) {
            appendHex(sb, ch);
        }
        sb.reverse();
        return sb.toString();
    }
}
