package unnamed;

import java.util.Arrays;

/**
 * This class is a utility class used for doing efficient
 * <code>int</code>-based lookups for character metadata
 */
public final class CharTypes
{
    private final static char[] HEX_CHARS;

    private final static byte[] HEX_BYTES;
    static {
        // HEX_BYTES holds the ASCII codes of the same digits, e.g. index 10 holds 'A' (65).
        int len = (HEX_CHARS = "0123456789ABCDEF".toCharArray()).length;
        HEX_BYTES = new byte[len];
        for (int i = 0; i < len; ++i) {
            HEX_BYTES[i] = (byte) HEX_CHARS[i];
        }
    }

    // // // Escape type constants
    private static int[] ESCAPE_CODES;
    static {
        // 256 entries: -1 for control chars 0..31, 1 for quote and backslash, 0 for everything
        // else.
        int[] table = new int[256];
        // Control chars 0x00 - 0x1F are marked with -1
        for (int i = 0, end = 32; i < end; ++i) {
            table[i] = -1;
        }
        table['"'] = 1;
        table['\\'] = 1;

        ESCAPE_CODES = table;
    }

    /**
     * Escape codes for the first 128 entries, plus the number of bytes
     * indicated by the first byte of a UTF-8 encoded character.
     */
    private static int[] UTF8_LENGTHS;
    static
    {
        int[] table = new int[256];
        // The lower 128 entries keep the escape codes; the loop below overwrites all of 128..255.
        System.arraycopy(ESCAPE_CODES, 0, table, 0, ESCAPE_CODES.length);

        for (int i = 128; i < 256; ++i) {
            int code;

            // Masks on the lead byte, e.g. 0xC3 & 0xE0 == 0xC0 gives 2, 0xE2 & 0xF0 == 0xE0 gives
            // 3, 0xF0 gives 4. Continuation bytes 0x80..0xBF and 0xF8..0xFF get -1.
            if ((i & 0xE0) == 0xC0) { // 2-byte
                code = 2;
            } else if ((i & 0xF0) == 0xE0) { // 3-byte
                code = 3;
            } else if ((i & 0xF8) == 0xF0) { // 4-byte
                code = 4;
            } else {
                // not a valid lead byte
                code = -1;
            }
            table[i] = code;
        }
        UTF8_LENGTHS = table;
    }

    // // // Character class lookups

    private static int[] NAME_CHAR_FLAGS;

    static
    {
        int[] table = new int[256];
        java.util.Arrays.fill(table, -1); // 0 means "valid", -1 invalid
        // Starting at '!' keeps space and control chars invalid. Identifier parts include '$', '_'
        // and Latin-1 letters above 127, e.g. 0xE9.
        for (int i = '!'; i < 256; ++i) {
            if (Character.isJavaIdentifierPart((char) i)) {
                table[i] = 0;
            }
        }
        // Additional valid characters:
        table['@'] = 0;
        table['#'] = 0;
        table['*'] = 0;
        table['-'] = 0;
        table['+'] = 0;
        NAME_CHAR_FLAGS = table;
    }

    private static int[] VALUE_CHAR_FLAGS;

    static {
        int[] table = new int[256];
        // Value flags start as a full copy of the name flags.
        System.arraycopy(NAME_CHAR_FLAGS, 0, table, 0, table.length);
        java.util.Arrays.fill(table, 128, 128, 0);
        VALUE_CHAR_FLAGS = table;
    }

    // Upper half copied from the UTF-8 lengths; control chars are
    // invalid (-1) except for tab, line feed and carriage return
    private static int[] NON_ASCII_FLAGS;

    static
    {
        NON_ASCII_FLAGS = new int[256];
        // Lower entries start at 0; the fills below then mark 0..31 as -1.
        System.arraycopy(UTF8_LENGTHS, 128, NON_ASCII_FLAGS, 128, 128);
        java.util.Arrays.fill(NON_ASCII_FLAGS, 0, 32, -1);
        // CR and LF hold their own codes (13, 10), tab holds 0 like ordinary ASCII, and '*' holds
        // its code 42.
        NON_ASCII_FLAGS[13] = 13;
        NON_ASCII_FLAGS[9] = 0;
        NON_ASCII_FLAGS[10] = 10;
        NON_ASCII_FLAGS['*'] = 42;
    }

    private static int[] SHORT_ESCAPES;

    static
    {
        int[] table = new int[128];
        for (int i = 0, end = 32; i < end; ++i) {
            table[i] = -1;
        }
        table['"'] = '"';
        table['\\'] = '\\';
        table[8] = 'b'; // backspace == 0x8
        table[9] = 't';
        table[12] = 'f';
        table[10] = 'n';
        table[13] = 'r';
        SHORT_ESCAPES = table;
    }

    /**
     * Lookup table used for decoding hex digits into their values.
     */
    private static int[] HEX_VALUES;

    static {
        int[] table = new int[128];
        java.util.Arrays.fill(table, -1);
        for (int i = 0; i < 10; ++i) {
            // Example: '7' gives 7, while both 'f' and 'F' give 15; any other char below 128 gives
            // -1.
            table['0' + i] = i;
        }
        for (int i = 0; i < 6; ++i) {
            table['a' + i] = 10 + i;
            table['A' + i] = 10 + i;
        }
        HEX_VALUES = table;
    }

    /*
    /**********************************************************
    /* Public accessors
    /**********************************************************
     */

    public final static int[] getEscapeCodes() { return ESCAPE_CODES; }

    public final static int[] getUtf8Lengths() { return UTF8_LENGTHS; }

    public final static int[] getNameCharFlags() { return NAME_CHAR_FLAGS; }

    public final static int[] getValueCharFlags() { return VALUE_CHAR_FLAGS; }

    public final static int[] getNonAsciiFlags() { return NON_ASCII_FLAGS; }

    public final static int[] getShortEscapes() { return SHORT_ESCAPES; }

    /**
     * Accessor for getting access to temporary conversion table
     * used for decoding hex input.
     */
    public static int hexValue(int i)
    {
        // negative values fail with an out-of-bounds exception
        return (i > 127) ? -1 : HEX_VALUES[i];
    }

    /*
    /**********************************************************
    /* Public static methods
    /**********************************************************
     */

    public static void appendQuoted(StringBuilder sb, String content)
    {
        // Only escapes the content; no surrounding quotes are added. Chars of 128 and above are
        // copied unchanged.
        final int[] escCodes = CharTypes.SHORT_ESCAPES;
        for (int i = 0, len = content.length(); i < len; ++i) {
            char c = content.charAt(i);
            if (c < escCodes.length && escCodes[c] != 0) {
                sb.append('\\');
                int escCode = escCodes[c];
                if (escCode < 0) {
                    // generic escape as hex value
                    sb.append('u');
                    sb.append('0');
                    sb.append('0');
                    int value = c;
                    sb.append(HEX_CHARS[value >> 4]);
                    sb.append(HEX_CHARS[value & 0xF]);
                } else { // 'regular' escape
                    sb.append((char) escCode);
                }
            } else {
                sb.append(c);
            }
        }
    }

    /**
     * Returns a copy, unlike the int[] accessors above, which hand out the shared table itself.
     */
    public static char[] getHexChars() { return HEX_CHARS.clone(); }

    public static byte[] getHexBytes() { return HEX_BYTES.clone(); }
}
