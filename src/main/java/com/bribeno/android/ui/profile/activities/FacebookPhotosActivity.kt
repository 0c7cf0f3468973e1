/*
 * Shows a three-column grid of photos taken from Facebook uploads or from Instagram, depending on
 * the "is_facebook" extra. When the extra is missing, it uses Facebook. FacebookViewModel owns the
 * grid adapter and three LiveData streams: loading, download completion and token expiry. A
 * non-empty downloaded path is returned to the caller under "image_path" with RESULT_OK. An expiry
 * message closes the screen instead.
 */
package com.bribeno.android.ui.profile.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.ui.profile.viewmodels.FacebookViewModel
import com.bribeno.android.utils.Validator

import kotlinx.android.synthetic.main.activity_facebook_photos.*

class FacebookPhotosActivity : BaseActivity() {

    private lateinit var viewModel: FacebookViewModel
    private var isFacebook = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_facebook_photos)

        isFacebook = intent.getBooleanExtra("is_facebook", true)
        viewModel = ViewModelProvider(this).get(FacebookViewModel::class.java)

        recyclerView.layoutManager = GridLayoutManager(this, 3)
        // The adapter lives in the view model, so the grid's data survives configuration changes
        // with it.
        recyclerView.adapter = viewModel.photoListAdapter
        if (isFacebook)
            viewModel.getUploadedPhotoList()
        else
            viewModel.getInstagramPhotoList()
        viewModel.setPath(this)

        viewModel.isLoading.observe(this, Observer { loading ->
            showLoadingDialog(loading)
        })
        viewModel.downloadComplete.observe(this, Observer { path ->
            if (path.isNotEmpty()) {
                // The activity's intent is replaced with a fresh one, so the result carries only
                // image_path and none of the launch extras. Empty paths are ignored.
                intent = Intent()
                intent.putExtra("image_path", path)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        viewModel.tokenExpired.observe(this, Observer { message ->
            if (message.isNotEmpty()) {
                Validator.showToastMessage(this, message)
                // Finishing without setResult leaves the default RESULT_CANCELED, so the caller
                // gets no image.
                finish()
            }
        })
    }

    fun onBackClick(view: View) {
        finish()
    }
}
