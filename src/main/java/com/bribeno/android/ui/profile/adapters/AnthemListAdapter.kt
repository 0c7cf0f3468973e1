/*
 * Shows the songs in the view model's anthem data as a RecyclerView list and lets a tap pick one
 * as the user's anthem. Item count and row contents are read straight from anthemData.songs on
 * every call, so the rows only match the data if the list is changed through the view model and
 * the adapter is then notified. Binding fills the name, artist, preview player and cover for a
 * position. The holder's click listener reads the song again at its current position and passes
 * that song's details to setMyAnthem.
 */
package com.bribeno.android.ui.profile.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bribeno.android.R
import com.bribeno.android.base.BaseActivity
import com.bribeno.android.extensions.loadImage
import com.bribeno.android.ui.profile.viewmodels.AnthemViewModel
import com.bribeno.android.views.player.CustomAudioPlayerView

/**
 * mActivity is used here only as the Context for resolving the row background colours.
 */
class AnthemListAdapter(
    private var mAnthemViewModel: AnthemViewModel,
    var mActivity: BaseActivity
) : RecyclerView.Adapter<AnthemListAdapter.CommonViewHolder>() {

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {

        // attach the song data to the view elements
        holder.tvSongName.text = mAnthemViewModel.anthemData.songs.get(position).song_name
        holder.tvArtistName.text = mAnthemViewModel.anthemData.songs.get(position).artist_name

        //initialize anthem player
        holder.ivPlay.setAudioTarget(mAnthemViewModel.anthemData.songs[position].song_preview_url)

        //Load Album Cover Photo
        var imageUrl = mAnthemViewModel.anthemData.songs[position].thumbnail_images[0].url
        // Each song needs at least one thumbnail image, because index 0 is read without a check.
        holder.ivPhoto.loadImage(imageUrl)

        // alternate row background colors
        if (position % 2 == 0) {
            // Even positions get white and odd ones the light primary colour, so rows 0, 1 and 2
            // come out white, light, white. Both branches set a colour, so a recycled holder never
            // keeps the colour of the row it showed before.
            holder.lvBg.setBackgroundColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.colorWhite
                )
            )
        } else {
            holder.lvBg.setBackgroundColor(
                ContextCompat.getColor(
                    mActivity,
                    R.color.colorPrimaryLight
                )
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_anthem, parent, false)
        return CommonViewHolder(view)
    }

    // Return the total count of items
    override fun getItemCount(): Int {
        return mAnthemViewModel.anthemData.songs.size
    }

    // Provide a direct reference to each of the views with data items
    inner class CommonViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Each lookup runs on first access only and is then cached for the life of the holder, so
         * rebinding a recycled holder does no further findViewById calls.
         */
        val tvSongName: TextView by lazy { view.findViewById(R.id.r_anthem_tv_song_name) as TextView }
        val tvArtistName: TextView by lazy { view.findViewById(R.id.r_anthem_tv_artist_name) as TextView }
        val ivPhoto: ImageView by lazy { view.findViewById(R.id.r_anthem_iv_photo) as ImageView }
        val ivPlay: CustomAudioPlayerView by lazy { view.findViewById(R.id.r_anthem_iv_play) as CustomAudioPlayerView }
        val lvBg: LinearLayout by lazy { view.findViewById(R.id.r_anthem_ll_bg) as LinearLayout }

        init {
            // The song is looked up by adapterPosition at tap time rather than by the position it
            // was bound with, so the song chosen matches where the row currently sits.
            view.setOnClickListener {

                val song_id = mAnthemViewModel.anthemData.songs[adapterPosition].song_id
                val song_preview_url =
                    mAnthemViewModel.anthemData.songs[adapterPosition].song_preview_url
                val song_name = mAnthemViewModel.anthemData.songs[adapterPosition].song_name
                val artist_name = mAnthemViewModel.anthemData.songs[adapterPosition].artist_name
                mAnthemViewModel.setMyAnthem(
                    song_id,
                    song_preview_url,
                    song_name,
                    artist_name
                )
                return@setOnClickListener
            }

        }
    }

}
