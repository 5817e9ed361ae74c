/*
 * Immutable value for one entry of a recent strip; the fields are set once in the constructor and
 * only read afterwards.
 */
package app.recent;

/**
 * One entry of a "recent" strip (a friend or a merchant): the id of the thing it stands for, the
 * title shown under the avatar, and the avatar image URL.
 */
public class RecentItem {
    private final int id;
    private final String title;
    private final String imageUrl;

    public RecentItem(int id, String title, String imageUrl) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
