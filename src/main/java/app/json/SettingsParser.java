/*
 * Deserializes the text into a DailySummary2 with a new Gson instance built on each call.
 */
package app.json;

import app.cache.ResponseParser;
import app.model.DailySummary2;

public class SettingsParser implements ResponseParser<DailySummary2> {

    @Override
    public DailySummary2 parse(String s) {
        com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();
        DailySummary2 dailySummary2 = gson.fromJson(s, DailySummary2.class);
        return dailySummary2;
    }
}
