/*
 * ImageView extensions with a nullable receiver that load images through Glide with per-use
 * placeholders, caching and crop settings, or set fixed drawables for reaction and like states.
 * Each one returns at once when the view is null. loadProfilePicture takes its source from
 * PreferenceHelper rather than from a parameter, and loadTutorial loads a drawable resource id.
 */
package com.bribeno.android.extensions

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.bribeno.android.R
import com.bribeno.android.services.PreferenceHelper

fun ImageView?.loadImage(url: String?) {
    if (this == null) return
    // A null url leaves the view as it is, with no placeholder shown.
    if (url == null) return

    // dontTransform skips Glide's scaling transformations, and DiskCacheStrategy.ALL keeps both
    // the source and the decoded image on disk.
    val requestOptions = RequestOptions()
        .placeholder(R.drawable.progress_animation)
        .priority(Priority.HIGH)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .dontTransform()
    Glide.with(this.context)
        .load(url)
        .apply(requestOptions)
        .into(this)
}

fun ImageView?.loadCircleImage(url: String?) {
    if (this == null) return
    if (url == null) return

    Glide.with(this.context)
        .load(url)
        .placeholder(R.drawable.icon_profile_placeholder)
        .transform(CircleCrop())
        .into(this)
}

fun ImageView?.loadProfilePicture() {
    if (this == null) return
    // skipMemoryCache bypasses the in-memory cache, so each call loads again instead of reusing a
    // copy of the same source held in memory.
    Glide.with(this.context)
        .load(PreferenceHelper.profilePicture)
        .transform(CircleCrop())
        .skipMemoryCache(true)
        .placeholder(R.drawable.icon_profile_placeholder)
        .into(this)
}

fun ImageView?.loadTutorial(drawableResource: Int) {
    if (this == null) return
    Glide.with(this.context)
        .load(drawableResource)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .into(this)
}

fun ImageView?.loadImageCenterCrop(url: String?) {
    if (this == null) return
    // Unlike loadImage and loadCircleImage, this has no null check on url, so the value is passed
    // straight to Glide.
    Glide.with(this.context)
        .load(url)
        .placeholder(R.drawable.icon_profile_placeholder)
        .centerCrop()
        .into(this)
}

fun ImageView?.loadVideoThumb(url: String?) {
    if (this == null) return
    // The thumbnail request loads the same url with a 50 px override, so a small version can show
    // while the full image loads.
    Glide.with(this.context)
        .load(url)
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .thumbnail(Glide.with(context).load(url).apply(RequestOptions().override(50)))
        .placeholder(R.drawable.video_placeholder)
        .centerCrop()
        .into(this)
}

fun ImageView?.setReactionEmoji(reactionId: String, isBio: Boolean) {
    if (this == null) return
    // "1" to "3" pick a reaction emoji; "0" and any unknown id both fall back to the neutral icon,
    // gray when isBio and white otherwise.
    when (reactionId) {
        "1" -> {
            this.setImageResource(R.drawable.icon_react_emoji_1)
        }
        "2" -> {
            this.setImageResource(R.drawable.icon_react_emoji_2)
        }
        "3" -> {
            this.setImageResource(R.drawable.icon_react_emoji_3)
        }
        "0" -> {
            if (isBio) {
                this.setImageResource(R.drawable.icon_emoji_react_gray)
            } else {
                this.setImageResource(R.drawable.icon_emoji_react_white)
            }
        }
        else -> {
            if (isBio) {
                this.setImageResource(R.drawable.icon_emoji_react_gray)
            } else {
                this.setImageResource(R.drawable.icon_emoji_react_white)
            }
        }
    }
}

fun ImageView?.setLikeIcon(likeStatus: String) {
    if (this == null) return
    // Only the exact string "yes" counts as liked, and a liked icon is also disabled; any other
    // value re-enables it with the white heart.
    if (likeStatus == "yes") {
        this.isEnabled = false
        this.setImageResource(R.drawable.icon_like_heart_red)
    } else {
        this.isEnabled = true
        this.setImageResource(R.drawable.icon_like_heart_white)
    }
}
