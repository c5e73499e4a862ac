/*
 * Fills an Anko alert builder with a remove button that runs the given onRemove callback and a
 * cancel button whose handler does nothing.
 */
package com.symedex.bildkontakte.fragments

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

internal class WeightRemovalAlert(private val onRemove: () -> Unit) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        alert.positiveButton(de.velvetia.bildkontakte.R.string.body_type_remove_weight_alert_button_remove, { onRemove() })
        alert.negativeButton(de.velvetia.bildkontakte.R.string.body_type_remove_weight_alert_button_cancel, { })
    }
}
