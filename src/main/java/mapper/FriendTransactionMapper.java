/*
 * Wraps one friend in a new Friend built from it; nothing else is changed or looked up.
 */
package mapper;

import app.model.Friend;
import app.model.Friend2;

/** Makes the payment participant that a transfer to this friend is sent to. */
public class FriendTransactionMapper {

    public Friend map(Friend2 friend) {
        return new Friend(friend);
    }
}
