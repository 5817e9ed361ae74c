/*
 * Carries per-category statistics read by Gson: a count, a total and a percentage as BigDecimal,
 * plus an id, name and icon URL; only id and name have setters.
 */
package app.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.math.BigDecimal;

public class CategoryStats implements Serializable {

	public int getCount() {
		return this.count;
	}

	public String getIconUrl() {
		return this.iconUrl;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public BigDecimal getPercentage() {
		return this.percentage;
	}

	public BigDecimal getTotal() {
		return this.total;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	@SerializedName("count")
	private int count;

	@SerializedName("icon_url")
	private String iconUrl;

	@SerializedName("id")
	private String id;

	@SerializedName("name")
	private String name;

	@SerializedName("total")
	private BigDecimal total = new BigDecimal(0);

	@SerializedName("percentage")
	private BigDecimal percentage = new BigDecimal(0);
}
