package app.model;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;

/**
 * Text, image and action for one verification screen section, read from JSON.
 */
public final class VerifySection {

	@SerializedName("title")
	private String title;

	@SerializedName("body")
	private String body;

	/**
	 * The URL comes from "image_path", while "image" selects a local drawable through
	 * VerificationType.
	 */
	@SerializedName("image_path")
	private String imageUrl;

	@SerializedName("button_title")
	private String buttonTitle;

	@SerializedName("action")
	private VerifyStep action;

	/**
	 * An unknown string in "image" does not match any constant, leaving this null.
	 */
	@SerializedName("image")
	private VerificationType image;

	public final VerifyStep getAction() {
		return this.action;
	}

	public final String getBody() {
		return this.body;
	}

	public final String getButtonTitle() {
		return this.buttonTitle;
	}

	public final VerificationType getImage() {
		return this.image;
	}

	public final String getTitle() {
		return this.title;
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

		if (!(other instanceof VerifySection)) {
			return false;
		}

		VerifySection it = (VerifySection) other;

		if (!Intrinsics.areEqual(this.title, it.title)) {
			return false;
		}

		if (!Intrinsics.areEqual(this.body, it.body)) {
			return false;
		}

		if (!Intrinsics.areEqual(this.imageUrl, it.imageUrl)) {
			return false;
		}

		if (!Intrinsics.areEqual(this.buttonTitle, it.buttonTitle)) {
			return false;
		}

		// Enum values are compared by identity, which is exact for enum constants.
		if (this.action != it.action) {
			return false;
		}

		return this.image == it.image;
	}

	/**
	 * Returns a hash code value for the object.
	 */
	@Override
	public int hashCode() {
		// Combines the fields compared in equals with the 31-multiplier scheme.
		int result = this.title.hashCode();

		result = 31 * result + this.body.hashCode();

		result = 31 * result + (this.imageUrl == null ? 0 : this.imageUrl.hashCode());

		result = 31 * result + this.buttonTitle.hashCode();

		result = 31 * result + this.action.hashCode();

		result = 31 * result + this.image.hashCode();

		return result;
	}

	/**
	 * Returns a string representation of the object.
	 */
	@Override
	public String toString() {
		return "VerifySection(title=" + this.title + ", body=" + this.body + ", imageUrl=" + this.imageUrl + ", buttonTitle=" + this.buttonTitle + ", action=" + this.action + ", image=" + this.image + ')';
	}
}
