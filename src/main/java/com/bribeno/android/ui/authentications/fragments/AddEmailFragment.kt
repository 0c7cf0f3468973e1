/*
 * Handles the email step of first login. The Next tap hides the keyboard, validates the field and
 * hands the trimmed email to AddEmailViewModel. Three LiveData observers drive the result: a
 * spinner, a red snackbar for non-empty errors, and a switch to MainActivity once the response
 * says success. The observers must be attached before the first tap so that no result is missed.
 */
package com.bribeno.android.ui.authentications.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.ui.authentications.viewmodels.AddEmailViewModel
import com.bribeno.android.ui.commons.activities.MainActivity
import com.bribeno.android.utils.Validator

/**
 * The navigation_email step: a first login without an email adds one, then MainActivity opens.
 */
class AddEmailFragment : Fragment() {

    private lateinit var addEmailViewModel: AddEmailViewModel
    private lateinit var mActivity: BaseActivity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The host activity must be a BaseActivity, since the cast throws otherwise; it supplies
        // hideKeyboard and the snackbar context.
        mActivity = activity as BaseActivity
        addEmailViewModel = ViewModelProvider(this).get(AddEmailViewModel::class.java)
        return inflater.inflate(R.layout.fragment_add_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are bound to the view lifecycle, so they stop when the view is destroyed and
        // are attached again if it is recreated.
        observeLiveData()
        val etEmail = view.findViewById<EditText>(R.id.etEmail)
        view.findViewById<TextView>(R.id.tvNext).setOnClickListener {
            mActivity.hideKeyboard(etEmail)
            // The validator decides on its own whether the email is acceptable; when it rejects
            // the email, no request is made.
            if (Validator.isValidEmail(etEmail)) {
                addEmailViewModel.addEmail(etEmail.text.toString().trim())
            }
        }
    }

    private fun observeLiveData() {
        addEmailViewModel.isLoading.observe(viewLifecycleOwner, {
            requireView().findViewById<ProgressBar>(R.id.pbLoading).visibility =
                if (it) View.VISIBLE else View.GONE
        })
        addEmailViewModel.errorMessage.observe(viewLifecycleOwner, {
            // An empty message means there is nothing to show.
            if (it.isNotEmpty()) {
                Validator.showSnackBarAlert(mActivity, requireView(), it, R.color.colorRed)
            }
        })
        addEmailViewModel.responseData.observe(viewLifecycleOwner, {
            // The seeded empty Login is not a success; a stored email makes the login complete.
            if (it.success.equals("true", true)) {
                // The auth activity is finished first so that back from MainActivity does not
                // return to this step.
                mActivity.finish()
                startActivity(Intent(mActivity, MainActivity::class.java))
            }
        })
    }
}
