package app.model;

/**
 * Maps numeric notification codes to kinds of notification, and each constant keeps its own code.
 */
public enum NotificationType {

    TYPE_CASHBACK(2),
    TYPE_CANCEL_REQUEST(3),
    TYPE_NEW_PAYMENT_REQUEST(16),
    TYPE_NEW_FRIEND_REQUEST(17),
    TYPE_ACCEPT_FRIEND_REQUEST(18),
    TYPE_GENERAL_NEWS(7),
    TYPE_PAYMENT_SUCCEEDED(22),
    TYPE_FRIEND_CASHBACK(23);

    private int code;

    NotificationType(int code) {
        this.setCode(code);
    }

    /**
     * Switches on literal numbers rather than on each constant's code, so setCode never changes
     * what this returns. Code 2 and every unmatched code, e.g. 99, give TYPE_CASHBACK.
     */
    public static NotificationType fromCode(int code) {
        switch (code) {
            case 3:
                return TYPE_CANCEL_REQUEST;

            case 16:
                return TYPE_NEW_PAYMENT_REQUEST;

            case 17:
                return TYPE_NEW_FRIEND_REQUEST;

            case 18:
                return TYPE_ACCEPT_FRIEND_REQUEST;

            case 7:
                return TYPE_GENERAL_NEWS;

            case 23:
                return TYPE_FRIEND_CASHBACK;
            case 22:
                return TYPE_PAYMENT_SUCCEEDED;
            default:
                return TYPE_CASHBACK;

        }
    }

    public int getCode() {
        return code;
    }

    /**
     * Changes the code of the shared enum constant for the whole process.
     */
    public void setCode(int code) {
        this.code = code;
    }
}
