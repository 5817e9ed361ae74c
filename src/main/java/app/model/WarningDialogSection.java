package app.model;

import com.google.gson.annotations.SerializedName;
import verify.dialog.DialogType;

/**
 * Dialog kind and a day count read from JSON.
 */
public final class WarningDialogSection {

	@SerializedName("days")
	private int days;

	@SerializedName("type")
	private DialogType dialogType;

	public final int getDays() {
		return this.days;
	}

	public final DialogType getDialogType() {
		return this.dialogType;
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

		if (!(other instanceof WarningDialogSection)) {
			return false;
		}

		WarningDialogSection it = (WarningDialogSection) other;

		// Days are compared first as the cheaper int check; both fields must match.
		if (this.days != it.days) {
			return false;
		}

		return this.dialogType == it.dialogType;
	}

	/**
	 * Returns a hash code value for the object.
	 */
	@Override
	public int hashCode() {
		// For days 3, result starts at 3, then becomes 93 plus the dialog type's hash.
		int result = Integer.hashCode(this.days);

		result = 31 * result + this.dialogType.hashCode();

		return result;
	}

	/**
	 * Returns a string representation of the object.
	 */
	@Override
	public String toString() {
		return "WarningDialogSection(days=" + this.days + ", dialogType=" + this.dialogType + ')';
	}
}
