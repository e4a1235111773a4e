package app.common;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic on money text ("1000", "880.0"); empty text counts as 0.
 */
public class MoneyCalc {

    public static BigDecimal of(String money) {
        return AppUtils.isEmpty(money) ? BigDecimal.ZERO : new BigDecimal(money.trim());
    }

    public static String add(String a, String b) {
        return of(a).add(of(b)).toPlainString();
    }

    public static String subtract(String a, String b) {
        return of(a).subtract(of(b)).toPlainString();
    }
}
