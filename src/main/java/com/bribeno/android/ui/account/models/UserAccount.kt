/*
 * Account response model; defaults let kotlinx decode payloads that omit any field.
 */
package com.bribeno.android.ui.account.models

import kotlinx.serialization.Serializable

@Serializable
data class UserAccount(
    val success: Boolean = false,
    val message: String = "",
    val user_details: UserAccountDetails = UserAccountDetails()
)
