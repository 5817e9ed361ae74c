/*
 * clearSession removes the encrypted data and turns biometric unlock off in CarloPreferences;
 * clear is another name for it.
 */
package app.session

import android.content.Context
import com.velrelin.carlo.views.Utils.CarloPreferences

/**
 * Clears what a signed-in session leaves outside the user's own preferences: the sign-up payload
 * and the biometric unlock, whose PIN goes with the user.
 */
object SessionManager {

    fun clearSession(context: Context) {
        val preferences = CarloPreferences.getInstance(context)
        preferences.clearEncryptedData()
        preferences.setBiometricEnabled(false)
    }

    fun clear(context: Context) = clearSession(context)
}
