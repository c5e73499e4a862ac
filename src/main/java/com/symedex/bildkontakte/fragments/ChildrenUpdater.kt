/*
 * Copies the children spinner's selection into the fragment's detailedUser. Two reserved positions
 * map to fixed answers with a zero count, and any other position maps to a yes answer with a count
 * derived from the position.
 */
package com.symedex.bildkontakte.fragments

import android.widget.Spinner
import de.velvetia.bildkontakte.R

internal class ChildrenUpdater(private val fragment: ProfileEditFragment) : () -> Unit {
    override fun invoke() {
        val position = fragment.findViewCached<Spinner>(R.id.edit_profile_children).selectedItemPosition
        when (position) {
            ProfileEditFragment.childrenDefaultIndex -> {
                fragment.detailedUser.`private`.children = ProfileEditFragment.Children.FindOut.value
                fragment.detailedUser.`private`.numOfChildren = 0
            }
            ProfileEditFragment.childrenAltIndex -> {
                fragment.detailedUser.`private`.children = ProfileEditFragment.Children.No.value
                fragment.detailedUser.`private`.numOfChildren = 0
            }
            else -> {
                fragment.detailedUser.`private`.children = ProfileEditFragment.Children.Yes.value
                // The count is the position plus one, so reaching this branch at position 3 stores
                // 4.
                fragment.detailedUser.`private`.numOfChildren = position + 1
            }
        }
    }
}
