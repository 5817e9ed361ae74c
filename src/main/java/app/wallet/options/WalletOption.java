/*
 * Immutable value for one wallet option, holding a display title, a drawable resource id for the
 * icon and an action string. All three are set once in the constructor and only read afterwards.
 */
package app.wallet.options;

/** One row of the wallet bottom sheet: its title, icon and the action it stands for. */
public class WalletOption {
    private final String title;
    private final int icon;
    private final String action;

    public WalletOption(String title, int icon, String action) {
        this.title = title;
        this.icon = icon;
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getAction() {
        return action;
    }
}
