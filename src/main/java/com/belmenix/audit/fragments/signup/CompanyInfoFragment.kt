/*
 * Collects a company name and a country for a signup step, and calls the host's onSubmit only when
 * the typed country matches an entry in the country list. Text watchers keep companyName and
 * countryCode in step with the two fields. countryCode holds the matching entry's code, or null
 * when no display name matches exactly. Both values go into the saved-state bundle and are read
 * back in onCreate, and onViewStateRestored refills the country field from the saved code. A
 * layout listener hides two labels while the keyboard is open and is removed in onDestroyView.
 */
package com.belmenix.audit.fragments.signup

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.belmenix.audit.R
import com.belmenix.audit.utils.AppUtil
import com.belmenix.audit.utils.CountryList

class CompanyInfoFragment : Fragment() {

    companion object {
        fun newInstance(): CompanyInfoFragment = CompanyInfoFragment()
    }

    /**
     * Set by the host and run only after validate passes. It defaults to a no-op, so an unset
     * callback makes submit do nothing beyond validation.
     */
    var onSubmit: () -> Unit = {}

    private lateinit var companyNameField: TextInputEditText
    private lateinit var countryLayout: TextInputLayout
    private lateinit var countryField: AutoCompleteTextView
    private lateinit var submitButton: Button
    private lateinit var versionLabel: TextView
    private lateinit var disclaimerLabel: TextView
    private lateinit var contactSupportLabel: TextView
    /**
     * Loaded on first use, then shared by the adapter, the validator and both name/code lookups,
     * so all of them see the same entries.
     */
    private val countryList by lazy { CountryList.getCountryList() }
    /**
     * Kept so onDestroyView can remove the same listener instance that was added.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    var companyName: String? = null
        private set

    /**
     * Null whenever the country text is not exactly a display name in countryList, for example a
     * partial entry. validate relies on this.
     */
    var countryCode: String? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before the view exists. With no saved bundle, both values stay null.
        companyName = savedInstanceState?.getString(STATE_COMPANY_NAME)
        countryCode = savedInstanceState?.getString(STATE_COUNTRY_CODE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_signup_company_info, container, false)

        companyNameField = root.findViewById(R.id.company_name_field)
        companyNameField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                companyName = s?.toString()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        countryLayout = root.findViewById(R.id.country_layout)

        countryField = root.findViewById(R.id.country_field)
        countryField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // This is an exact, case-sensitive match on the display name, so editing a chosen
                // country back to a prefix resets countryCode to null.
                countryCode = s?.toString()?.let { countryCode(it) }

                // The error is cleared only on a match. A non-match leaves any shown error in
                // place until the next submit.
                countryCode?.also {
                    countryLayout.isErrorEnabled = false
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        countryField.setAdapter(
            ArrayAdapter(
                requireActivity(),
                R.layout.list_item_country,
                countryList
            )
        )
        countryField.validator = CountryValidator()

        submitButton = root.findViewById(R.id.submit_button)
        submitButton.setOnClickListener { onSubmitClicked() }

        versionLabel = root.findViewById(R.id.version_label)
        contactSupportLabel = root.findViewById(R.id.contact_support_label)
        versionLabel.text = AppUtil.getAppVersionFullName(requireContext())

        disclaimerLabel = root.findViewById(R.id.disclamer_label)

        // Replaces the disclaimer link whose URL is exactly "#terms_and_conditions", so tapping it
        // opens the terms dialog instead of following the URL.
        onUrlClicked(disclaimerLabel, "#terms_and_conditions") {
            showTermsAndConditions()
        }

        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            // When the keyboard resizes the window, the fragment's root shrinks but the window's
            // root view does not, so this difference approximates the keyboard height.
            val heightDiff = root.rootView.height - root.height
            // The 200 dp threshold is converted to pixels, e.g. 525 px at density 2.625. Smaller
            // gaps, such as system bars, count as keyboard closed.
            if (heightDiff > dp(200f)) { // keyboard opened
                // Keyboard triggered
                versionLabel.visibility = View.GONE
                contactSupportLabel.visibility = View.GONE
            } else { // keyboard closed
                versionLabel.visibility = View.VISIBLE
                contactSupportLabel.visibility = View.VISIBLE
            }
        }
        layoutListener = listener
        root.viewTreeObserver.addOnGlobalLayoutListener(listener)

        return root
    }

    override fun onDestroyView() {
        // view is still non-null here because super has not run yet, so the listener is removed
        // from the same observer it was added to.
        layoutListener?.let { view?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        layoutListener = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(STATE_COMPANY_NAME, companyName)
        outState.putString(STATE_COUNTRY_CODE, countryCode)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // This runs after the views restore their own state, so it overwrites the field's restored
        // text. setText also fires the watcher, which derives countryCode again. An unknown code
        // gives a null name, which leaves the field empty.
        savedInstanceState?.getString(STATE_COUNTRY_CODE)?.also {
            countryField.setText(countryName(it))
        }
    }


    private fun onSubmitClicked() {
        if (validate()) {
            onSubmit()
        }
    }

    private fun validate(): Boolean {
        // Only the country is checked, so an empty company name still passes.
        if (countryCode == null) {
            countryLayout.error = getString(R.string.signup_invalid_country)
            return false
        }
        return true
    }

    /**
     * Takes the first match, so duplicate codes resolve to the earliest entry.
     */
    private fun countryName(code: String): String? = countryList.firstOrNull { it.code == code }?.displayName

    private fun countryCode(displayName: String): String? =
        countryList.firstOrNull { it.displayName == displayName }?.code

    private fun showTermsAndConditions() {
        val dialog = TermsAndConditionsFragment()
        dialog.show(parentFragmentManager, "terms_and_conditions_dialog")
    }

    /**
     * Inner so that it can use this fragment's countryList and countryCode.
     */
    inner class CountryValidator : AutoCompleteTextView.Validator {
        override fun isValid(text: CharSequence): Boolean = countryCode(text.toString()) != null

        override fun fixText(invalidText: CharSequence): CharSequence? {
            val typed = invalidText.toString()
            // This is a case-insensitive prefix match. With entries "Abc" and "Abd", typing "ab"
            // matches two and returns null, while "abc" matches one.
            val matches = countryList.filter { it.displayName.startsWith(typed, ignoreCase = true) }
            return if (matches.size == 1) matches.first().toString() else null
        }
    }

    class TermsAndConditionsFragment : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val inflater = requireActivity().layoutInflater
            val view = inflater.inflate(R.layout.dialog_terms, null)
            // Makes the links inside the terms text respond to taps.
            view.findViewById<TextView>(R.id.terms_and_conditions_text).movementMethod =
                LinkMovementMethod.getInstance()
            // show() runs during creation, and the shown dialog is returned to the DialogFragment.
            return AlertDialog.Builder(requireActivity())
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    /**
     * Converts the given dp value to pixels using the current display density.
     */
    private fun dp(px: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, resources.displayMetrics)

}
