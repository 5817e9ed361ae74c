/*
 * Describes a stored payment card with masked number, expiry text, expired and default flags, and
 * a card id, all from JSON. Equality and hashing depend on the card id alone.
 */
package app.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class SavedCard implements Serializable {

    public String getExpirationAt() {
        return this.expirationAt;
    }

    public String getMaskedNumber() {
        return this.maskedNumber;
    }

    public int getCardId() {
        return this.cardId;
    }

    public boolean isExpired() {
        return this.expired;
    }

    public boolean isDefaultCard() {
        return this.defaultCard;
    }

    @Override
    public boolean equals(Object item) {
        // Cards with the same id are equal even if masked number, expiry or flags differ, so a
        // HashSet keeps only one of them.
        return item instanceof SavedCard && getCardId() == ((SavedCard) item).getCardId();
    }

    @Override
    public int hashCode() {
        // Uses the id itself as the hash, consistent with equals; two cards with id 7 both hash to
        // 7 whatever their other fields.
        return getCardId();
    }

    public void setCardDate(String str) {
        this.cardDate = str;
    }

    public void setExpirationAt(String str) {
        this.expirationAt = str;
    }

    public void setExpired(boolean z) {
        this.expired = z;
    }

    public void setMaskedNumber(String str) {
        this.maskedNumber = str;
    }

    public void setDefaultCard(boolean z) {
        this.defaultCard = z;
    }

    public void setCardId(int i) {
        this.cardId = i;
    }


    @SerializedName("maskedNumber")
    private String maskedNumber;

    @SerializedName("is_expire")
    private boolean expired;

    @SerializedName("is_default")
    private boolean defaultCard;

    @SerializedName("lw_card_date")
    private String cardDate;

    @SerializedName("lw_card_id")
    private int cardId;

    @SerializedName("expiration_at")
    private String expirationAt;
}
