/*
 * Names the three friend lists, accepted, pending and sent, with the values 1 to 3, and gives each
 * list the message shown when it has no entries.
 */
package app.model;

import android.content.Context;
import android.content.res.Resources;

import com.velrelin.carlo.R;

public enum  FriendListType {
    Accepted(1),
    Pending(2),
    Sent(3);

    private int value;

    FriendListType(int value) {
        setValue(value);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Each constant reads its own string resource. No current constant reaches the default branch,
     * which would return an empty string.
     */
    public String getEmptyMessage(Context context) {
        Resources resources = context.getResources();
        switch (this) {
            case Accepted:
                return resources.getString(R.string.no_friends);

            case Pending:
                return resources.getString(R.string.no_friends_requests);

            case Sent:
                return resources.getString(R.string.no_sent_friends_requests);

            default:
                return  "";
        }


    }
}
