/*
 * Gson target for the referral card: title, body, button text, earning button text and flag, and
 * referral text. There are no setters. equals, hashCode and toString cover all six fields, so two
 * settings are equal only when every field matches.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class ReferralSetting {

    @SerializedName("title")
    private String title;
    @SerializedName("body")
    private String body;
    /**
     * Read from the JSON key "button", not "button_text".
     */
    @SerializedName("button")
    private String buttonText;
    @SerializedName("earning_button_text")
    private String earningButtonText;
    /**
     * Stored as an int rather than a boolean, so equals and hashCode compare the number itself.
     */
    @SerializedName("earning_button_active")
    private int earningButtonActive;

    @SerializedName("referral_text")
    private String referralText;

    public final String getBody() {
        return this.body;
    }

    public final String getButtonText() {
        return this.buttonText;
    }

    public final String getEarningButtonText() {
        return this.earningButtonText;
    }

    public final String getReferralText() {
        return this.referralText;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Checks the strings in declaration order and returns false at the first mismatch, treating
     * two nulls as equal, then compares the int flag last.
     */
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof ReferralSetting) {
                ReferralSetting other = (ReferralSetting) o;
                if (!Intrinsics.areEqual(this.title, other.title))
                    return false;
                else if (!Intrinsics.areEqual(this.body, other.body))
                    return false;
                else if (!Intrinsics.areEqual(this.buttonText, other.buttonText))
                    return false;
                else if (!Intrinsics.areEqual(this.earningButtonText, other.earningButtonText))
                    return false;
                else if (!Intrinsics.areEqual(this.referralText, other.referralText))
                    return false;
                else {
                    return this.earningButtonActive == other.earningButtonActive;
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public final int getEarningButtonActive() {
        return earningButtonActive;
    }

    public int hashCode() {
        // Like equals, this tolerates null String fields, so a field missing from the JSON
        // hashes as 0.
        int result = Objects.hashCode(this.title);
        // Multiplies by 31 before each field is added. With a title hashing to 1 and everything
        // else null or 0, the result is 31 to the fifth power, 28629151.
        result = (result * 31 + Objects.hashCode(this.body)) * 31 + Objects.hashCode(this.buttonText);
        result = (result * 31 + Objects.hashCode(this.earningButtonText)) * 31 + Objects.hashCode(this.referralText);
        return result * 31 + Integer.hashCode(this.earningButtonActive);
    }

    public String toString() {
        // Prints earningButtonActive under the label isEarningButtonActive.
        return "ReferralSetting(title=" + this.title + ", body=" + this.body + ", buttonText=" + this.buttonText + ", earningButtonText=" + this.earningButtonText + ", referralText=" + this.referralText + ", isEarningButtonActive=" + this.earningButtonActive + ")";
    }
}
