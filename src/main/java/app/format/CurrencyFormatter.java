/*
 * Rounds amounts to two decimals, half up, and prints them without an exponent.
 */
package app.format;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Formats an amount with two decimals and no currency symbol, for example 12.5 gives "12.50" and
 * -3 gives "-3.00". Callers wrap the result in R.string.currency_parameter.
 */
public final class CurrencyFormatter {
    private CurrencyFormatter() {
    }

    public static String format(BigDecimal amount) {
        // toPlainString avoids scientific notation, so 1E+3 prints as 1000.00. Half-up rounding
        // turns 2.345 into 2.35.
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The text must be a plain decimal number, such as "12.5". */
    public static String format(String amount) {
        // Surrounding whitespace is trimmed first; any other text makes the BigDecimal constructor
        // throw NumberFormatException.
        return format(new BigDecimal(amount.trim()));
    }
}
