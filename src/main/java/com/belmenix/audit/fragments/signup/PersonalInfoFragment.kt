/*
 * Collects an email, password and phone number for a signup step, copying each field's text into
 * read-only public properties as the user types and restoring them from the saved-instance bundle
 * when the fragment is recreated. Pressing continue checks the email, then the password, marks the
 * first failing field with an error, and calls the onContinue callback only when both checks pass.
 * A layout listener hides the version and support labels whenever the root view is more than 200
 * dp taller than this view, and it is removed when the view is destroyed.
 */
package com.belmenix.audit.fragments.signup

import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.belmenix.audit.R
import com.belmenix.audit.utils.AppUtil

/**
 * Bundle keys for the three values; a field the user never edited is saved as null and restored as
 * null.
 */
private const val STATE_EMAIL = "email"
private const val STATE_PASSWORD = "password"
private const val STATE_PHONE_NUMBER = "phone_number"

class PersonalInfoFragment : Fragment() {

    companion object {
        fun newInstance() = PersonalInfoFragment()
    }

    /**
     * Only this fragment writes these values, on every text change, so the host can read them once
     * onContinue fires.
     */
    var email: String? = null
        private set
    var password: String? = null
        private set
    var phoneNumber: String? = null
        private set

    /**
     * Defaults to a no-op, so a valid continue does nothing until the host assigns a callback.
     */
    var onContinue: () -> Unit = { }

    private lateinit var emailLayout: TextInputLayout
    private lateinit var emailField: TextInputEditText
    private lateinit var passwordLayout: TextInputLayout
    private lateinit var passwordField: TextInputEditText
    private lateinit var phoneNumberField: TextInputEditText
    private lateinit var continueButton: Button
    private lateinit var versionLabel: TextView
    private lateinit var contactSupportLabel: TextView
    /**
     * Holds the same listener instance so onDestroyView can unregister exactly what was added.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private val emailRegex by lazy {
        Regex("\\A([A-Za-z0-9_\\.%\\+\\-]+)@([A-Za-z0-9_\\-]+\\.)+([A-Za-z]{2,})\\z")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On first creation the bundle is null, so all three values start as null.
        email = savedInstanceState?.getString(STATE_EMAIL)
        password = savedInstanceState?.getString(STATE_PASSWORD)
        phoneNumber = savedInstanceState?.getString(STATE_PHONE_NUMBER)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v: View = inflater.inflate(
            R.layout.fragment_signup_personal_info,
            container, false
        )

        emailLayout = v.findViewById(R.id.email_layout)
        emailField = v.findViewById(R.id.email_field)
        emailField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { /* Unused */ }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                email = s?.toString()
                // This only clears an error once the input becomes valid; errors are set only by
                // validate.
                if (isValidEmail(email)) emailLayout.isErrorEnabled = false
            }

            override fun afterTextChanged(s: Editable?) { /* Unused */ }
        })

        passwordLayout = v.findViewById(R.id.password_layout)
        passwordField = v.findViewById(R.id.password_field)
        passwordField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { /* Unused */ }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                password = s?.toString()
                if (isValidPassword(password)) passwordLayout.isErrorEnabled = false
            }

            override fun afterTextChanged(s: Editable?) { /* Unused */ }
        })

        phoneNumberField = v.findViewById(R.id.phone_number_field)
        // The formatting watcher is added first and rewrites the text, so phoneNumber gets the
        // displayed text with any inserted separators. The phone number is never validated.
        phoneNumberField.addTextChangedListener(PhoneNumberFormattingTextWatcher())
        phoneNumberField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { /* Unused */ }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                phoneNumber = s?.toString()
            }

            override fun afterTextChanged(s: Editable?) { /* Unused */ }
        })

        continueButton = v.findViewById(R.id.continue_button)
        continueButton.setOnClickListener { onContinueClicked() }

        versionLabel = v.findViewById(R.id.version_label)
        contactSupportLabel = v.findViewById(R.id.contact_support_label)

        versionLabel.text = AppUtil.getAppVersionFullName(requireContext())

        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            // For example, a 2400 px root with a 1500 px view gives 900 px, which is more than 200
            // dp (550 px at density 2.75), so the labels are hidden.
            val heightDiff = v.rootView.height - v.height
            val keyboardTreshold = dp(200f)
            val isKeyboardVisible: Boolean = heightDiff > keyboardTreshold

            versionLabel.visibility = if (isKeyboardVisible) View.GONE else View.VISIBLE
            contactSupportLabel.visibility = if (isKeyboardVisible) View.GONE else View.VISIBLE
        }
        layoutListener = listener
        v.viewTreeObserver.addOnGlobalLayoutListener(listener)

        return v
    }

    override fun onDestroyView() {
        // The view is still attached at this point, so its tree observer is reachable before super
        // tears it down.
        layoutListener?.let { view?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        layoutListener = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(STATE_EMAIL, email)
        outState.putString(STATE_PASSWORD, password)
        outState.putString(STATE_PHONE_NUMBER, phoneNumber)
    }

    private fun onContinueClicked() {
        // Validation stops at the first failure, so the password error appears only once the email
        // is valid.
        if (!validate()) return

        onContinue()
    }

    private fun validate(): Boolean {
        if (!isValidEmail(email)) {
            emailLayout.error = getString(R.string.signup_invalid_email)
            return false
        }

        if (!isValidPassword(password)) {
            passwordLayout.error = getString(R.string.signup_invalid_password)
            return false
        }

        return true
    }

    private fun isValidEmail(s: String?): Boolean = s != null && emailRegex.matches(s)
    /**
     * Only length is checked: 11 characters fail and 12 pass.
     */
    private fun isValidPassword(s: String?): Boolean = s != null && s.length >= 12

    /**
     * Despite the parameter name, this converts a dp value into pixels, and it needs an attached
     * context.
     */
    private fun dp(px: Float): Float = TypedValue.applyDimension(
        /* unit = */ TypedValue.COMPLEX_UNIT_DIP,
        /* value = */ px,
        /* metrics = */ requireContext().resources.displayMetrics,
    )
}
