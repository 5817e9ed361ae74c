/*
 * Clears the saved user credentials through CarloPreferences; calling it again simply clears them
 * again.
 */
package app.migration

import android.content.Context
import com.velrelin.carlo.views.Utils.CarloPreferences

/**
 * Earlier versions could leave the password in plain text in the preferences; it is removed once.
 */
object PasswordMigrator {

    fun migrate(context: Context) {
        CarloPreferences.getInstance(context).clearUserCreds()
    }
}
