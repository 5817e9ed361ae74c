/*
 * Serializable pair of lists: requests of Promotion and friends of TextTriple, both starting
 * empty. The setters replace the list objects rather than copying into them, so passing null makes
 * the matching getter return null.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FriendsLists implements Serializable {
    private ArrayList<Promotion> requests = new ArrayList<>();
    private ArrayList<TextTriple> friends = new ArrayList<>();

    public ArrayList<Promotion> getRequests() {
        return requests;
    }

    public void setRequests(ArrayList<Promotion> requests) {
        this.requests = requests;
    }

    public ArrayList<TextTriple> getFriends() {
        return friends;
    }

    public void setFriends(ArrayList<TextTriple> friends) {
        this.friends = friends;
    }
}
