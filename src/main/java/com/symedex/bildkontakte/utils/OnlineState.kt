/*
 * Five presence states, each carrying a drawable resource id read through drawableResource.
 */
package com.symedex.bildkontakte.utils

import de.velvetia.bildkontakte.R

enum class OnlineState(val drawableResource: Int) {
    OFFLINE         (R.drawable.offline_status),
    ONLINE          (R.drawable.online_status),
    INACTIVE        (R.drawable.inactive_status),
    MOBILE_ONLINE   (R.drawable.icon_status_mobile_online),
    MOBILE_INACTIVE (R.drawable.icon_status_mobile_inactive)
}
