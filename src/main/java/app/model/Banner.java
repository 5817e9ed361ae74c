/*
 * Read-only Gson model of a banner. Each field is filled from the JSON key in its @SerializedName,
 * and the class has only getters, so its values come from deserialization alone.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Banner implements Serializable {

    /**
     * Boxed Integer, so it stays null when the JSON has no shop_id.
     */
    @SerializedName("shop_id")
    private Integer shopId;

    @SerializedName("link")
    private String link;
    @SerializedName("title")
    private String title;
    @SerializedName("text")
    private String text;
    @SerializedName("button_name")
    private String buttonName;
    @SerializedName("image")
    private String image;

    public String getText() {
        return text;
    }

    public String getButtonName() {
        return buttonName;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public Integer getShopId() {
        return shopId;
    }

    public String getTitle() {
        return title;
    }
}
