/*
 * Gson target for a friends response. The "data" array becomes the Friend2 list, and three counts
 * report accepted friends, pending requests and sent requests. The getters return the stored list
 * as is, so changes made through it change this object. Keys missing from the JSON leave the
 * counts at 0 and the list null.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class FriendsResponse implements Serializable {


    @SerializedName("friends_count")
    private int friendsCount;

    @SerializedName("pending_requests_count")
    private int pendingRequestsCount;

    @SerializedName("sent_requests_count")
    private int sentRequestsCount;
    @SerializedName("data")
    private ArrayList<Friend2> friends;

    public int getFriendsCount() {
        return friendsCount;
    }

    public ArrayList<Friend2> getFriends() {
        return friends;
    }

    public int getPendingRequestsCount() {
        return pendingRequestsCount;
    }

    public int getSentRequestsCount() {
        return sentRequestsCount;
    }

    public void setFriendsCount(int friendsCount) {
        this.friendsCount = friendsCount;
    }

    public void setFriends(ArrayList<Friend2> friends) {
        this.friends = friends;
    }

    public void setPendingRequestsCount(int pendingRequestsCount) {
        this.pendingRequestsCount = pendingRequestsCount;
    }

    public void setSentRequestsCount(int sentRequestsCount) {
        this.sentRequestsCount = sentRequestsCount;
    }
}
