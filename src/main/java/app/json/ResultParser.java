/*
 * Deserializes the text into a ResultObject with a new Gson instance, returning null straight away
 * for null input.
 */
package app.json;

import app.cache.ResponseParser;
import app.model.CashbackWallet;
import app.model.ResultObject;

public final class ResultParser implements ResponseParser<ResultObject> {

    private final GsonParser2<CashbackWallet> walletParser = new GsonParser2<>(CashbackWallet.class);

    @Override
    public ResultObject parse(String text) {
        if (text == null) {
            return null;
        }
        com.google.gson.Gson gson = new com.google.gson.GsonBuilder().create();
        ResultObject result = gson.fromJson(text, ResultObject.class);
        return result;
    }
}
