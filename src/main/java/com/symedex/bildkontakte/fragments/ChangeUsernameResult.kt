package com.symedex.bildkontakte.fragments

/**
 * The answer to the username change (Calls.changeUsername) started from UsernameCheckCallback:
 * ProfileEditFragment's callback, which takes the new name once the server has confirmed it.
 */
typealias ChangeUsernameResult = ProfileEditFragment.UsernameChangeCallback
