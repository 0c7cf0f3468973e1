/*
 * Stand-in for AndExoPlayer's com.potyvideo.library.globalEnums (not served): the values the app
 * passes to AndExoPlayerView.
 */
package com.potyvideo.library.globalEnums

/** ASPECT_MATCH: the view keeps its own size; ASPECT_1_1: its height follows its width. */
enum class EnumAspectRatio { ASPECT_MATCH, ASPECT_1_1 }

/** FILL: the picture fills the view; FIT: it keeps the video's proportions inside the view. */
enum class EnumResizeMode { FILL, FIT }
