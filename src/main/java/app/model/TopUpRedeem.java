/*
 * Gson-read result that pairs a cashback amount, kept as BigDecimal, with a top-up wallet id; it
 * has getters only, and equality uses both fields.
 */
package app.model;

import com.google.gson.annotations.SerializedName;
import java.math.BigDecimal;
import kotlin.jvm.internal.Intrinsics;

public final class TopUpRedeem {

    @SerializedName("cashback")
    private BigDecimal cashback;
    @SerializedName("topup_wallet_id")
    private int topUpWalletId;

    public final BigDecimal getCashback() {
        return cashback;
    }


    public final int getTopUpWalletId() {
        return topUpWalletId;
    }


    public boolean equals(Object object) {
        if(this == object) {
            return true;
        } else if(!(object instanceof TopUpRedeem)) {
            return false;
        } else {
            TopUpRedeem other = (TopUpRedeem)object;
            // BigDecimal.equals also weighs scale, so cashback of 1.0 and 1.00 make two redeems
            // unequal.
            if(!Intrinsics.areEqual(this.cashback, other.cashback)) {
                return false;
            } else {
                return this.topUpWalletId == other.topUpWalletId;
            }
        }
    }


    public int hashCode() {
        // Calls hashCode on cashback directly, so a cashback left null by a missing JSON key
        // throws here, although equals accepts it.
        return this.cashback.hashCode() * 31 + Integer.hashCode(this.topUpWalletId);
    }


    public String toString() {
        return "TopUpRedeem(cashback=" + this.cashback + ", topUpWalletId=" + this.topUpWalletId + ')';
    }
}
