/*
 * Stand-in for Anko's view property backgroundDrawable (org.jetbrains.anko, anko-sdk27), because the
 * package registry does not serve Anko. It reads and sets the view's background drawable.
 */
package org.jetbrains.anko

import android.graphics.drawable.Drawable
import android.view.View

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) {
        background = value
    }
