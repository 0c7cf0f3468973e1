/*
 * Lets the user search anthems and clear the current one. The view model drives the screen through
 * three streams: list changes refresh the adapter, a status message shows a toast and closes the
 * screen with RESULT_OK, and an error shows a red snackbar. A default "love" search fills the list
 * at start and whenever the query is shorter than two characters.
 */
package com.bribeno.android.ui.profile.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.ui.profile.adapters.AnthemListAdapter
import com.bribeno.android.ui.profile.viewmodels.AnthemViewModel
import com.bribeno.android.utils.Validator
import com.bribeno.android.views.player.AudioListObserver

class AnthemActivity : BaseActivity() {
    private var songId: String=""
    private lateinit var mAnthemViewModel: AnthemViewModel
    private lateinit var mAnthemListAdapter: AnthemListAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_anthem_list)
        mAnthemViewModel = ViewModelProvider(this).get(AnthemViewModel::class.java)

        // Empty when no song id is passed; this hides the clear button.
        songId = intent?.getStringExtra("song_id")?:""

        loadSongList()
        clickEvent()
    }

    private fun loadSongList() {
        // Ties the shared audio player to this screen's lifecycle.
        AudioListObserver.getInstance().registerLifecycle(lifecycle)

        // INVISIBLE rather than GONE keeps the button's space in the layout.
        findViewById<ImageView>(R.id.a_anthem_list_iv_clear).visibility = if (songId.isEmpty())View.INVISIBLE else View.VISIBLE

        findViewById<RecyclerView>(R.id.a_anthem_list_recycler_view).layoutManager = LinearLayoutManager(this)
        mAnthemListAdapter = AnthemListAdapter(mAnthemViewModel,this)
        findViewById<RecyclerView>(R.id.a_anthem_list_recycler_view).adapter = mAnthemListAdapter
        // Every change to the list redraws all rows.
        mAnthemViewModel.anthemList.observe(this){
            mAnthemListAdapter.notifyDataSetChanged()
        }

        // Any status message, such as the result of deleting an anthem, ends the screen.
        mAnthemViewModel.statusMessage.observe(this) {
            Validator.showToastMessage(this, it)
            intent = Intent()
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        mAnthemViewModel.errorMessage.observe(this) {
            // The clear button only anchors the snackbar.
            Validator.showSnackBarAlert(this, findViewById<ImageView>(R.id.a_anthem_list_iv_clear), it, R.color.colorRed)
        }


        // Loads a default list before the user types anything.
        mAnthemViewModel.searchAnthemList("love")
    }

    private fun clickEvent() {
        findViewById<ImageView>(R.id.a_anthem_list_iv_back).setOnClickListener {
            // Back also returns RESULT_OK with an empty Intent, as a status message does.
            intent = Intent()
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        findViewById<ImageView>(R.id.a_anthem_list_iv_clear).setOnClickListener {
            mAnthemViewModel.deleteAnthem(songId)
        }

        findViewById<EditText>(R.id.a_anthem_list_et_search).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                //Do Nothing
            }

            override fun onTextChanged(search: CharSequence?, start: Int, before: Int, count: Int) {
                // For example, "a" searches "love" while "ab" searches "ab".
                if (search!!.isNotEmpty() && search.length>=2) {
                    mAnthemViewModel.searchAnthemList(search.toString())
                }else{
                    mAnthemViewModel.searchAnthemList("love")
                }

            }

            override fun afterTextChanged(s: Editable?) {
                //Do Nothing
            }

        })
    }


}
