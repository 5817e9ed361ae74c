/*
 * Holds one transaction's amount text, creation time, shop, split name, payment-only flag and
 * status, read by Gson or set through setters. The status is kept as a string and tested by three
 * predicates.
 */
package app.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Payment transaction with its amount, shop and status.
 */
public class PaymentTransaction implements Serializable {

	public String getAmount() {
		return this.amount;
	}

	public String getCreatedAt() {
		return this.createdAt;
	}

	public String getSplitByName() {
		// Treats the literal text "null" like a missing value, so callers get null in both cases.
		if (splitByName == null || splitByName.equals("null")) {
			return null;
		}
		return splitByName;
	}

	public int getId() {
		return this.id;
	}

	public int getPaymentOnly() {
		return this.paymentOnly;
	}

	public Shop getShop() {
		return this.shop;
	}

	public boolean isApproved() {
		// Exact, case-sensitive match. Status starts as "", so before a status is set all three
		// predicates return false; a null status would make them throw.
		return this.status.equals("approved");
	}

	public boolean isDeclined() {
		return this.status.equals("declined");
	}

	public boolean isPending() {
		return this.status.equals("pending");
	}

	public void setAmount(String str) {
		this.amount = str;
	}

	public void setCreatedAt(String date) {
		this.createdAt = date;
	}

	public void setSplitByName(String str) {
		this.splitByName = str;
	}

	public void setId(int i) {
		this.id = i;
	}

	public void setPaymentOnly(int order) {
		this.paymentOnly = order;
	}

	public void setShop(Shop shopModel) {
		this.shop = shopModel;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@SerializedName("amount")
	private String amount;

	@SerializedName("created_at")
	private String createdAt;

	@SerializedName("split_by_name")
	private String splitByName;

	@SerializedName("id")
	private int id;

	/**
	 * Stored as an int from "is_payment_only" and returned unchanged by getPaymentOnly.
	 */
	@SerializedName("is_payment_only")
	private int paymentOnly;

	@SerializedName("shop")
	private Shop shop;

	@SerializedName("status")
	private String status = "";
}
