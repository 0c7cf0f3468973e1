/*
 * Holds two parallel string groups, prefixed me_ and other_, each describing a liked item: media
 * path and name, a text or audio caption, a bio question with a text or audio answer, comments,
 * list order and id. Implementing Serializable lets the whole record pass through Java object
 * serialization.
 */
package com.bribeno.android.ui.matching.models

import java.io.Serializable

/**
 * Every property is a var with a default, so an empty instance can be filled field by field, and
 * durations default to "0". The generated copy and componentN follow declaration order, which
 * differs between the groups: me_ puts bio question before answer type, other_ the reverse.
 */
data class FirstLikeDetails(

    var me_likes_type: String = "",
    var me_likes_full_path: String = "",
    var me_likes_full_name: String = "",
    var me_likes_image_caption_type: String = "",
    var me_likes_caption_aduio_path: String = "",
    var me_likes_caption_aduio: String = "",
    var me_likes_caption_audio_duration: String = "0",
    var me_likes_caption_text: String = "",
    var me_likes_bio_question_name: String = "",
    var me_likes_bio_answer_type: String = "",
    var me_likes_bio_audio_path: String = "",
    var me_likes_bio_audio_name: String = "",
    var me_likes_bio_audio_duration: String = "0",
    var me_likes_bio_text: String = "",
    var me_likes_comments: String = "",
    var me_list_order: String = "",
    var me_id: String = "",


    var other_likes_type: String = "",
    var other_likes_full_path: String = "",
    var other_likes_full_name: String = "",
    var other_likes_image_caption_type: String = "",
    var other_likes_caption_aduio_path: String = "",
    var other_likes_caption_aduio: String = "",
    var other_likes_caption_audio_duration: String = "0",
    var other_likes_caption_text: String = "",
    var other_likes_bio_answer_type: String = "",
    var other_likes_bio_question_name: String = "",
    var other_likes_bio_audio_path: String = "",
    var other_likes_bio_audio_name: String = "",
    var other_likes_bio_audio_duration: String = "0",
    var other_likes_bio_text: String = "",
    var other_likes_comments: String = "",
    var other_list_order: String = "",
    var other_id: String = ""

) : Serializable
