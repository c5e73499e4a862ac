/*
 * Two plain constants, Terms and Privacy, with no fields or behaviour.
 */
package com.symedex.bildkontakte.utils

enum class TermsAcceptHandlerType {
    Terms,
    Privacy
}
