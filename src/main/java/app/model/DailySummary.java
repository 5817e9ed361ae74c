/*
 * Holds one day's transaction count and total amount, with the date kept as the string received
 * from JSON.
 */
package app.model;

import com.google.gson.annotations.SerializedName;
import java.math.BigDecimal;

public class DailySummary {

	public int getCount() {
		return this.count;
	}

	public String getDate() {
		return this.date;
	}

	public BigDecimal getTotal() {
		return this.total;
	}

	@SerializedName("count")
	private int count;

	@SerializedName("date")
	private String date;

	@SerializedName("total")
	private BigDecimal total;
}
