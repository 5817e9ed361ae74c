/*
 * Builds a new list of recent-list rows from friends, one per friend, in input order.
 */
package mapper;

import java.util.ArrayList;
import java.util.List;

import app.model.Friend2;
import app.recent.RecentItem;

/** Turns friends into rows of the recent list: id, name and photo (FriendParser keeps the picture URL in email). */
public class FriendItemMapper {

    public List<RecentItem> map(ArrayList<Friend2> friends) {
        List<RecentItem> items = new ArrayList<>();
        // An empty list gives an empty result; a null one throws NullPointerException at this
        // loop.
        for (Friend2 friend : friends) {
            items.add(new RecentItem(friend.getId(), friend.getFirstName(), friend.getEmail()));
        }
        return items;
    }
}
