/*
 * Model and OS strings that Gson maps under the keys model and os.
 */
package com.bribeno.android.ui.commons.models

import com.google.gson.annotations.SerializedName

data class SystemDetailsModel(
	@SerializedName("model")
	var model: String = "",
	@SerializedName("os")
	var os: String = ""
)
