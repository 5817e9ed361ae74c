/*
 * Holds one cashback wallet as read from JSON by Gson: display strings, colours, flags, and its
 * balance both as text and as a BigDecimal. Besides plain getters, it tracks balance changes.
 * savePreviousBalance copies a wallet's numeric balance into a float field, and hasBalanceChanged
 * compares that float with this wallet's current balance. equals, hashCode and toString cover
 * every one of the seventeen fields. Two wallets are equal only when all of them match, including
 * the saved previous balance.
 */
package app.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.math.BigDecimal;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public final class CashbackWallet implements Serializable {

	@SerializedName("id")
	private int id;

	@SerializedName("name")
	private String name;

	@SerializedName("description")
	private String description;

	@SerializedName("amount")
	private String balance;

	@SerializedName("numeric_amount")
	private BigDecimal numericBalance;

	private float previousNumericBalance;

	@SerializedName("text_color")
	private String textColor;

	@SerializedName("color")
	private String backgroundColor;

	@SerializedName("active")
	private boolean active;

	@SerializedName("force_to_be_used")
	private int forceToBeUsed;

	@SerializedName("balance_used_label")
	private String balanceLabel;

	@SerializedName("force_wallet_warning")
	private String walletWarning;

	@SerializedName("allow_for_friend")
	private boolean allowedForFriends;

	@SerializedName("default_for_friends")
	private boolean defaultForFriends;

	@SerializedName("default")
	private boolean defaultWallet;

	@SerializedName("icon")
	private String icon;

	@SerializedName("is_disabled")
	private String disabled;

	public final boolean isAllowedForFriends() {
		return this.allowedForFriends;
	}

	public final boolean isDefaultForFriends() {
		return this.defaultForFriends;
	}

	public final boolean isDefaultWallet() {
		return this.defaultWallet;
	}

	public final String getIcon() {
		return this.icon;
	}

	public final float getPreviousNumericBalance() {
		return this.previousNumericBalance;
	}

	/**
	 * Returns whether some other object is "equal to" this one.
	 *
	 * @param other the reference object with which to compare.
	 * @return `true` if this object is equal to the other argument; `false` otherwise.
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}

		if (!(other instanceof CashbackWallet)) {
			return false;
		}

		CashbackWallet it = (CashbackWallet) other;

		if (this.id != it.id) {
			return false;
		}

		// Intrinsics.areEqual treats two nulls as equal and otherwise calls equals, so null text
		// fields compare safely.
		if (!Intrinsics.areEqual(this.name, it.name)) {
			return false;
		}

		if (!Intrinsics.areEqual(this.description, it.description)) {
			return false;
		}

		if (!Intrinsics.areEqual(this.balance, it.balance)) {
			return false;
		}

		// BigDecimal equality depends on scale, so numeric balances of 5.0 and 5.00 make two
		// wallets unequal.
		if (!Intrinsics.areEqual(this.numericBalance, it.numericBalance)) {
			return false;
		}

		// Boxing to Float makes this use Float.equals, under which NaN equals NaN and 0.0 differs
		// from -0.0; this matches Float.hashCode in hashCode.
		if (!Intrinsics.areEqual((Float) this.previousNumericBalance, (Float) it.previousNumericBalance)) {
			return false;
		}

		if (!Intrinsics.areEqual(this.textColor, it.textColor)) {
			return false;
		}

		if (!Intrinsics.areEqual(this.backgroundColor, it.backgroundColor)) {
			return false;
		}

		if (this.active != it.active) {
			return false;
		}

		if (this.forceToBeUsed != it.forceToBeUsed) {
			return false;
		}

		if (!Intrinsics.areEqual(this.balanceLabel, it.balanceLabel)) {
			return false;
		}

		if (!Intrinsics.areEqual(this.walletWarning, it.walletWarning)) {
			return false;
		}

		if (this.allowedForFriends != it.allowedForFriends) {
			return false;
		}

		if (this.defaultForFriends != it.defaultForFriends) {
			return false;
		}

		if (this.defaultWallet != it.defaultWallet) {
			return false;
		}

		if (!Intrinsics.areEqual(this.icon, it.icon)) {
			return false;
		}

		if (!Intrinsics.areEqual(this.disabled, it.disabled)) {
			return false;
		}

		return true;
	}

	public final String getBackgroundColor() {
		return this.backgroundColor;
	}

	public final String getBalance() {
		return this.balance;
	}

	public final String getDescription() {
		return this.description;
	}

	public final int getId() {
		return this.id;
	}

	public final String getName() {
		return this.name;
	}

	public final BigDecimal getNumericBalance() {
		return this.numericBalance;
	}

	public final String getTextColor() {
		return this.textColor;
	}

	public final String getWalletWarning() {
		return this.walletWarning;
	}

	public final boolean isActive() {
		return this.active;
	}

	public final boolean isDisabled() {
		// Boolean.parseBoolean returns true only for "true" in any letter case, so "1", "yes", an
		// empty string or a missing value all mean not disabled.
		return this.disabled == null ? false : Boolean.parseBoolean(this.disabled);
	}

	public final boolean isForceToBeUsed() {
		return this.forceToBeUsed == 1;
	}

	public final boolean hasBalanceChanged() {
		// Compares in float precision. A saved 12.5 against a current BigDecimal of 12.50 gives
		// false, while 12.5 against 13.00 gives true. Before any savePreviousBalance call the
		// saved value is 0.0, so any non-zero balance reads as changed.
		return this.previousNumericBalance != this.numericBalance.floatValue();
	}

	public final void savePreviousBalance(@NotNull CashbackWallet wallet) {
		Intrinsics.checkNotNullParameter(wallet, "wallet");
		// Reads the argument's balance but stores it in this object, so after
		// a.savePreviousBalance(b), a.hasBalanceChanged() reports whether a's balance differs from
		// b's. The argument and its numeric balance must be non-null.
		this.previousNumericBalance = wallet.numericBalance.floatValue();
	}

	/**
	 * Returns a hash code value for the object.
	 */
	@Override
	public int hashCode() {
		// Combines the same seventeen fields as equals with the multiply-by-31 scheme, null fields
		// adding 0, so equal wallets always hash alike.
		int result = Integer.hashCode(this.id);

		result = 31 * result + (this.name == null ? 0 : this.name.hashCode());

		result = 31 * result + (this.description == null ? 0 : this.description.hashCode());

		result = 31 * result + (this.balance == null ? 0 : this.balance.hashCode());

		result = 31 * result + (this.numericBalance == null ? 0 : this.numericBalance.hashCode());

		result = 31 * result + Float.hashCode(this.previousNumericBalance);

		result = 31 * result + (this.textColor == null ? 0 : this.textColor.hashCode());

		result = 31 * result + (this.backgroundColor == null ? 0 : this.backgroundColor.hashCode());

		result = 31 * result + (this.active ? 1 : 0);

		result = 31 * result + Integer.hashCode(this.forceToBeUsed);

		result = 31 * result + (this.balanceLabel == null ? 0 : this.balanceLabel.hashCode());

		result = 31 * result + (this.walletWarning == null ? 0 : this.walletWarning.hashCode());

		result = 31 * result + (this.allowedForFriends ? 1 : 0);

		result = 31 * result + (this.defaultForFriends ? 1 : 0);

		result = 31 * result + (this.defaultWallet ? 1 : 0);

		result = 31 * result + (this.icon == null ? 0 : this.icon.hashCode());

		result = 31 * result + (this.disabled == null ? 0 : this.disabled.hashCode());

		return result;
	}

	/**
	 * Returns a string representation of the object.
	 */
	@Override
	public String toString() {
		// Labels differ from field names (for example walletId for id), and disabled is printed as
		// its raw string rather than through isDisabled.
		return "CashbackWallet(walletId=" + this.id + ", walletName=" + this.name + ", walletDescription=" + this.description + ", walletBalance=" + this.balance + ", walletNumericBalance=" + this.numericBalance + ", previousWalletNumericBalance=" + this.previousNumericBalance + ", walletTextColor=" + this.textColor + ", walletBackgroundColor=" + this.backgroundColor + ", isActive=" + this.active + ", forceToBeUsed=" + this.forceToBeUsed + ", balanceLabel=" + this.balanceLabel + ", walletWarning=" + this.walletWarning + ", allowedForFriends=" + this.allowedForFriends + ", defaultForFriends=" + this.defaultForFriends + ", defaultWallet=" + this.defaultWallet + ", icon=" + this.icon + ", isDisabled=" + this.disabled + ')';
	}
}
