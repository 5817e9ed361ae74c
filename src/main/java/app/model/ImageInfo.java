package app.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Image information holding an image URL.
 */
public final class ImageInfo implements Serializable {

	/**
	 * Filled from the JSON key "image_url"; stays null when the key is absent.
	 */
	@SerializedName("image_url")
	private String imageUrl;

	public final String getImageUrl() {
		return imageUrl;
	}
}
