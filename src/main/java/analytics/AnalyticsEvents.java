/*
 * Builds analytics event names and parameter bundles and passes them to AnalyticsHelper. Every
 * event name gets the stored city code appended after an underscore. Bundle-based events also
 * carry a user id string made from a user id and that same city code. The city code and logged-in
 * user are read again from the preferences helper on each call, using the held context, so nothing
 * is cached between events.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.velrelin.carlo.views.Utils.AnalyticsHelper;
import com.velrelin.carlo.views.Utils.CarloPreferences;

import java.math.BigDecimal;

import app.model.FriendsViewModel;

public final class AnalyticsEvents {

   public static final Companion Companion = new Companion();

   private static final String signUpEvent = "sign_up";

   private static final String addCardEvent = "add_card";

   private static final String firstTransactionEvent = "first_transaction";

   private static final String userIdKey = "carlo_user_id";

   private static final String amountKey = "amount";

   private Context context;

   public AnalyticsEvents(Context context) {
      this.context = context;
   }

   /**
    * Joins the city code and id in that order, so id 42 with city code "ABC" gives "user_ABC_42";
    * a null city code would appear as the text "null".
    */
   private final String buildUserId(int userId, String cityCode) {
      return "user_" + cityCode + "_" + userId;
   }

   /**
    * Every bundle-based event starts from this, with the user id already under carlo_user_id, so
    * callers only add their own extra keys.
    */
   private final Bundle createBundle() {
      Bundle bundle = new Bundle();
      bundle.putString(userIdKey, this.getAnalyticsUserId());
      return bundle;
   }

   // Falls back to "user_null" when no user is logged in
   private final String getAnalyticsUserId() {
      FriendsViewModel user = CarloPreferences.getInstance(this.context).getLoggedInUser();
      if (user == null) {
         return "user_null";
      }
      String cityCode = CarloPreferences.getInstance(this.getContext()).getCityCode();
      int id = user.getId();
      return this.buildUserId(id, cityCode);
   }

   /**
    * Sends a name with no bundle, so no user id goes with it; with city code "ABC" the event is
    * "add_card_ABC".
    */
   public final void logAddCard() {
      AnalyticsHelper.logEvent(this.context, addCardEvent + '_' + CarloPreferences.getInstance(this.context).getCityCode());
   }

   public final void logFirstTransaction(BigDecimal amount) {
      Bundle bundle = this.createBundle();
      // intValue drops the fraction, so an amount of 12.75 is sent as 12, under the key
      // "quantity".
      bundle.putInt("quantity", amount.intValue());
      AnalyticsHelper.logEventWithBundle(this.getContext(), firstTransactionEvent + '_' + CarloPreferences.getInstance(this.getContext()).getCityCode(), bundle);
   }

   public final void logFriendPayment() {
      Context eventContext = this.context;
      AnalyticsHelper.logEvent(eventContext, "friend_payment_" + CarloPreferences.getInstance(eventContext).getCityCode());
   }

   public final Context getContext() {
      return this.context;
   }

   public final void logScreenView(String screenName) {
      Bundle bundle = this.createBundle();
      bundle.putString("screen_name", screenName);
      AnalyticsHelper.logEventWithBundle(this.getContext(), "screen_view_" + CarloPreferences.getInstance(this.getContext()).getCityCode(), bundle);
   }

   /**
    * Generic form for any caller-supplied name, so "promo" with city code "ABC" is logged as
    * "promo_ABC".
    */
   public final void logEvent(String event) {
      AnalyticsHelper.logEvent(this.context, event + "_" + CarloPreferences.getInstance(this.context).getCityCode());
   }

   public final void logReferButtonClick() {
      Context eventContext = this.context;
      AnalyticsHelper.logEvent(eventContext, "Refer_button_click_" + CarloPreferences.getInstance(eventContext).getCityCode());
   }

   public final void logSignUp() {
      AnalyticsHelper.logEvent(this.context, signUpEvent + '_' + CarloPreferences.getInstance(this.context).getCityCode());
   }

   /**
    * Builds the user id from the id passed in rather than from the stored user, so it does not
    * depend on a saved login; the bundle holds only that id.
    */
   public final void logSignUpForUser(int userId) {
      String cityCode = CarloPreferences.getInstance(this.context).getCityCode();
      Context eventContext = this.getContext();
      String prefix = signUpEvent;
      StringBuilder eventName = new StringBuilder();
      eventName.append(prefix);
      eventName.append('_');
      eventName.append(CarloPreferences.getInstance(this.getContext()).getCityCode());
      Bundle bundle = new Bundle();
      String key = userIdKey;
      bundle.putString(key, this.buildUserId(userId, cityCode));
      AnalyticsHelper.logEventWithBundle(eventContext, eventName.toString(), bundle);
   }

   public static final class Companion {
      private Companion() {
      }
   }

}
