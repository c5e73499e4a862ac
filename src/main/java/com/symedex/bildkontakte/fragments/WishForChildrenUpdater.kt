/*
 * Maps the children-wish spinner's selection into the profile. Three reserved positions give
 * FindOut, Undecided or No with a zero count, and any other position gives Yes plus a count.
 */
package com.symedex.bildkontakte.fragments

import android.widget.Spinner
import de.velvetia.bildkontakte.R

internal class WishForChildrenUpdater(private val fragment: ProfileEditFragment) : () -> Unit {
    override fun invoke() {
        val position = fragment.findViewCached<Spinner>(R.id.edit_profile_children_wish).selectedItemPosition
        // Unlike ChildrenUpdater, the alternate index maps to FindOut here, and the default index
        // maps to Undecided.
        when (position) {
            ProfileEditFragment.wishAltIndex -> {
                fragment.detailedUser.`private`.childrenWish = ProfileEditFragment.DesireForChildren.FindOut.value
                fragment.detailedUser.`private`.numOfChildrenWish = 0
            }
            ProfileEditFragment.wishDefaultIndex -> {
                fragment.detailedUser.`private`.childrenWish = ProfileEditFragment.DesireForChildren.Undecided.value
                fragment.detailedUser.`private`.numOfChildrenWish = 0
            }
            ProfileEditFragment.wishThirdIndex -> {
                fragment.detailedUser.`private`.childrenWish = ProfileEditFragment.DesireForChildren.No.value
                fragment.detailedUser.`private`.numOfChildrenWish = 0
            }
            else -> {
                fragment.detailedUser.`private`.childrenWish = ProfileEditFragment.DesireForChildren.Yes.value
                // The count is the position plus one, so reaching this branch at position 4 stores
                // 5.
                fragment.detailedUser.`private`.numOfChildrenWish = position + 1
            }
        }
    }
}
