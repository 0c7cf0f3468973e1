/*
 * One question's id, name and list position, with an is_active string that alone stays mutable.
 */
package com.bribeno.android.ui.profile.models

import java.io.Serializable

data class QuestionDetails(
        val question_id :String = "",
        val question_name : String = "",
        var is_active : String = "",
        val list_order :Int = 0
                          ) : Serializable
