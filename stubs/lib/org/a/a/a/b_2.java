// Stand-in for Apache commons-lang StringEscapeUtils (obfuscated org.a.a.a.b): escapes text for
// the inside of a hand-built JSON string literal.
//
// Rule (U+XXXX below is written in the output as backslash, 'u', four lower-case hex digits):
// '"' -> U+0022 form, backslash -> U+005C form, newline -> backslash + 'n', every other char below
// U+0020 -> its U+00XX form; everything else (all non-ASCII text, e.g. Chinese) is kept as it is.
// Quote, backslash and control characters use the U+XXXX form because the app's receive path
// (WebSocketUtils.formatSocketString) deletes every backslash not followed by 'u' or 'n': an
// escaped quote or tab would lose its backslash there, while the U+XXXX form and newline pass
// through and are decoded by the JSON parser.
package org.a.a.a;

public class b_2 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** The escaped text; null stays null. */
    public static String a(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                out.append("\\n");
            } else if (c == '"' || c == '\\' || c < 0x20) {
                out.append("\\u00").append(HEX[(c >> 4) & 0xf]).append(HEX[c & 0xf]);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
