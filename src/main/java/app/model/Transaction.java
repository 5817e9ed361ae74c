/*
 * Serializable record of one transaction, filled by Gson from the @SerializedName keys.
 * Unannotated fields such as flagged and ableToCancel are set through setters. The type string and
 * status drive the predicates for friend sent or received, top-up, and pending or active. getId,
 * getPaymentInfo and getPaidAmount return transactionId, buyThrow and cashPaid under other names.
 */
package app.model;

import app.details.LineItem;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class Transaction implements Serializable {
    private boolean flagged;

    /**
     * Returned by both getTransactionId and getId.
     */
    @SerializedName("id")
    private int transactionId;

    @SerializedName("url")
    private String url;

    @SerializedName("name")
    private String name;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("category_name")
    private String categoryName;

    /**
     * Stays null if cash_paid is absent, unlike amount, which starts at zero.
     */
    @SerializedName("cash_paid")
    private BigDecimal cashPaid;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("lw_transaction_id")
    private String lwTransactionId;

    @SerializedName("method")
    private String method;

    @SerializedName("shop_id")
    private Integer shopId;

    /**
     * Boxed like shopId, so a missing key leaves null instead of 0.
     */
    @SerializedName("customer_id")
    private Integer customerId;

    public void setCashbackEarned(BigDecimal cashbackEarned) {
        this.cashbackEarned = cashbackEarned;
    }

    public void setCashbackEarnedReferral(BigDecimal cashbackEarnedReferral) {
        this.cashbackEarnedReferral = cashbackEarnedReferral;
    }

    @SerializedName("cashback_earned")
    private BigDecimal cashbackEarned;

    public void setCashbackUsed(BigDecimal cashbackUsed) {
        this.cashbackUsed = cashbackUsed;
    }

    @SerializedName("cashback_used")
    private BigDecimal cashbackUsed;

    /**
     * Defaults to zero when the JSON has no amount, provided the object is created through its
     * constructor.
     */
    @SerializedName("amount")
    private BigDecimal amount= new BigDecimal(0);



    public void setCashPaid(BigDecimal cashPaid) {
        this.cashPaid = cashPaid;
    }

    @SerializedName("cashback_earned_referral")
    private BigDecimal cashbackEarnedReferral;

    /**
     * Marked transient, so both Java serialization and Gson with default settings skip it. It
     * starts as an empty list and changes only through setPaymentDetails.
     */
    @SerializedName("payment_details")
    private transient ArrayList<LineItem> paymentDetails = new ArrayList<>();

    /**
     * PaymentInfo is Serializable, so this field travels with the transaction under Java
     * serialization.
     */
    @SerializedName("buy_throw")
    private PaymentInfo buyThrow;

    /**
     * Handled like paymentDetails: transient, and empty until setReceivedDetails.
     */
    @SerializedName("received_details")
    private transient ArrayList<LineItem> receivedDetails = new ArrayList<>();

    private TransactionStatus status;
    @SerializedName("canceled_at")
    private String canceledAt;

    @SerializedName("type")
    private String type;

    /**
     * Boxed and defaults to false; an explicit JSON null replaces it with null.
     */
    @SerializedName("is_first_transaction")
    private Boolean firstTransaction=false;

    /**
     * Display forms of created_at ("dd/MM/yyyy" and "hh:mm a"), filled by TransactionParser.
     */
    private String date;
    private String time;

    /**
     * Backs isCancellable; false until setAbleToCancel(true).
     */
    private boolean ableToCancel;


    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setCustomerId(Integer customerId) {
        this.customerId = customerId;
    }

    public void setFirstTransaction(Boolean firstTransaction) {
        this.firstTransaction = firstTransaction;
    }

    public void setTransactionId(int transactionId) {
        this.transactionId = transactionId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLwTransactionId(String lwTransactionId) {
        this.lwTransactionId = lwTransactionId;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPaymentDetails(ArrayList<LineItem> paymentDetails) {
        this.paymentDetails = paymentDetails;
    }

    public void setBuyThrow(PaymentInfo buyThrow) {
        this.buyThrow = buyThrow;
    }

    public void setReceivedDetails(ArrayList<LineItem> receivedDetails) {
        this.receivedDetails = receivedDetails;
    }

    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

    public void setStatus(TransactionStatus status) {
        this.status = status;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCanceledAt() {
        return canceledAt;
    }

    public BigDecimal getCashbackEarned() {
        return cashbackEarned;
    }


    public BigDecimal getCashbackUsed() {
        return cashbackUsed;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getUrl() {
        return url;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public int getTransactionId() {
        return transactionId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLwTransactionId() {
        return lwTransactionId;
    }

    public String getMethod() {
        return method;
    }

    public String getName() {
        return name;
    }

    public ArrayList<LineItem> getPaymentDetails() {
        return paymentDetails;
    }

    public PaymentInfo getBuyThrow() {
        return buyThrow;
    }

    public ArrayList<LineItem> getReceivedDetails() {
        return receivedDetails;
    }

    public Integer getShopId() {
        return shopId;
    }

    public TransactionStatus getStatus() {
        return status;

    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public Boolean getFirstTransaction() {
        return firstTransaction;
    }

    public boolean isFriendReceived() {
        // Exact, case-sensitive match on friend received; a null type gives false.
        return type!=null && type.equals("friend received");
    }

    /**
     * A payment with a friend, sent (type "friend") or received ("friend received").
     */
    public boolean isFriendTransaction() {
        // Calling equals on the constant keeps a null type from throwing.
        return "friend".equals(type) || isFriendReceived();
    }

    /**
     * The cash_paid value; null when the JSON had none.
     */
    public BigDecimal getPaidAmount() {
        return cashPaid;
    }

    /**
     * A null status gives false.
     */
    public boolean isPendingOrActive(){
        return status==TransactionStatus.Active || status == TransactionStatus.Pending;
    }
    public boolean isTopUp(){
        // Accepts exactly top up or top up transaction; a null type gives false.
        return type!=null && (type.equals("top up") || type.equals("top up transaction"));
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setCanceledAt(String canceledAt) {
        this.canceledAt = canceledAt;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setAbleToCancel(boolean ableToCancel) {
        this.ableToCancel = ableToCancel;
    }

    public boolean isCancellable() {
        return ableToCancel;
    }

    /**
     * Same value as getTransactionId.
     */
    public int getId() {
        return transactionId;
    }

    /**
     * Same value as getBuyThrow.
     */
    public PaymentInfo getPaymentInfo() {
        return buyThrow;
    }
}
