/*
 * Turns a type string from payment data into a concrete PaymentMethod, passing id, name, debited
 * name and enabled flag through unchanged. It is a stateless singleton reached through INSTANCE,
 * and every call creates a new object.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

/**
 * Factory for creating payment method options.
 */
public final class PaymentMethodFactory {

    public static final PaymentMethodFactory INSTANCE = new PaymentMethodFactory();

    private PaymentMethodFactory() {
    }

    @NotNull
    public final PaymentMethod createPaymentMethod(
            int id,
            @NotNull String name,
            @NotNull String debitedName,
            boolean enabled,
            @NotNull String type
    ) {
        // Null arguments are rejected here, before the switch, which would otherwise fail on a
        // null type.
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(debitedName, "debitedName");
        Intrinsics.checkNotNullParameter(type, "type");

        // Matching is exact and case-sensitive; any unlisted type string, including an empty one,
        // yields a CardPaymentMethod, the generic option.
        switch (type) {
            case "bank":
                return new BankPaymentMethod(id, name, debitedName, enabled);
            // The Java escapes make this match the text App\PaymentType\Classes\SddPayment, with
            // single backslashes.
            case "App\\PaymentType\\Classes\\SddPayment":
                return new SddPayment(id, name, debitedName, enabled);
            // Two spellings, "crypto" and the Qori class path, both give a CryptoPayment.
            case "crypto":
            case "App\\PaymentType\\Classes\\Qori":
                return new CryptoPayment(id, name, debitedName, enabled);
            case "cash_back":
                return new CashbackPayment(id, name, debitedName, enabled);
            case "credit_card":
                return new CreditCardPayment(id, name, debitedName, enabled);
            default:
                return new CardPaymentMethod(id, name, debitedName, enabled);
        }
    }
}
