/*
 * Immutable value for one settings row, read by SettingsAdapter when it binds a row.
 */
package menu;

/**
 * One row of the settings list: icon, title, description and the navigation action it opens.
 */
public final class SettingsItem {
    /**
     * A drawable resource id; SettingsAdapter passes it to setImageResource.
     */
    private final int icon;
    private final String title;
    private final String description;
    /**
     * Handed unchanged to the adapter's tap callback.
     */
    private final int actionId;

    /**
     * No checks are made: a null title or description reaches TextView.setText as given.
     */
    public SettingsItem(int icon, String title, String description, int actionId) {
        this.icon = icon;
        this.title = title;
        this.description = description;
        this.actionId = actionId;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getActionId() {
        return actionId;
    }
}
