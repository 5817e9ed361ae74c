/*
 * Reads one payment method object and hands its fields to the PaymentMethodFactory singleton,
 * which creates the PaymentMethod that is returned.
 */
package app.json;

import org.json.JSONException;
import org.json.JSONObject;

import app.cache.ResponseParser;
import app.model.PaymentMethod;
import app.model.PaymentMethodFactory;

public final class PaymentMethodParser implements ResponseParser<PaymentMethod> {


    @Override
    public PaymentMethod parse(String text) throws JSONException {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "text");
        // Malformed text throws JSONException before the factory is reached.
        JSONObject jsonObject = new JSONObject(text);
        // Every key is optional. id defaults to -1, name, debited and type default to empty
        // strings, and is_default defaults to false, so even an empty object reaches the factory.
        int id = jsonObject.optInt("id", -1);
        String name = jsonObject.optString("name", "");
        String debitedName = jsonObject.optString("debited", "");
        boolean isDefault = jsonObject.optBoolean("is_default", false);
        String type = jsonObject.optString("type", "");

        PaymentMethodFactory factory = PaymentMethodFactory.INSTANCE;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name, "name");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(debitedName, "debitedName");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(type, "type");

        return factory.createPaymentMethod(id, name, debitedName, isDefault, type);
    }
}
