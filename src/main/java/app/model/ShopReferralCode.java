/*
 * Wraps one referral code string read by Gson from "referral_code"; equality and the hash code
 * follow that string alone.
 */
package app.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import kotlin.jvm.internal.Intrinsics;

public final class ShopReferralCode implements Serializable {

	@SerializedName("referral_code")
	private String referralCode;

	public final String getReferralCode() {
		return referralCode;
	}

	public final void setReferralCode(String referralCode) {
		// Only the setter checks for null. A code that Gson leaves null still works in equals,
		// which uses the null-tolerant areEqual, but hashCode calls a method on it directly.
		Intrinsics.checkNotNullParameter(referralCode, "<set-?>");
		this.referralCode = referralCode;
	}

	public boolean equals(Object object) {
		if(this == object) {
			return true;
		} else if(!(object instanceof ShopReferralCode)) {
			return false;
		} else {
			ShopReferralCode other = (ShopReferralCode)object;
			if(!Intrinsics.areEqual(this.referralCode, other.referralCode)) {
				return false;
			} else {
				return true;
			}
		}
	}

	public int hashCode() {
		return this.referralCode.hashCode();
	}

	public String toString() {
		StringBuilder builder = (new StringBuilder()).append("ShopReferralCode(referralCode=");
		builder.append(this.referralCode);
		builder.append(')');
		return builder.toString();
	}
}
