/*
 * Builds a settings screen that loads the stored user and the device language into switches and
 * radio buttons, then sends each user change to the server through CustomerApi. The notification
 * and e-mail receipt switches use guard flags that a touch sets, so only a user toggle opens the
 * confirm dialog or starts a remote update. Reverts done in code pass through the listener without
 * doing either. Language and theme choices are stored and the app is relaunched. Logout and
 * account deletion end in a provider sign-out, cleared preferences and a restart at the splash
 * screen.
 */
package com.velrelin.carlo.views.settings.fragments

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velrelin.carlo.R
import com.velrelin.carlo.masters.BaseActivity
import com.velrelin.carlo.masters.BaseFragment
import com.velrelin.carlo.views.Utils.CarloPreferences
import com.velrelin.carlo.views.Utils.SocialLoginHelper
import com.velrelin.carlo.views.CarloUser.SplashScreenActivity
import com.facebook.AccessToken
import com.facebook.FacebookSdk
import com.facebook.Profile
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.messaging.FirebaseMessaging
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import app.ids.ViewIds
import callbacks.DialogListener
import app.locale.LocaleManager
import app.model.FriendsViewModel as Customer
import app.model.PaymentProvider
import api.customer.CommonRequest
import api.customer.CustomerApi
import java.util.Locale

class GeneralSettings : BaseFragment() {
    /**
     * True when the next notifications switch change comes from a touch. The first handled change
     * clears it, so later changes made in code (restoreSwitchState, the error callback) only
     * update notificationsEnabled.
     */
    private var switchGuard = true
    /**
     * Mirrors the notifications switch: every change event writes it before the guard check, and
     * updateRemoteSetting sends it to the server.
     */
    private var notificationsEnabled = true
    /**
     * Same role as switchGuard, for the e-mail receipt switch.
     */
    private var emailGuard = true
    /**
     * Mirrors the e-mail receipt switch and is the value sent by updateEmailReceipt.
     */
    private var emailReceiptsEnabled = true
    private var languageGuard = true
    /**
     * The activity's shared progress bar rather than one in this fragment's layout, so it stays
     * reachable from callbacks that use the activity view.
     */
    private lateinit var mProgressView: ProgressBar
    /**
     * Loaded once when the view is created. The success callbacks change one flag on it and save
     * the whole object back to preferences.
     */
    private lateinit var customer: Customer
    /**
     * Language of the default locale when the view was built. changeLanguage compares the chosen
     * code with it to decide on a relaunch, and its error callback restores the radio buttons from
     * it.
     */
    private lateinit var currentLang: String
    /**
     * Plain codes from Locale, e.g. Locale("fr").language is "fr". The language listener maps each
     * radio button to one of these.
     */
    private lateinit var english: String
    private lateinit var french: String
    private lateinit var spanish: String
    private lateinit var catalan: String

    /**
     * Inflates the layout and sets each control's starting state from stored data before attaching
     * its listener, so building the screen sends no request and restarts nothing. It then wires
     * every control to its handler.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_general_settings, container, false)
        // Looked up on the activity, not on the inflated view, because the progress bar belongs to
        // the hosting activity.
        mProgressView = requireActivity().findViewById(R.id.proccess_indicator)
        customer = CarloPreferences.getInstance(view.context).GetUser()

        // Set before the change listener is attached further down, so this initial value neither
        // opens a dialog nor calls the server.
        view.findViewById<SwitchCompat>(ViewIds.notificationsSwitch).isChecked =
            customer.isNotificationsOn()

        view.findViewById<SwitchCompat>(ViewIds.emailReceiptSwitch).isChecked =
            customer.isEmailReceiptOn()

        // At most one button ends up checked. A default language outside the four, e.g. "de",
        // leaves all of them unchecked.
        val lang = Locale.getDefault().language
        currentLang = lang
        english = Locale("en").language
        french = Locale("fr").language
        spanish = Locale("es").language
        catalan = Locale("ca").language
        view.findViewById<RadioButton>(ViewIds.englishRadioButton).isChecked =
            currentLang == english
        view.findViewById<RadioButton>(ViewIds.frenchRadioButton).isChecked =
            currentLang == french
        view.findViewById<RadioButton>(ViewIds.spanishRadioButton).isChecked =
            currentLang == spanish
        view.findViewById<RadioButton>(ViewIds.catalanRadioButton).isChecked =
            currentLang == catalan

        // Attached after the initial checks above, so it fires only for later changes. Checked ids
        // outside the four buttons are ignored.
        view.findViewById<RadioGroup>(ViewIds.languageRadioGroup)
            .setOnCheckedChangeListener { group, checkedId ->
                // languageGuard is false while a failed change puts the old language back.
                if (!languageGuard) return@setOnCheckedChangeListener
                val lang = when (checkedId) {
                    ViewIds.englishRadioButton -> english
                    ViewIds.frenchRadioButton -> french
                    ViewIds.spanishRadioButton -> spanish
                    ViewIds.catalanRadioButton -> catalan
                    else -> return@setOnCheckedChangeListener
                }

                changeLanguage(lang)

            }


        // MODE_NIGHT_NO picks light and MODE_NIGHT_YES picks dark. Any other stored value,
        // including MODE_NIGHT_FOLLOW_SYSTEM, checks the system button. This runs before the
        // listener is attached, so it causes no restart.
        val themeMode = CarloPreferences.getInstance(view.context).getThemeMode()
        checkRadioButton(
            when (themeMode) {
                AppCompatDelegate.MODE_NIGHT_NO -> view.findViewById<RadioButton>(ViewIds.lightThemeRadioButton)
                AppCompatDelegate.MODE_NIGHT_YES -> view.findViewById<RadioButton>(ViewIds.darkThemeRadioButton)
                else -> view.findViewById<RadioButton>(ViewIds.systemThemeRadioButton)
            }
        )

        // Each new selection is stored and the app restarts at once. No server call is made for
        // the theme.
        view.findViewById<RadioGroup>(ViewIds.themeRadioGroup)
            .setOnCheckedChangeListener { _, checkedId ->
                val nightMode = when (checkedId) {
                    ViewIds.lightThemeRadioButton -> AppCompatDelegate.MODE_NIGHT_NO
                    ViewIds.darkThemeRadioButton -> AppCompatDelegate.MODE_NIGHT_YES
                    ViewIds.systemThemeRadioButton -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                    else -> return@setOnCheckedChangeListener
                }
                setThemeMode(nightMode)

            }


        view.findViewById<TextView>(ViewIds.sectionHeader)
            .setOnClickListener {
                toggleSection(view, it)
            }

        view.findViewById<TextView>(ViewIds.secondarySectionHeader)
            .setOnClickListener {
                toggleSecondarySection(view, it)
            }

        // Example: the user slides the switch off. notificationsEnabled becomes false, the guard
        // is true, the dialog opens and the guard is cleared. If the user cancels,
        // restoreSwitchState sets the switch back on, and this listener only writes true to the
        // field.
        view.findViewById<SwitchCompat>(ViewIds.notificationsSwitch)
            .setOnCheckedChangeListener { _, isChecked ->
                notificationsEnabled = isChecked
                if (switchGuard) {
                    val confirmationText = if (isChecked) R.string.on_confirmation else R.string.off_confirmation

                    // Only turning the setting off asks for confirmation. Turning it on goes
                    // straight to the server.
                    if (!isChecked) {
                        showSwitchConfirmDialog(
                            getString(confirmationText),
                            8
                        )
                    } else {
                        updateRemoteSetting(
                            8
                        )
                    }
                    // Cleared after one handled change, so changes made in code until the next
                    // touch skip the dialog and the server call.
                    switchGuard = false
                }

            }

        // Returns false so the touch is not consumed and the switch still toggles normally after
        // the guard is raised.
        view.findViewById<SwitchCompat>(ViewIds.notificationsSwitch)
            .setOnTouchListener { v, event ->
                switchGuard = true
                false
            }

        // Works like the notifications switch above, with id 7 and its own guard and field.
        view.findViewById<SwitchCompat>(ViewIds.emailReceiptSwitch)
            .setOnCheckedChangeListener { _, isChecked ->
                emailReceiptsEnabled = isChecked
                if (emailGuard) {

                    if (!isChecked) {
                        showSwitchConfirmDialog(
                            getString(R.string.email_receipt_off_confirmation),
                            7
                        )
                    } else {
                        updateRemoteSetting(
                            7
                        )
                    }
                    emailGuard = false
                }

            }

        view.findViewById<SwitchCompat>(ViewIds.emailReceiptSwitch)
            .setOnTouchListener { v, event ->
                emailGuard = true
                false
            }


        // Logout asks for confirmation, calls the server, then signs out locally.
        view.findViewById<TextView>(ViewIds.logoutText)
            .setOnClickListener {
                showConfirmDialog(
                    getString(R.string.logout_name), getString(R.string.logout_confirmation),
                    object :
                        DialogListener {
                        override fun onConfirm() {
                            mProgressView.visibility = View.VISIBLE
                            // The callback ignores the error, so the local sign-out happens
                            // whether or not the server call succeeded.
                            CustomerApi
                                .create((requireActivity() as BaseActivity).getCommonRequest())
                                .logout("") { error, response ->
                                    val city = CarloPreferences.getInstance(view.context).selectedCity
                                    signOutFromProviders(city)
                                }
                        }

                        override fun onCancel() {

                        }
                    })
            }

        view.findViewById<TextView>(ViewIds.deleteAccountText)
            .setOnClickListener {
                showDeleteAccountDialog()
            }

        return view
    }

    /**
     * First of two steps: submit here only opens the code dialog, which performs the deletion.
     */
    private fun showDeleteAccountDialog() {
        val dialog = Dialog(requireContext())
        // Transparent window background so only the layout's own shape shows.
        if (dialog.window != null) {
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
        dialog.setContentView(R.layout.dialog_delete_account)
        dialog.show()
        dialog.findViewById<View>(R.id.button_submit)
            .setOnClickListener {
                dialog.dismiss()
                showDeleteAccountCodeDialog()
            }
        dialog.findViewById<View>(R.id.cancel_button)
            .setOnClickListener {
                dialog.dismiss()
            }

    }

    private fun showDeleteAccountCodeDialog() {
        val dialog = Dialog(requireContext())
        if (dialog.window != null) {
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        }
        dialog.setContentView(R.layout.dialog_confirm_delete_account)
        dialog.show()

        val codeEditText = dialog.findViewById<EditText>(R.id.et_code)
        val layout = dialog.findViewById<TextInputLayout>(R.id.input_code)

        dialog.findViewById<View>(R.id.button_submit)
            .setOnClickListener {
                // Example: empty input shows the required-field error. Any text not equal to the
                // action_delete string shows the matching error. Only an exact match dismisses the
                // dialog and calls deleteAccount.
                val code: String = codeEditText.text.toString()

                val errorRes = when {
                    TextUtils.isEmpty(code) -> R.string.error_field_required
                    code != getString(R.string.action_delete) -> R.string.error_delete_matching
                    else -> {
                        dialog.dismiss()

                        mProgressView.visibility = View.VISIBLE
                        CustomerApi
                            .create((requireActivity() as BaseActivity).getCommonRequest())
                            .deleteAccount { error, response ->
                                val city = PaymentProvider.createWithCode("", "")

                                signOutFromProviders(city)
                            }
                        // Leaves the click handler so the error display below runs only for the
                        // two failure cases.
                        return@setOnClickListener
                    }
                }

                // The dialog stays open with the error shown on the input layout, so the user can
                // retry.
                layout.error = getString(errorRes)
                layout.requestFocus()
            }

        dialog.findViewById<View>(R.id.cancel_button)
            .setOnClickListener {
                dialog.dismiss()
            }
    }

    /**
     * Closes the dialog and puts the switch back where it was. Only dialog and switchId are used.
     */
    private fun dismissAndRevert(
        dialog: Dialog,
        settings: GeneralSettings,
        switchId: Int,
        it: View
    ) {
        dialog.dismiss()
        restoreSwitchState(switchId)
    }

    /**
     * Preferences are cleared first and the provider is saved afterwards, so it survives the wipe.
     */
    private fun clearSessionAndRestart(provider: PaymentProvider) {
        CarloPreferences.getInstance(context).clear()
        CarloPreferences.getInstance(requireContext()).saveWholeCity(provider)

        val intent = Intent(FacebookSdk.getApplicationContext(), SplashScreenActivity::class.java)
        // These flags clear the existing task, so the splash screen becomes the only activity and
        // the back button cannot return to the signed-in screens.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    /**
     * Google is checked first, then Facebook, and the two are not combined. Only the Google and
     * plain branches call clearSessionAndRestart here; the Facebook branch hands city to
     * SocialLoginHelper.
     */
    private fun signOutFromProviders(city: PaymentProvider) {
        when {
            GoogleSignIn.getLastSignedInAccount(requireContext()) != null -> {

                val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .build()
                val mGoogleSignInClient = GoogleSignIn.getClient(requireActivity(), gso)

                // Clearing and restarting wait until Google's sign-out completes.
                mGoogleSignInClient.signOut()
                    .addOnCompleteListener(requireActivity()) {
                        clearSessionAndRestart(city)
                    }
            }
            Profile.getCurrentProfile() != null && AccessToken.getCurrentAccessToken() != null -> {
                SocialLoginHelper.logoutFacebook(context, city)
            }
            else -> {
                clearSessionAndRestart(city)
            }
        }
    }

    /**
     * Shared title-and-message confirm dialog. Each button dismisses the dialog before calling the
     * listener.
     */
    private fun showConfirmDialog(title: String, msg: String, listener: DialogListener) {
        val dialog = Dialog(requireContext())
        if (dialog.window != null)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setContentView(R.layout.dialog_confirm)
        (dialog.findViewById<View>(R.id.textView) as TextView).text = title
        (dialog.findViewById<View>(R.id.text) as TextView).text = msg

        dialog.show()

        dialog.findViewById<View>(R.id.button_submit).setOnClickListener {
            dialog.dismiss()
            listener.onConfirm()
        }

        dialog.findViewById<View>(R.id.cancel_button).setOnClickListener {
            dialog.dismiss()
            listener.onCancel()
        }
    }

    // switchId: 7 is the e-mail receipt switch, 8 the notifications switch
    protected fun restoreSwitchState(switchId: Int) {
        // Sets the switch to the negation of its field. That fires the change listener, which
        // writes the restored value back into the field. Example: after a cancelled turn-off the
        // field is false, so the switch goes back on and the field becomes true.
        when (switchId) {
            8 -> requireView()
                .findViewById<SwitchCompat>(ViewIds.notificationsSwitch)
                .isChecked = !notificationsEnabled
            7 -> requireView()
                .findViewById<SwitchCompat>(ViewIds.emailReceiptSwitch)
                .isChecked = !emailReceiptsEnabled

        }
    }

    /**
     * Topic names follow prefix_lang_customer_android; with prefix P and language fr the topic is
     * P_fr_customer_android. The stored user's notification flag decides whether a topic is
     * joined. Every outcome is logged under the tag "topic".
     */
    protected fun updateTopicSubscription(new_lang:String?, context: Context? = this.context) {
        var that=""
        val isNotificationsOn = CarloPreferences.getInstance(context).GetUser().isNotificationsOn()
        Log.e("topic","\n\n")
        Log.e("topic","new_lang:${new_lang}")
        Log.e("topic","isNotificationsOn:${isNotificationsOn}\n\n")


        // With a new language, the topic for the new language is joined only if notifications are
        // on, and the topic for the language still held by LocaleManager is left when it differs
        // from the new one; this must
        // run before setLocale changes that language.
        if (new_lang!=null){

            if (isNotificationsOn){
                FirebaseMessaging.getInstance().apply {
                    subscribeToTopic("${CarloPreferences.getInstance(context).getTopicPrefix()}_${new_lang}_customer_android")
                }
                Log.e("topic", """
                    sub to:${CarloPreferences.getInstance(context).getTopicPrefix()}_${new_lang}_customer_android
                    
                    """.trimIndent())
            }

            // Compares the language still held by LocaleManager with the new one. When they are
            // equal, the topic just joined is not left again.
            if (LocaleManager.getInstance(context).getLanguage() != new_lang) {
                FirebaseMessaging.getInstance().apply {
                    unsubscribeFromTopic("${CarloPreferences.getInstance(context).getTopicPrefix()}_${LocaleManager.getInstance(context).getLanguage()}_customer_android")
                }
            }
            that="""
                unsub from:${CarloPreferences.getInstance(context).getTopicPrefix()}_${new_lang}_customer_android
                
                """

        }else{
            // Without a new language, the current language's topic follows the notification flag:
            // joined when on, left when off.
            if (isNotificationsOn){
                FirebaseMessaging.getInstance().apply {
                    subscribeToTopic("${CarloPreferences.getInstance(context).getTopicPrefix()}_${LocaleManager.getInstance(context).getLanguage()}_customer_android")
                }
                that="""
                    sub to:${CarloPreferences.getInstance(context).getTopicPrefix()}_${LocaleManager.getInstance(context).getLanguage()}_customer_android
                    
                    """
            }
            else{
                FirebaseMessaging.getInstance().apply {
                    unsubscribeFromTopic("${CarloPreferences.getInstance(context).getTopicPrefix()}_${LocaleManager.getInstance(context).getLanguage()}_customer_android")
                }
                that="""
                    unsub from:${CarloPreferences.getInstance(context).getTopicPrefix()}_${LocaleManager.getInstance(context).getLanguage()}_customer_android
                    
                    """
            }
        }
        Log.e("topic", that.trimIndent())
    }

    /**
     * Disables the matching switch while the request runs so it cannot be toggled again mid-call.
     * Both callbacks hide the progress bar and enable the switch again.
     */
    private fun updateRemoteSetting(switchId: Int) {
        // The replies may come after the screen is left; they store through the application context.
        val appContext = requireContext().applicationContext
        when (switchId) {
            7 -> {
                mProgressView.visibility = View.VISIBLE
                requireView().findViewById<SwitchCompat>(ViewIds.emailReceiptSwitch).isEnabled =
                    false
                // Error handler passed to CommonRequest: it hides the progress bar, flips the
                // switch back and re-enables it.
                CustomerApi.create(
                    CommonRequest(
                        context
                    ) { errorType, input ->
                        mProgressView.visibility = View.GONE
                        view?.findViewById<SwitchCompat>(ViewIds.emailReceiptSwitch)?.isChecked =
                            !emailReceiptsEnabled
                        emailReceiptsEnabled = !emailReceiptsEnabled
                        showDebugToast(input)
                        view?.findViewById<SwitchCompat>(ViewIds.emailReceiptSwitch)?.isEnabled =
                            true
                    }
                ).updateEmailReceipt(emailReceiptsEnabled) { error, response ->
                    mProgressView.visibility = View.GONE
                    // The customer is saved through the application context captured above, so the
                    // save works even after the fragment has left.
                    customer.setEmailReceiptOn(emailReceiptsEnabled)
                    val preferences = CarloPreferences.getInstance(appContext)
                    preferences.saveUser(customer)

                    showDebugToast(response)
                    view?.findViewById<SwitchCompat>(ViewIds.emailReceiptSwitch)?.isEnabled =
                        true
                }

            }

            8 -> {
                mProgressView.visibility = View.VISIBLE
                requireView().findViewById<SwitchCompat>(ViewIds.notificationsSwitch).isEnabled =
                    false
                CustomerApi.create(
                    CommonRequest(
                        context
                    ) { errorType, input ->
                        mProgressView.visibility = View.GONE
                        view?.findViewById<SwitchCompat>(ViewIds.notificationsSwitch)?.isChecked =
                            !notificationsEnabled
                        notificationsEnabled = !notificationsEnabled
                        showDebugToast(input)
                        view?.findViewById<SwitchCompat>(ViewIds.notificationsSwitch)?.isEnabled =
                            true
                    }
                ).turnNotifications(notificationsEnabled) { error, response ->
                    mProgressView.visibility = View.GONE
                    // Saved before updateTopicSubscription runs below, because that method reads
                    // the notification flag from the stored user.
                    customer.setNotificationsOn(notificationsEnabled)
                    val preferences = CarloPreferences.getInstance(appContext)
                    preferences.saveUser(customer)

                    showDebugToast(response)
                    view?.findViewById<SwitchCompat>(ViewIds.notificationsSwitch)?.isEnabled =
                        true
                    // Passing null makes the current language's topic follow the flag that was
                    // just saved.
                    updateTopicSubscription(null, appContext)
                }

            }
        }

    }

    /**
     * Confirm dialog used only when a switch is being turned off. Submit sends the update; cancel
     * reverts the switch.
     */
    private fun showSwitchConfirmDialog(msg: String, switchId: Int) {
        // Initialize the dialog
        val dialog = Dialog(requireContext())
        if (dialog.window != null)
            dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog.setContentView(R.layout.dialog_confirm)
        // Not cancelable, so back or an outside tap cannot close it and leave the switch flipped
        // with neither an update nor a revert.
        dialog.setCancelable(false)
        // Change the dialog message
        val text = dialog.findViewById<TextView>(R.id.text)
        text.text = msg

        // Show the dialog
        dialog.show()

        // Set OnClickListener for the submit button
        dialog.findViewById<View>(R.id.button_submit).setOnClickListener {
            dialog.dismiss()
            updateRemoteSetting(switchId)

        }

        // Set OnClickListener for the cancel button
        dialog.findViewById<View>(R.id.cancel_button).setOnClickListener {
            dismissAndRevert(
                dialog,
                this,
                switchId,
                it
            )
        }
    }

    private fun checkRadioButton(button: RadioButton) {
        button.isChecked = true
    }

    /**
     * Relaunches the app's own launch activity with a cleared task, so the new theme applies to
     * every screen.
     */
    private fun restartApp() {
        val intent = Intent(
            context?.packageManager?.getLaunchIntentForPackage(
                context?.packageName!!
            )
        )
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    /**
     * The mode is stored before the restart so the relaunched app can read it.
     */
    private fun setThemeMode(nightMode: Int) {
        val preferences = CarloPreferences.getInstance(context)

        preferences.setTheme(nightMode)

        restartApp()
    }


    /**
     * Animates the card's layout change, shows or hides the secondary content, and turns the arrow
     * to 180 degrees when expanded or 0 when collapsed, over 200 ms.
     */
    private fun toggleSecondarySection(view: View, it: View?) {
        val transition = AutoTransition()
        TransitionManager.beginDelayedTransition(view.findViewById<CardView>(ViewIds.settingsCard), transition)
        val rotation = if (view.findViewById<ConstraintLayout>(
                ViewIds.secondarySectionContent).visibility == View.VISIBLE) {
            view.findViewById<ConstraintLayout>(ViewIds.secondarySectionContent).visibility = View.GONE
            0f
        } else {
            view.findViewById<ConstraintLayout>(ViewIds.secondarySectionContent).visibility = View.VISIBLE
            180f
        }
        view.findViewById<ImageView>(ViewIds.secondarySectionArrow).animate()
            .rotation(rotation)
            .setDuration(200)
            .start()
    }

    /**
     * Same as toggleSecondarySection, for the first section and its arrow.
     */
    private fun toggleSection(view: View, it: View?) {
        val transition = AutoTransition()
        TransitionManager.beginDelayedTransition(view.findViewById<CardView>(ViewIds.settingsCard), transition)
        val rotation = if (view.findViewById<ConstraintLayout>(
                ViewIds.sectionContent).visibility == View.VISIBLE) {
            view.findViewById<ConstraintLayout>(ViewIds.sectionContent).visibility = View.GONE
            0f
        } else {
            view.findViewById<ConstraintLayout>(ViewIds.sectionContent).visibility = View.VISIBLE
            180f
        }
        view.findViewById<ImageView>(ViewIds.sectionArrow).animate()
            .rotation(rotation)
            .setDuration(200)
            .start()
    }

    /**
     * Sends the chosen code with the stored token. On success it updates topics and the locale and
     * relaunches; on error it puts the radio buttons back to currentLang.
     */
    private fun changeLanguage(lang: String) {
        val token = CarloPreferences.getInstance(context).getToken()
        mProgressView.visibility = View.VISIBLE
        CustomerApi.create(
            CommonRequest(
                context
            ) { errorType, input ->
                languageGuard = false
                view?.findViewById<RadioButton>(ViewIds.englishRadioButton)?.isChecked =
                    this.currentLang == this.english
                view?.findViewById<RadioButton>(ViewIds.frenchRadioButton)?.isChecked =
                    this.currentLang == this.french
                view?.findViewById<RadioButton>(ViewIds.spanishRadioButton)?.isChecked =
                    this.currentLang == this.spanish
                view?.findViewById<RadioButton>(ViewIds.catalanRadioButton)?.isChecked =
                    this.currentLang == this.catalan
                languageGuard = true
                mProgressView.visibility = View.GONE
                showDebugToast(input)
            }
        ).changeLang(lang, token) { error, response ->
            mProgressView.visibility = View.GONE
            // Runs before setLocale because it reads the old language from LocaleManager to leave
            // that topic. After setLocale the old code would be gone.
            updateTopicSubscription(lang)
            LocaleManager.getInstance(context).setLocale(context, lang)
            showDebugToast(response)
            // A relaunch happens only when the chosen language differs from the one at view
            // creation. Choosing the current one again updates topics and the locale without
            // restarting.
            if (currentLang != lang) {
                val intent = Intent(
                    context?.packageManager?.getLaunchIntentForPackage(
                        context?.packageName!!
                    )
                )
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
