/*
 * Wraps one AppEventsLogger per tracker. Trackers come only from Companion.forApplication, because
 * both constructors are private.
 */
package tracking;

import android.app.Application;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Reports payment revenue and valued events (such as used cashback) to the Facebook app events
 * logger of the application.
 */
public final class RevenueTracker {

    /**
     * The only Factory instance, since Factory's constructor is private.
     */
    public static final Factory Companion = new Factory();

    private final AppEventsLogger logger;

    private RevenueTracker(Application application) {
        this.logger = AppEventsLogger.newLogger(application);
    }

    /** Logs a purchase of the given amount in the given currency. */
    public void trackRevenue(BigDecimal amount, Currency currency) {
        logger.logPurchase(amount, currency);
    }

    /** Logs an event carrying a numeric value. */
    public void trackEvent(String name, double value) {
        // The value is passed to the logger as the event's numeric amount.
        logger.logEvent(name, value);
    }

    public static final class Factory {
        private Factory() {
        }

        public RevenueTracker forApplication(Application application) {
            // Each call builds a new tracker with its own logger; nothing is cached.
            return new RevenueTracker(application);
        }
    }
}
