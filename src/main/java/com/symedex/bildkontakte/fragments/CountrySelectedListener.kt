/*
 * Handles a country spinner selection by storing the matching code from the country_values array
 * in the profile. It then calls updateLocationField with null for the city and zipcode fields.
 */
package com.symedex.bildkontakte.fragments

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import de.velvetia.bildkontakte.R

internal class CountrySelectedListener(private val activity: FragmentActivity,
                                       private val fragment: ProfileEditFragment) : (AdapterView<*>?, View?, Int, Long) -> Unit {
    override fun invoke(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val countryCodes = activity.resources?.getStringArray(de.velvetia.bildkontakte.R.array.country_values) ?: return
        // Indexes by the spinner's current selection rather than the callback's position argument,
        // so the array order must match the spinner entries.
        fragment.detailedUser.aboutMe.country = countryCodes[fragment.findViewCached<Spinner>(R.id.edit_profile_country).selectedItemPosition] ?: return
        fragment.updateLocationField(fragment.findViewCached<TextView>(R.id.edit_profile_city), null)
        fragment.updateLocationField(fragment.findViewCached<TextView>(R.id.edit_profile_zipcode), null)
    }
}
