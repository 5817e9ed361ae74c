/*
 * Bank account record (id, BIC, IBAN, holder, account number, creation time, valid flag) that Gson
 * fills and Java serialization can carry. bic, iban and holder have no getters, so they surface
 * only through equals, hashCode and toString. All seven fields take part in equality and hashing.
 */
package app.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class SddModel implements Serializable {
    @SerializedName("id")
    private int id;
    @SerializedName("bic")
    private String bic;
    @SerializedName("iban")
    private String iban;
    @SerializedName("holder")
    private String holder;
    @SerializedName("account_number")
    private String accountNumber;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("is_valid")
    private boolean valid;

    public final String getAccountNumber() {
        return this.accountNumber;
    }

    public final String getCreatedAt() {
        return this.createdAt;
    }

    public final int getId() {
        return this.id;
    }

    public final boolean isValid() {
        return this.valid;
    }

    /**
     * Compares id first, then the five strings in order with null equal to null, and valid last,
     * stopping at the first difference.
     */
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof SddModel) {
                SddModel other = (SddModel)o;
                if (this.id != other.id) {
                    return false;
                } else if (!Intrinsics.areEqual(this.bic, other.bic)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.iban, other.iban)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.holder, other.holder)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.accountNumber, other.accountNumber)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.createdAt, other.createdAt)) {
                    return false;
                } else {
                    return this.valid == other.valid;
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Folds the fields in declaration order with the 31 multiplier; a null string adds 0 and valid
     * adds 1 or 0. For example, id 1 with all strings null and valid true gives 31 to the sixth
     * power plus 1, which is 887503682.
     */
    public int hashCode() {
        int result = Integer.hashCode(this.id);
        int scaled = result * 31;
        String field = this.bic;
        byte zero = 0;
        int fieldHash;
        if (field != null) {
            fieldHash = field.hashCode();
        } else {
            fieldHash = 0;
        }

        result = (scaled + fieldHash) * 31;
        field = this.iban;
        if (field != null) {
            fieldHash = field.hashCode();
        } else {
            fieldHash = 0;
        }

        result = (result + fieldHash) * 31;
        field = this.holder;
        if (field != null) {
            fieldHash = field.hashCode();
        } else {
            fieldHash = 0;
        }

        result = (result + fieldHash) * 31;
        field = this.accountNumber;
        if (field != null) {
            fieldHash = field.hashCode();
        } else {
            fieldHash = 0;
        }

        result = (result + fieldHash) * 31;
        field = this.createdAt;
        // Starts at 0 so that a null createdAt adds nothing, the same result the explicit else
        // branches give for the other strings.
        fieldHash = zero;

        if (field != null) {
            fieldHash = field.hashCode();
        }

        result = (result + fieldHash) * 31;
        int validHash = this.valid ? 1 : 0;
        return result + validHash;
    }

    public String toString() {
        // Prints its own labels: SDDModel for the class, creationDate for createdAt and isSigned
        // for valid.
        return "SDDModel(id=" + this.id + ", bic=" + this.bic + ", iban=" + this.iban + ", holder=" + this.holder + ", accountNumber=" + this.accountNumber + ", creationDate=" + this.createdAt + ", isSigned=" + this.valid + ")";
    }
}
