package app.model;

import org.jetbrains.annotations.NotNull;

/**
 * Payment method option to pay with a cashback wallet.
 */
public final class CashbackPayment extends PaymentMethod {

    /**
     * The null marker only selects the public base constructor.
     */
    public CashbackPayment(int id, @NotNull String name, @NotNull String debitedName, boolean enabled) {
        super(id, name, debitedName, enabled, null);
    }
}
