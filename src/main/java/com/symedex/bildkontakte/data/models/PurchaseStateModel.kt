/*
 * Gson model that holds a purchase state as raw text, plus an enum that maps it to known states.
 * Matching compares the exact value strings, and any text that matches none maps to Unknown.
 */
package com.symedex.bildkontakte.data.models

import com.google.gson.annotations.SerializedName

class PurchaseStateModel {
    @SerializedName("state")
    var state: String = ""

    enum class State(val value: String) {
        Unknown("UNKNOWN"),

        Finished("finished"),
        InProgress("in_progress"),
        Invalid("invalid");

        companion object {
            fun from(state: String): State {
                return values().firstOrNull { it.value == state } ?: Unknown
            }

            fun from(state: PurchaseStateModel): State {
                return from(state.state)
            }
        }
    }
}
