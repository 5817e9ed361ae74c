/*
 * Copies invited users into a fresh list of recent items, one per person in the given order; the
 * input list is only read.
 */
package mappers;

import java.util.ArrayList;
import java.util.List;

import app.model.Invited;
import app.recent.RecentItem;

/**
 * Turns invited users into entries of a "recent" avatar strip: the invitee's id, first name and
 * profile image.
 */
public class InviteeMapper {

    public List<RecentItem> map(List<Invited> invited) {
        List<RecentItem> items = new ArrayList<>();
        // A null list throws NullPointerException here; an empty one yields an empty list.
        for (Invited person : invited) {
            items.add(new RecentItem(person.getId(), person.getFirstName(), person.getProfileImg()));
        }
        return items;
    }
}
