/*
 * Loads the Roboto faces from assets once, when the object is first touched, and shares them.
 * Every field reads assets through Utils.getContext() during initialisation, so that context must
 * already be usable by then.
 */
package com.symedex.bildkontakte.utils

import android.graphics.Typeface

object ExtraTypefaces {
    val robotoLight: Typeface = Typeface.createFromAsset(Utils.getContext().assets, "fonts/Roboto-Light.ttf")
    val robotoLightItalic: Typeface = Typeface.createFromAsset(Utils.getContext().assets, "fonts/Roboto-LightItalic.ttf")
    val robotoRegular: Typeface = Typeface.createFromAsset(Utils.getContext().assets, "fonts/Roboto-Regular.ttf")
    val robotoMedium: Typeface = Typeface.createFromAsset(Utils.getContext().assets, "fonts/Roboto-Medium.ttf")
    // There is no Roboto-Bold asset: the medium face is drawn bold.
    val robotoMediumBold: Typeface = Typeface.create(robotoMedium, Typeface.BOLD)
}
