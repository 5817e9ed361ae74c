/*
 * Pairs a Context with an ErrorListener so both travel as one object; both are set at construction
 * and only read afterwards.
 */
package app.cache;

import android.content.Context;

public class ErrorConfig {
    private Context context;
    private ErrorListener errorListener;

    public ErrorConfig(Context context, ErrorListener errorListener) {
        this.context = context;
        this.errorListener = errorListener;
    }

    public Context getContext() {
        return context;
    }

    public ErrorListener getErrorListener() {
        return errorListener;
    }
}
