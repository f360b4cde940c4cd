package com.bridevo.base.util;

/**
 * Format checks for what the user types in.
 */
public final class CheckUtil {

    private static final int[] CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CARD_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private CheckUtil() {
    }

    /**
     * An account name starts with a letter and holds only letters, digits and underscores. The
     * length (6 to 16) is checked by the callers.
     */
    public static boolean checkIsUserName(String userName) {
        return userName != null && userName.matches("[A-Za-z][A-Za-z0-9_]*");
    }

    /**
     * A Chinese ID card number: 15 digits (old form), or 17 digits and a check character (a
     * digit or X) that matches the weighted sum of the first 17.
     */
    public static boolean checkIsCard(String card) {
        if (card == null) {
            return false;
        }
        if (card.matches("\\d{15}")) {
            return true;
        }
        if (!card.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (card.charAt(i) - '0') * CARD_WEIGHTS[i];
        }
        return CARD_CHECK_CODES[sum % 11] == Character.toUpperCase(card.charAt(17));
    }
}
