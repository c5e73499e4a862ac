/*
 * Three plain constants with no fields or behaviour of their own.
 */
package com.symedex.bildkontakte.utils

enum class FormatState {
    Normal,
    VarBegin,
    VarName
}
