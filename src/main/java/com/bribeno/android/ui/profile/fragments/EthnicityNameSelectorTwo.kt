/*
 * Stateless singleton returning an EthnicityModel's name unchanged, giving the same result as
 * EthnicityNameSelectorOne.
 */
package com.bribeno.android.ui.profile.fragments

import com.bribeno.android.ui.profile.models.EthnicityModel

internal object EthnicityNameSelectorTwo : Function1<EthnicityModel, CharSequence> {
    override fun invoke(it: EthnicityModel): CharSequence {
        return it.name
    }
}
