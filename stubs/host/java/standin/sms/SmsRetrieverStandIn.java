// Stand-in for Play services' SMS Retriever, which can't run in a JVM test (no Play services, no SMS): when a text
// for the app arrives after the app has started the retriever, Play services hands it to the app as the
// SMS_RETRIEVED broadcast with a success status and the message. A test hands it a text the same way.
package standin.sms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;

public final class SmsRetrieverStandIn {
    private SmsRetrieverStandIn() {
    }

    /**
     * Delivers a received text to the app's SMS_RETRIEVED receivers, as Play services does, holding the retriever's
     * send permission that those receivers ask of the sender.
     */
    public static void receive(Context context, String message) {
        shadowOf((Application) context.getApplicationContext()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        // Nothing checks that the retriever was started or that the text carries the app's hash,
        // both of which Play services requires before it delivers a text.
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        intent.putExtra(SmsRetriever.EXTRA_STATUS, Status.RESULT_SUCCESS);
        intent.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
