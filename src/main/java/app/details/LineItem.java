/*
 * Gson-read row holding a label and a display-ready value; the extra getters return the same two
 * fields under other names.
 */
package app.details;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One row of a payment breakdown (a transaction's payment_details or received_details, or a
 * prepay list): a label and its already formatted value, both read by Gson.
 */
public class LineItem implements Serializable {

    /**
     * The JSON keys must stay "label" and "value", since TransactionListResponseParser maps each
     * prepay row onto this class.
     */
    @SerializedName("label")
    private String label;

    @SerializedName("value")
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    // The screens name the two columns differently: name/price in the prepay summary and
    // title/amount in the wallet rows of the transaction details.
    public String getName() {
        return label;
    }

    public String getPrice() {
        return value;
    }

    public String getTitle() {
        return label;
    }

    public String getAmount() {
        return value;
    }
}
