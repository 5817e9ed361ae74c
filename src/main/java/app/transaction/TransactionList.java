/*
 * Mutable holder for the prepay rows. It starts with an empty list, setItems replaces that list,
 * and getLineItems returns the same list as getItems.
 */
package app.transaction;

import app.details.LineItem;

import java.util.ArrayList;

/**
 * The breakdown a prepay request returns before a payment is confirmed: one LineItem per row.
 */
public class TransactionList {

    private ArrayList<LineItem> items = new ArrayList<>();

    public ArrayList<LineItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<LineItem> items) {
        this.items = items;
    }

    public ArrayList<LineItem> getLineItems() {
        return items;
    }
}
