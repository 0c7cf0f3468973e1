/*
 * Response wrapper holding a success flag, message, error code and a QuestionDetails list that
 * defaults to empty.
 */
package com.bribeno.android.ui.profile.models

import java.io.Serializable
import java.util.ArrayList

data class QuestionList(
        val success :Boolean = false,
        val message :String = "",
        val errorCode :String = "",
        val question_list :ArrayList<QuestionDetails> = ArrayList()
                       ):Serializable
