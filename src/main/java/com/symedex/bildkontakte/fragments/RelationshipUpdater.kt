/*
 * Writes the relationship spinner's index straight into the profile, so reordering the spinner
 * entries changes what gets saved.
 */
package com.symedex.bildkontakte.fragments

import android.widget.Spinner
import de.velvetia.bildkontakte.R

internal class RelationshipUpdater(private val fragment: ProfileEditFragment) : () -> Unit {
    override fun invoke() {
        fragment.detailedUser.`private`.relationship = fragment.findViewCached<Spinner>(R.id.edit_profile_relationship).selectedItemPosition
    }
}
