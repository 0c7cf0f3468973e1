/*
 * Shows the activity_update_number layout. onBackClick takes a View so it can serve as a click
 * handler, and it only delegates to onBackPressed.
 */
package com.bribeno.android.ui.account.activities

import android.os.Bundle
import android.view.View
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity

class UpdateNumberActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_update_number)
    }



    fun onBackClick(view: View) {
        onBackPressed()
    }
}
