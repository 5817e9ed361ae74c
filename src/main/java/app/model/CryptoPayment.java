package app.model;

import org.jetbrains.annotations.NotNull;

/**
 * Payment method options to pay with crypto.
 */
public final class CryptoPayment extends PaymentMethod {

    /**
     * The null marker only selects the public base constructor.
     */
    public CryptoPayment(int id, @NotNull String name, @NotNull String debitedName, boolean enabled) {
        super(id, name, debitedName, enabled, null);
    }
}
