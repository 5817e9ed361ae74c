/*
 * Gson model of the get_ad reply whose fields map one-to-one to the JSON keys in the annotations;
 * nothing changes them after parsing.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An ad shown once over the home screen (the get_ad reply). Its action and shop id say where the
 * app goes when the user taps its button.
 */
public class Ad implements Serializable {

    @SerializedName("name")
    private String name;

    @SerializedName("text")
    private String text;

    @SerializedName("button_text")
    private String buttonText;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("action")
    private String action;

    /**
     * Integer rather than int, so a missing or null shop_id stays null instead of becoming 0.
     */
    @SerializedName("shop_id")
    private Integer shopId;

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAction() {
        return action;
    }

    public Integer getShopId() {
        return shopId;
    }
}
