/*
 * Lists the four actions that can be taken on a friend, each with a fixed integer value, and maps
 * each action to its confirmation text from string resources.
 */
package app.model;

import android.content.Context;

import com.velrelin.carlo.R;

public enum FriendAction {
    Accept(1),
    Decline(2),
    Unsend(3),
    Unfriend(4);

    private int value;

    FriendAction(int value) {
        setValue(value);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Accept needs no confirmation and yields an empty string. Only Unfriend formats its message
     * with the given name; Unsend and Decline ignore the name.
     */
    public String getConfirmMessage(Context context, String name) {
        switch (this) {
            case Accept:
                return "";

            case Unsend:
                return context.getResources().getString(R.string.confirm_unsend_friend);

            case Decline:
                return context.getResources().getString(R.string.confirm_decline_friend);

            case Unfriend:
                return context.getResources().getString(R.string.confirm_unfriend_friend,name);

            default:
                return "";
        }


    }
}
