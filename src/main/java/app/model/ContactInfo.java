/*
 * Holds a business's contact details on top of what BusinessInfo carries, each parsed by Gson from
 * its @SerializedName key. Most getters return the raw field. The WhatsApp getters turn the stored
 * value into a full chat URL, and getOpenUrl adds a null guard on top.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ContactInfo extends BusinessInfo {
   @SerializedName("tiktok_link")
    private String tiktokLink;

    @SerializedName("terms_conditions_link")
    private String termsConditionsLink;

    @SerializedName("privacy_policy_link")
    private String privacyPolicyLink;

    @SerializedName("instagram_link")
    private String instagramLink;

    @SerializedName("facebook_link")
    private String facebookLink;


    @SerializedName("linkedin_link")
    private String linkedinLink;

    @SerializedName("website_link")
    private String websiteLink;

    @SerializedName("faqs_link")
    private String faqsLink;

    /**
     * Stored as received; getWhatsappLink adds the chat URL prefix only when read.
     */
    @SerializedName("whatsapp_link")
    private String whatsappLink;
    @SerializedName("email")
    private String email;
    @SerializedName("details")
    private String details;

    /**
     * Null when the JSON has no images key, since the field has no initializer.
     */
    @SerializedName("images")
    private List<ImageInfo> images;

    public final String getDetails() {
        return this.details;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getFacebookLink() {
        return this.facebookLink;
    }

    public final String getFaqsLink() {
        return this.faqsLink;
    }

    public final List<ImageInfo> getImages() {
        return this.images;
    }

    public final String getInstagramLink() {
        return this.instagramLink;
    }

    public final String getLinkedinLink() {
        return this.linkedinLink;
    }

    public final String getPrivacyPolicyLink() {
        return this.privacyPolicyLink;
    }

    public final String getTermsConditionsLink() {
        return this.termsConditionsLink;
    }

    public final String getTiktokLink() {

        return this.tiktokLink;
    }

    public final String getWebsiteLink() {
        return this.websiteLink;
    }

    /** Help screen names: the website, the FAQ page as help URL and the WhatsApp chat as open URL. */
    public final String getWebsite() {
        return this.websiteLink;
    }

    public final String getHelpUrl() {
        return this.faqsLink;
    }

    /**
     * Returns null when no WhatsApp value was parsed, and otherwise the built chat URL. Prefer it
     * to getWhatsappLink wherever the value may be missing.
     */
    public final String getOpenUrl() {
        return this.whatsappLink == null ? null : getWhatsappLink();
    }

    /**
     * Concatenates a fixed chat URL prefix with the stored value, e.g. 123 becomes the prefix
     * followed by 123. A null field makes the concatenation append the word null, which is why
     * getOpenUrl checks the field first.
     */
    public final String getWhatsappLink() {
        return "https://wa.me/" + this.whatsappLink;
    }
}
