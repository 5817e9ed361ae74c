/*
 * Transaction states with numeric codes, plus conversion from status strings.
 */
package app.model;

public enum TransactionStatus {

    Pending(2),
    Canceled(1),
    Active(0);

    private int code;

    TransactionStatus(int code) {
        this.setCode(code);
    }

    /**
     * Both paid and any unknown string give Active. A null value throws NullPointerException,
     * because a switch on a String dereferences it.
     */
    public static TransactionStatus fromValue(String value){
        switch (value) {
            case "paid":
                return Active;

            case "canceled":
                return Canceled;

            case "pending":
                return Pending;

            default:
                return Active;

        }
    }
    public void setCode(int code) {
        this.code = code;
    }
}
