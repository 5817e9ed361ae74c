/*
 * Switches and banner content for the home screen, filled by Gson from keys such as
 * show_carlo_shop and banner_link. There are no setters, so values come only from deserialization.
 * Booleans missing from the JSON stay false, strings stay null and shopId stays 0.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class HomeSections {
    /**
     * The field name differs from its JSON key. Renaming the field keeps parsing intact, but
     * changing the annotation changes which key is read.
     */
    @SerializedName("show_carlo_shop")
    private boolean showShop;

    @SerializedName("show_pay_bank_card")
    private boolean showPayBankCard;

    @SerializedName("payment_between_friends_active")
    private boolean paymentBetweenFriendsActive;

    @SerializedName("banner_active")
    private boolean bannerActive;

    @SerializedName("topup_active")
    private boolean topupActive;

    @SerializedName("refer_active")
    private boolean referActive;

    /**
     * Read from its own key, so it can be true while customizedBanner or colorCustomizedBanner is
     * null.
     */
    @SerializedName("show_customized_banner")
    private boolean showCustomizedBanner;

    @SerializedName("customized_banner")
    private String customizedBanner;

    /**
     * Kept as the raw string from the JSON; nothing here parses it into a colour.
     */
    @SerializedName("color_customized_banner")
    private String colorCustomizedBanner;

    @SerializedName("banner_title")
    private String bannerTitle;

    @SerializedName("banner_text")
    private String bannerText;

    @SerializedName("banner_image")
    private String bannerImage;

    @SerializedName("button_name")
    private String buttonName;

    @SerializedName("banner_link")
    private String bannerLink;

    /**
     * An int, so a missing key reads as 0 rather than null.
     */
    @SerializedName("shop_id")
    private int shopId;

    public String getButtonName() {
        return buttonName;
    }

    public String getBannerImage() {
        return bannerImage;
    }

    public String getBannerLink() {
        return bannerLink;
    }

    public String getBannerText() {
        return bannerText;
    }

    public String getBannerTitle() {
        return bannerTitle;
    }

    public String getColorCustomizedBanner() {
        return colorCustomizedBanner;
    }

    public String getCustomizedBanner() {
        return customizedBanner;
    }

    public int getShopId() {
        return shopId;
    }

    public boolean isBannerActive() {
        return bannerActive;
    }

    public boolean isShowShop() {
        return showShop;
    }

    public boolean isShowCustomizedBanner() {
        return showCustomizedBanner;
    }

    public boolean isReferActive() {
        return referActive;
    }

    public boolean isShowPayBankCard() {
        return showPayBankCard;
    }

    public boolean isTopupActive() {
        return topupActive;
    }

    public boolean isPaymentBetweenFriendsActive() {
        return paymentBetweenFriendsActive;
    }
}
