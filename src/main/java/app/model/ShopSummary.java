/*
 * Summarises a shop: name, cover image URL, id, category name, QR code, cashback percentage,
 * amount and two integer flags. It is filled either by Gson through the empty constructor or by
 * copying from a Shop or a PaymentTransaction's shop.
 */
package app.model;

import com.google.gson.annotations.SerializedName;
import java.math.BigDecimal;

public class ShopSummary {

	public ShopSummary() {
	}

	public ShopSummary(String businessName, String coverImageUrl, int shopId) {
		this.businessName = businessName;
		this.coverImageUrl = coverImageUrl;
		this.shopId = shopId;
	}

	public ShopSummary(PaymentTransaction model) {
		// Requires the transaction's shop to be non-null; the cover image URL receives the shop's
		// getCategory value, and the remaining fields keep their defaults.
		this(model.getShop().getBusinessName(), model.getShop().getCategory(), model.getShop().getId());
	}

	public ShopSummary(Shop model) {
		this.qrCode = model.getQrCode();
		this.businessName = model.getBusinessName();
		// Copies from Shop as written: categoryName from getSchedule, coverImageUrl from
		// getCategory, and paymentOnly becomes 1 when isActive is true, else 0. amount stays zero
		// and express stays 0, so isExpress returns false.
		this.categoryName = model.getSchedule();
		this.cashbackPercentage = String.valueOf(model.getCashbackPercentage());
		this.coverImageUrl = model.getCategory();
		this.shopId = model.getId();
		this.paymentOnly = model.isActive() ? 1 : 0;
	}

	public BigDecimal getAmount() {
		return this.amount;
	}

	public String getCashbackPercentage() {
		return this.cashbackPercentage;
	}

	public String getCategoryName() {
		return this.categoryName;
	}

	public String getQrCode() {
		return this.qrCode;
	}

	public int getShopId() {
		return this.shopId;
	}

	public String getCoverImageUrl() {
		return this.coverImageUrl;
	}

	public String getBusinessName() {
		return this.businessName;
	}

	public boolean isExpress() {
		return this.express == 1;
	}

	public int getPaymentOnly() {
		return this.paymentOnly;
	}

	@SerializedName("amount")
	private BigDecimal amount = new BigDecimal(0);

	@SerializedName("cashback_percentage")
	private String cashbackPercentage;

	@SerializedName("category_name")
	private String categoryName;

	@SerializedName("qr_code")
	private String qrCode;

	@SerializedName("shop_id")
	private int shopId;

	@SerializedName("cover_image_url")
	private String coverImageUrl;

	@SerializedName("business_name")
	private String businessName;

	@SerializedName("express")
	private int express;

	@SerializedName("is_payment_only")
	private int paymentOnly;
}
