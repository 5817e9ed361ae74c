/*
 * Gson-mapped daily summary with today's transaction count under "transactions_today" and a list
 * of MonthlySummary entries under "dates"; it has getters only.
 */
package app.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

public class DailySummary2 implements Serializable {

    public int getTransactionsToday() {
        return transactionsToday;
    }

    public ArrayList<MonthlySummary> getDates() {
        return dates;
    }

    @SerializedName("transactions_today")
    private int transactionsToday;

    @SerializedName("dates") ArrayList<MonthlySummary> dates;
}
