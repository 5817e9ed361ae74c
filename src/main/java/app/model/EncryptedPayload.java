/*
 * Wraps one string under the JSON key "encrypted_data"; the getter returns null until Gson or the
 * setter fills it.
 */
package app.model;

import com.google.gson.annotations.SerializedName;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public final class EncryptedPayload {

	@SerializedName("encrypted_data")
	private String encryptedData;

	public final String getEncryptedData() {
		return this.encryptedData;
	}

	public final void setEncryptedData(@NotNull String value) {
		// Throws at once on null, so a value set through this method is never null.
		Intrinsics.checkNotNullParameter(value, "<set-?>");
		this.encryptedData = value;
	}
}
