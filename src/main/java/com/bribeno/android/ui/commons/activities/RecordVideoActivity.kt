/*
 * Shows the record-video layout and has no logic of its own; pressing back just finishes the
 * activity.
 */
package com.bribeno.android.ui.commons.activities

import android.os.Bundle
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity

class RecordVideoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record_video)
    }

    override fun onBackPressed() {
        finish()
    }
}
