/*
 * Holds one story as read by Gson: id, link, view count, an optional shop id and shop, image,
 * publication text, title, description, button label and a view-count display flag. Every field
 * except shop is final, so copy and copyWithDefaults produce changed values as new objects, and
 * setShop attaches a shop later. equals and hashCode cover all eleven fields, including the nested
 * Shop, which compares by id.
 */
package app.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import kotlin.jvm.internal.Intrinsics;

public final class Story implements Serializable {

	@SerializedName(
		value = "id"
	)
	private final int id;
	@SerializedName(
		value = "story_link"
	)
	private final String storyLink;
	@SerializedName(
		value = "views_count"
	)
	private final int viewsCount;
	@SerializedName(
		value = "shop_id"
	)
	private final Integer shopId;
	@SerializedName(
		value = "shop"
	)
	private Shop shop;
	@SerializedName(
		value = "image_url"
	)
	private final String imageUrl;
	@SerializedName(
		value = "published_since"
	)
	private final String publishedSince;
	@SerializedName(
		value = "title"
	)
	private final String title;
	@SerializedName(
		value = "short_description"
	)
	private final String description;
	@SerializedName(
		value = "button_name"
	)
	private final String buttonName;
	@SerializedName(
		value = "show_views_count"
	)
	private final int showViewsCount;

	/**
	 * The six String parameters must be non-null, while shopId and shop may be null; desc is
	 * stored in description, which Gson maps from "short_description".
	 */
	public Story(int id, String storyLink, int viewsCount, Integer shopId, Shop shop, String imageUrl, String publishedSince,
		String title, String desc, String buttonName, int showViewsCount) {
		Intrinsics.checkNotNullParameter(storyLink, "storyLink");
		Intrinsics.checkNotNullParameter(imageUrl, "imageUrl");
		Intrinsics.checkNotNullParameter(publishedSince, "publishedSince");
		Intrinsics.checkNotNullParameter(title, "title");
		Intrinsics.checkNotNullParameter(desc, "desc");
		Intrinsics.checkNotNullParameter(buttonName, "buttonName");
		this.id = id;
		this.storyLink = storyLink;
		this.viewsCount = viewsCount;
		this.shopId = shopId;
		this.shop = shop;
		this.imageUrl = imageUrl;
		this.publishedSince = publishedSince;
		this.title = title;
		this.description = desc;
		this.buttonName = buttonName;
		this.showViewsCount = showViewsCount;
	}

	// Each set bit of mask keeps the matching value of the given story instead of the argument.
	public static Story copyWithDefaults(Story story, int id, String storyLink, int viewsCount, Integer shopId, Shop shop,
		String imageUrl, String publishedSince, String title, String desc, String buttonName, int showViewsCount, int mask,
		Object unused) {
		// A mask of 0 takes every argument, while 0x90 (0x10 | 0x80) keeps the story's shop and
		// title and takes the rest from the arguments. The null checks in copy run after this
		// choice, so a null String argument passes when its bit is set.
		return story.copy((mask & 1) != 0 ? story.id : id, (mask & 2) != 0 ? story.storyLink : storyLink,
			(mask & 4) != 0 ? story.viewsCount : viewsCount, (mask & 8) != 0 ? story.shopId : shopId,
			(mask & 0x10) != 0 ? story.shop : shop, (mask & 0x20) != 0 ? story.imageUrl : imageUrl,
			(mask & 0x40) != 0 ? story.publishedSince : publishedSince, (mask & 0x80) != 0 ? story.title : title,
			(mask & 0x100) != 0 ? story.description : desc, (mask & 0x200) != 0 ? story.buttonName : buttonName,
			(mask & 0x400) != 0 ? story.showViewsCount : showViewsCount);
	}

	/**
	 * Builds the result only from its arguments and never reads the receiver's fields, so values
	 * meant to stay the same must be passed in, as copyWithDefaults does.
	 */
	public final Story copy(int id, String storyLink, int viewsCount, Integer shopId, Shop shop, String imageUrl,
		String publishedSince, String title, String desc, String buttonName, int showViewsCount) {
		Intrinsics.checkNotNullParameter(storyLink, "storyLink");
		Intrinsics.checkNotNullParameter(imageUrl, "imageUrl");
		Intrinsics.checkNotNullParameter(publishedSince, "publishedSince");
		Intrinsics.checkNotNullParameter(title, "title");
		Intrinsics.checkNotNullParameter(desc, "desc");
		Intrinsics.checkNotNullParameter(buttonName, "buttonName");
		return new Story(id, storyLink, viewsCount, shopId, shop, imageUrl, publishedSince, title, desc, buttonName,
			showViewsCount);
	}

	public final String getButtonName() {
		return this.buttonName;
	}

	public final String getDescription() {
		return this.description;
	}

	public final int getId() {
		return this.id;
	}

	public boolean equals(Object object) {
		if(this == object) {
			return true;
		} else if(!(object instanceof Story)) {
			return false;
		} else {
			Story other = (Story)object;
			// Fields are compared in declaration order and the first mismatch gives false. The
			// shop goes through Shop.equals, so two stories whose shops share an id but differ
			// elsewhere still count as equal.
			if(this.id != other.id) {
				return false;
			} else if(!Intrinsics.areEqual(this.storyLink, other.storyLink)) {
				return false;
			} else if(this.viewsCount != other.viewsCount) {
				return false;
			} else if(!Intrinsics.areEqual(this.shopId, other.shopId)) {
				return false;
			} else if(!Intrinsics.areEqual(this.shop, other.shop)) {
				return false;
			} else if(!Intrinsics.areEqual(this.imageUrl, other.imageUrl)) {
				return false;
			} else if(!Intrinsics.areEqual(this.publishedSince, other.publishedSince)) {
				return false;
			} else if(!Intrinsics.areEqual(this.title, other.title)) {
				return false;
			} else if(!Intrinsics.areEqual(this.description, other.description)) {
				return false;
			} else if(!Intrinsics.areEqual(this.buttonName, other.buttonName)) {
				return false;
			} else {
				return this.showViewsCount == other.showViewsCount;
			}
		}
	}

	public final String getImageUrl() {
		return this.imageUrl;
	}

	public final String getPublishedSince() {
		return this.publishedSince;
	}

	public final Shop getShop() {
		return this.shop;
	}

	public int hashCode() {
		int idHash = Integer.hashCode(this.id);
		int storyLinkHash = this.storyLink.hashCode();
		int viewsCountHash = Integer.hashCode(this.viewsCount);
		// A null shop or shopId adds 0 to the fold; the six strings are read directly and depend
		// on the constructor's non-null checks.
		int shopHash = 0;
		Integer shopId = this.shopId;
		int shopIdHash;
		if(shopId == null) {
			shopIdHash = 0;
		} else {
			shopIdHash = shopId.hashCode();
		}

		Shop shop = this.shop;
		if(shop != null) {
			// Shop.hashCode is its id, so this stays consistent with equals comparing shops by id.
			shopHash = shop.hashCode();
		}

		return (((((((((idHash*31 + storyLinkHash)*31 + viewsCountHash)*31 + shopIdHash)*31 + shopHash)*31 + this.imageUrl.hashCode())*31 + this.publishedSince
			.hashCode())*31 + this.title.hashCode())*31 + this.description.hashCode())*31 + this.buttonName.hashCode())*31 + Integer
			.hashCode(this.showViewsCount);
	}

	public final Integer getShopId() {
		return this.shopId;
	}

	public final String getStoryLink() {
		return this.storyLink;
	}

	public final String getTitle() {
		return this.title;
	}

	public final int getViewsCount() {
		return this.viewsCount;
	}

	public final boolean isViewsCountVisible() {
		boolean visible;
		// Every value except 1 shows the count: 0 and 2 both give true, and only 1 hides it.
		if(this.showViewsCount != 1) {
			visible = true;
		} else {
			visible = false;
		}

		return visible;
	}

	/**
	 * A shop with another id changes both equals and hashCode, so replacing it while the story
	 * sits in a hash-based collection leaves the story under its old hash.
	 */
	public final void setShop(Shop shop) {
		this.shop = shop;
	}

	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Story(id=");
		builder.append(this.id);
		builder.append(", storyLink=");
		builder.append(this.storyLink);
		builder.append(", viewsCount=");
		builder.append(this.viewsCount);
		builder.append(", shopId=");
		builder.append(this.shopId);
		builder.append(", shop=");
		// Neither Shop nor BusinessInfo overrides toString, so a shop prints as class name and hex
		// hash; id 26 prints as "app.model.Shop@1a".
		builder.append(this.shop);
		builder.append(", imageUrl=");
		builder.append(this.imageUrl);
		builder.append(", publishedSince=");
		builder.append(this.publishedSince);
		builder.append(", title=");
		builder.append(this.title);
		builder.append(", desc=");
		builder.append(this.description);
		builder.append(", buttonName=");
		builder.append(this.buttonName);
		builder.append(", viewsCountShowed=");
		builder.append(this.showViewsCount);
		builder.append(')');
		return builder.toString();
	}
}
