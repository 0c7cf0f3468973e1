/*
 * Singleton function object that maps an EthnicityModel to its name as a CharSequence.
 */
package com.bribeno.android.ui.profile.fragments

import com.bribeno.android.ui.profile.models.EthnicityModel

internal object EthnicityNameSelectorOne : Function1<EthnicityModel, CharSequence> {
    override fun invoke(it: EthnicityModel): CharSequence {
        return it.name
    }
}
