/*
 * Routes app start by stored flags. A logged-in user goes straight to MainActivity, and a user who
 * has not finished the presentation goes to PresentationActivity. Only otherwise is the
 * authentication layout with its navigation host shown. Activity results are passed on to the
 * fragment in that host when it is an AuthenticationFragment.
 */
package com.bribeno.android.ui.authentications.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment

import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.services.PreferenceHelper
import com.bribeno.android.ui.authentications.fragments.AuthenticationFragment
import com.bribeno.android.ui.commons.activities.MainActivity

class AuthenticationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Login is checked first, so a logged-in user skips the presentation even if it was never
        // completed.
        if (PreferenceHelper.isLogin) {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else if (!PreferenceHelper.isCompletedPresentation) {
            startActivity(Intent(this, PresentationActivity::class.java))
            finish()
        } else {
            setContentView(R.layout.activity_authentication)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var fragment = findFragmentFromNavHost()
        if (fragment is AuthenticationFragment) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun findFragmentFromNavHost(): Fragment {
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.activity_authentication_host_fragment) as NavHostFragment
        // The host can be found only after setContentView has run, which happens only in the last
        // branch of onCreate.
        return navHostFragment.childFragmentManager.fragments[0]
    }

    fun onBackClick(view: View) {
    }

}
