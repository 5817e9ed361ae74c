/*
 * Invitation record that Gson fills from JSON keys such as invitation_id and image_url. It has no
 * setters and no constructor, so its values come only from deserialization. since stays a raw
 * string, and removable is false when the key is missing.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public final class FriendInvitation {
    @SerializedName("name")
    private String name;
    @SerializedName("invitation_id")
    private String invitationId;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("since")
    private String since;
    @SerializedName("removable")
    private boolean removable;

    public final String getSince() {
        return this.since;
    }

    public final String getInvitationId() {
        return this.invitationId;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getName() {
        return this.name;
    }

    public final boolean isRemovable() {
        return this.removable;
    }
}
