/*
 * Mutable record of a wallet entry or notification with text, date, two integers and a
 * NotificationType, filled through setters. A second set of getters reads the same fields under
 * other names, and getDisplayLabel picks fixed text or the label by type.
 */
package app.model;

public class WalletTransaction {

    private String title;
    private String description;
    private String date;

    private String label;

    public int getAmount() {
        return amount;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getDate() {
        return date;
    }

    public int getBalance() {
        return balance;
    }

    // NotificationParser keeps the body in title, the transaction id in balance and the friend
    // transaction id in amount.
    public String getMessage() {
        return title;
    }

    public int getReferenceId() {
        return balance;
    }

    public int getRelatedId() {
        return amount;
    }

    /**
     * Both default to 0 until their setters run.
     */
    private int amount, balance;

    private NotificationType type;

    public String getDisplayLabel(){
        // type must be set first, because switching on a null enum throws NullPointerException;
        // TYPE_FRIEND_CASHBACK gets fixed text and every other type returns label.
        switch(type){
            case TYPE_FRIEND_CASHBACK:
                return "friend received";
            default:
                return label;
        }
    }

    public NotificationType getType() {
        return type;
    }

    public WalletTransaction(){
        // Empty strings keep getTitle, getMessage and getDescription non-null until a setter
        // stores null; date and label start as null.
        title="";
        description="";
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setType(NotificationType type) { this.type = type; }
}
