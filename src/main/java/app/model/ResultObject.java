/*
 * Gson model of the wallet_type reply. Amounts are BigDecimal so decimal values keep their exact
 * digits.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

/**
 * Reply of the wallet_type request: the wallets usable for a payment, the amount to pay and the
 * cashback the customer holds.
 */
public final class ResultObject {

    /**
     * Stays null if the reply has no wallets key, since Gson leaves absent fields unset.
     */
    @SerializedName("wallets")
    private List<CashbackWallet> wallets;

    @SerializedName("amount")
    private BigDecimal amount;

    @SerializedName("cashback")
    private BigDecimal cashback;

    public final List<CashbackWallet> getWallets() {
        return wallets;
    }

    public final BigDecimal getAmount() {
        return amount;
    }

    public final BigDecimal getCashback() {
        return cashback;
    }
}
