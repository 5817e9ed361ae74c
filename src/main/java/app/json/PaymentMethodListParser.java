/*
 * Parses a JSON array of payment methods into a list by sending each element, as text, to the
 * shared PaymentMethodParser.
 */
package app.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import app.cache.ResponseParser;
import app.model.PaymentMethod;

public final class PaymentMethodListParser implements ResponseParser<List<PaymentMethod>> {

    private final PaymentMethodParser paymentMethodParser = new PaymentMethodParser();

    /**
     * Public so that callers already holding a JSONArray can skip reparsing. An empty array yields
     * an empty list, and a null array is rejected.
     */
    public final ArrayList<PaymentMethod> parseList(JSONArray data) throws JSONException {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(data, "data");
        ArrayList<PaymentMethod> arrayList = new ArrayList<>();
        int length = data.length();
        for (int i = 0; i < length; i++) {
            PaymentMethodParser paymentMethodParser = this.paymentMethodParser;
            String string = data.getString(i);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(string,"data.getString(i)");
            arrayList.add(paymentMethodParser.parse(string));
        }
        return arrayList;
    }

    @Override
    public List<PaymentMethod> parse(String s) throws JSONException {
        // Text that is not a JSON array throws JSONException here.
        JSONArray jsonArray = new JSONArray(s);

        return parseList(jsonArray);
    }
}
