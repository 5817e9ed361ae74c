/*
 * Mutable holder for one payment entry's choices. It covers the label, method, code, price,
 * selected friend and phone, a split count and a selected flag. Every value except the method and
 * the flag is kept as a String, and there is no validation or synchronisation.
 */
package com.velrelin.carlo.views.payment;

import app.model.PaymentMethod;

public final class PaymentState {
    private String label;
    private PaymentMethod paymentMethod;
    private String code;
    /**
     * Starts as the string "-1" rather than null, so getSelectedId returns a value before any
     * selection.
     */
    private String selectedId = "-1";
    /**
     * The split count is text, defaulting to "1", so callers must parse it before using it as a
     * number.
     */
    private String splitCount = "1";
    private String price;
    private String friendName;
    private String phone;
    private boolean selected;


    public final String getLabel() {
        return label;
    }

    public final PaymentMethod getPaymentMethod() {
        return paymentMethod;
    }

    public final String getCode() {
        return code;
    }

    public final String getSelectedId() {
        return selectedId;
    }

    public final String getSplitCount() {
        return splitCount;
    }

    public final String getPrice() {
        return price;
    }

    public final String getFriendName() {
        return friendName;
    }


    public final String getPhone() {
        return phone;
    }

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setPaymentMethod(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    public final void setSplitCount(String splitCount) {
        this.splitCount = splitCount;
    }

    public final void setPrice(String price) {
        this.price = price;
    }

    /**
     * The displayName argument is stored as friendName and read back through getFriendName.
     */
    public final void setFriendName(String displayName) {
        this.friendName = displayName;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }
}
