/*
 * Collects payment form input. Amount, currency, card name, card number and a selected Gender are
 * held in MutableLiveData, while holder name, security code, user id and billing address are plain
 * fields. Each LiveData is created on the first call to its setter, and until then the getter
 * returns a default. The LiveData holders stay private, so callers read current values rather than
 * observe them.
 */
package app.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class PaymentDetailsViewModel extends ViewModel {

    private MutableLiveData<String> amount;
    private MutableLiveData<String> currency;
    private MutableLiveData<String> cardName;
    private MutableLiveData<String> cardNumber;
    private MutableLiveData<Gender> selectedType;
    private String holderName;
    private String securityCode;
    private String userId;
    private String billingAddress;

    public PaymentDetailsViewModel() {
    }

    public String getAmount() {
        // Returns "" only if setAmount was never called; after setAmount(null) the holder exists
        // and null is returned.
        return (this.amount == null ? "" : this.amount.getValue());
    }

    public String getCurrency() {
        return (this.currency == null ? "" : this.currency.getValue());
    }

    public String getCardNumber() {
        return (this.cardNumber == null ? "" : this.cardNumber.getValue());
    }

    public Gender getSelectedType() {
        // Gender.None is returned only before any setSelectedType call; afterwards the stored
        // value is returned, even if it is null.
        return (this.selectedType == null ? Gender.None : this.selectedType.getValue());
    }

    public String getCardName() {
        return (this.cardName == null ? "" : this.cardName.getValue());
    }

    public String getBillingAddress() {
        // Unlike the LiveData-backed getters, this returns null until setBillingAddress is called.
        return (this.billingAddress);
    }

    public void setAmount(String amount) {
        if (this.amount == null) {
            // Created lazily; setValue on a LiveData must run on the main thread.
            this.amount = new MutableLiveData<>();
        }
        this.amount.setValue(amount);
    }

    public void setCurrency(String amount) {
        if (this.currency == null) {
            this.currency = new MutableLiveData<>();
        }
        this.currency.setValue(amount);
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public void setCardNumber(String cardNumber) {
        if (this.cardNumber == null) {
            this.cardNumber = new MutableLiveData<>();
        }
        this.cardNumber.setValue(cardNumber);
    }

    public void setSelectedType(Gender selectedType) {
        if (this.selectedType == null) {
            this.selectedType = new MutableLiveData<>();
        }
        this.selectedType.setValue(selectedType);
    }

    public void setCardName(String cardName) {
        if (this.cardName == null) {
            this.cardName = new MutableLiveData<>();
        }
        this.cardName.setValue(cardName);
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }
}
