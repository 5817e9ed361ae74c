/*
 * Handles Firebase Cloud Messaging messages and token refreshes. Data payloads that MoEngage
 * recognises go to its SDK. All others go to showNotification, which picks a target activity from
 * "ntf_type", may send a local broadcast (balance, friendship accepted, payment succeeded), and
 * posts a notification on the "carlo_customer" channel. A new token is passed to MoEngage and
 * saved locally. If an auth token exists it is also sent to the backend, and the device subscribes
 * to a topic. An authentication error from that backend call clears the session and restarts the
 * app at the splash screen.
 */
package com.velrelin.carlo.masters;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.velrelin.carlo.R;
import com.velrelin.carlo.views.CarloUser.FriendsActivity;
import com.velrelin.carlo.views.CarloUser.HomeActivity;
import com.velrelin.carlo.views.CarloUser.SentFriendRequestsActivity;
import com.velrelin.carlo.views.CarloUser.TransactionDetailsActivity;
import com.velrelin.carlo.views.Other.NotificationActivity;
import com.velrelin.carlo.views.Utils.AnalyticsHelper;
import com.velrelin.carlo.views.Utils.CarloPreferences;
import com.velrelin.carlo.views.payment.PaymentProcessActivity;
import com.velrelin.carlo.views.CarloUser.SplashScreenActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.cache.ErrorType;

import androidx.core.text.HtmlCompat;

import api.customer.CommonRequest;
import api.customer.CustomerApi;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Random;

import com.moengage.firebase.MoEFireBaseHelper;
import com.moengage.pushbase.MoEPushHelper;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.NotificationType;
import app.model.Transaction;

import app.json.TransactionParser;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Reads "cashback" from the JSON in "ntf_body"; optString gives an empty string when the key
     * is absent. A body that is not JSON throws, and showNotification's catch then switches the
     * target to the splash screen.
     */
    private void sendBalanceBroadcast(Map<String, String> data) throws JSONException {
        JSONObject bodyObject = new JSONObject(data.get("ntf_body"));
        String balance = bodyObject.optString("cashback");
        Intent balanceIntent = new Intent("notify_balance");
        balanceIntent.putExtra("balance", balance);
        sendBroadcast(balanceIntent);
    }

    private void showNotification(Map<String, String> data) {
        String ntf_text = data.get("ntf_text");
        String ntf_title = data.get("ntf_title");

        // A missing or non-numeric "ntf_type" makes parseInt throw NumberFormatException (null
        // included), so the type stays 0 and is matched against the codes below.
        int ntf_type = 0;
        try {
            ntf_type = Integer.parseInt(data.get("ntf_type"));
        } catch (NumberFormatException ex) {

        }
        // The notification id is a negated random int unless the message carries a transaction. In
        // that case the transaction id is used, so a later message for the same transaction
        // replaces the earlier notification.
        int transactionId = new Random().nextInt() * -1;
        Bitmap imageBitmap = null;
        Intent intent;
        try {
            if (ntf_type == NotificationType.TYPE_CANCEL_REQUEST.getCode()) {
                TransactionParser transactionParser = new TransactionParser();
                Transaction transaction = transactionParser.parse(data.get("ntf_body"));
                transactionId = transaction.getTransactionId();
                intent = new Intent(MyFirebaseMessagingService.this, TransactionDetailsActivity.class);
                intent.putExtra("transaction", transaction);
                intent.putExtra("reset_notification_counter", true);
                sendBalanceBroadcast(data);
            } else if (ntf_type == NotificationType.TYPE_NEW_PAYMENT_REQUEST.getCode()) {
                AnalyticsHelper.logEvent(getApplicationContext(), "receive_payment_request");
                intent = new Intent(MyFirebaseMessagingService.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The integer 2 tells HomeActivity which screen to open.
                intent.putExtra("navigate_to", 2);
            } else if (ntf_type == NotificationType.TYPE_NEW_FRIEND_REQUEST.getCode()) {
                intent = new Intent(MyFirebaseMessagingService.this, SentFriendRequestsActivity.class);
            } else if (ntf_type == NotificationType.TYPE_ACCEPT_FRIEND_REQUEST.getCode()) {
                intent = new Intent(MyFirebaseMessagingService.this, FriendsActivity.class);
                Intent friendshipAccepted = new Intent("friendship_accepted");
                sendBroadcast(friendshipAccepted);
            } else if (ntf_type == NotificationType.TYPE_PAYMENT_SUCCEEDED.getCode()) {
                TransactionParser transactionParser = new TransactionParser();
                Transaction transaction = transactionParser.parse(data.get("ntf_body"));
                transactionId = transaction.getTransactionId();
                intent = new Intent(MyFirebaseMessagingService.this, PaymentProcessActivity.class);
                intent.putExtra("transaction", transaction);
                Intent paymentSucceeded = new Intent("payment_succeeded");
                paymentSucceeded.putExtra("transaction", transaction);
                paymentSucceeded.putExtra("notification_text", ntf_text);
                sendBroadcast(paymentSucceeded);
            } else {
                if (ntf_type == NotificationType.TYPE_CASHBACK.getCode() || ntf_type == NotificationType.TYPE_FRIEND_CASHBACK.getCode()) {
                    sendBalanceBroadcast(data);
                }
                intent = new Intent(MyFirebaseMessagingService.this, NotificationActivity.class);
                // The image is downloaded on the calling thread. Any failure gives null, and the
                // notification then keeps its text-only style.
                imageBitmap = downloadBitmap(data.get("ntf_image"));
                intent.putExtra("notification_title", ntf_title);
                intent.putExtra("notification_text", ntf_text);
                intent.putExtra("image_path", data.get("ntf_image"));
            }
        } catch (Exception ex) {
            intent = new Intent(MyFirebaseMessagingService.this, SplashScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // A random request code keeps each PendingIntent separate, so a new notification does not
        // overwrite the extras of an earlier one that is still showing.
        PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this,
                new Random().nextInt(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The title falls back to app_name when it is null, the literal text "null" or empty. The
        // text is read as HTML, and the expanded view drops trailing newlines.
        androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(this, "carlo_customer")
                .setSmallIcon(R.drawable.logo_notification)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setContentTitle((ntf_title == null || ntf_title.equals("null") || ntf_title.equals("")) ? getString(R.string.app_name) : ntf_title)
                .setStyle(new androidx.core.app.NotificationCompat.BigTextStyle()
                        .bigText(CarloPreferences.getInstance(getApplicationContext()).trimTrailingNewlines(HtmlCompat.fromHtml(ntf_text == null ? "" : ntf_text, 0))))
                .setContentText(HtmlCompat.fromHtml(ntf_text == null ? "" : ntf_text, 0)).setAutoCancel(true)
                .setSound(defaultSoundUri).setContentIntent(pendingIntent);
        // When an image was downloaded, BigPictureStyle replaces BigTextStyle. bigLargeIcon(null)
        // hides the large icon while the notification is expanded.
        if (imageBitmap != null) {
            notificationBuilder.setLargeIcon(imageBitmap);
            notificationBuilder.setStyle(new androidx.core.app.NotificationCompat.BigPictureStyle()
                    .bigPicture(imageBitmap)
                    .bigLargeIcon(null));
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String channelId = "carlo_customer";
        // The channel is created on every notification. Creating it again with the same id does
        // not change the importance a user has already set for it.
        NotificationChannel channel = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);
        manager.createNotificationChannel(channel);
        Notification notification = notificationBuilder.build();
        manager.notify(transactionId, notification);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0) {
            Log.e("FirebaseMessaging", "Message data payload: " + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.e("FirebaseMessaging", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        // MoEngage payloads are rendered by its SDK, so showNotification is not called for them.
        if (MoEPushHelper.getInstance().isFromMoEngagePlatform(remoteMessage.getData())) {
            MoEFireBaseHelper.getInstance().passPushPayload(getApplicationContext(), remoteMessage.getData());
        } else {
            showNotification(remoteMessage.getData());
        }
    }

    /**
     * Reacts only to AuthenticationError; other error types from the token upload are ignored.
     */
    private void handleAuthenticationError(ErrorType errorType, String message) {
        if (errorType == ErrorType.AuthenticationError) {
            CarloPreferences.getInstance(getApplicationContext()).clearSession();
            Intent intent = new Intent(getApplicationContext(), SplashScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            Toast.makeText(getApplicationContext(), HtmlCompat.fromHtml(message, 0), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNewToken(String token) {
        MoEFireBaseHelper.getInstance().passPushToken(getApplicationContext(), token);
        CarloPreferences.getInstance(getApplicationContext()).savePushToken(token);

        // An empty auth token means no signed-in session, so the token is only stored locally. The
        // result of the upload is ignored.
        if (!CarloPreferences.getInstance(getApplicationContext()).getAuthToken().isEmpty()) {
            CustomerApi customerApi = CustomerApi.create(new CommonRequest(getApplicationContext(),
                    (ErrorType errorType, String message) -> handleAuthenticationError(errorType, message)));
            customerApi.saveToken(token, (success, result) -> {
            });
        }
        try {
            // Any failure to subscribe to the topic is ignored.
            FirebaseMessaging.getInstance().subscribeToTopic("/topics/carlo_customer_android");
        } catch (Exception ex) {
        }
    }

    /**
     * Returns null for any exception, including a null or malformed URL and network errors.
     * decodeStream also returns null for data it cannot decode.
     */
    public Bitmap downloadBitmap(String url) {
        try {
            URL connection = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) connection.openConnection();
            conn.setDoInput(true);
            conn.connect();
            Bitmap imageBitmap = BitmapFactory.decodeStream(conn.getInputStream());
            return imageBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
