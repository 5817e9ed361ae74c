/*
 * Serializable monthly summary whose month, title, total and year all stay strings, so total is
 * not parsed as a number here. Only month and year have setters; title and total come only from
 * deserialization.
 */
package app.model;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class MonthlySummary implements Serializable {

    @SerializedName("month")
    private String month;

    @SerializedName("title")
    private String title;

    @SerializedName("total")
    private String total;

    @SerializedName("year")
    private String year;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getTitle() {
        return title;
    }

    public String getTotal() {

        return total;
    }

    public void setYear(String year) {

        this.year = year;
    }

    public String getYear() {

        return year;
    }
}
