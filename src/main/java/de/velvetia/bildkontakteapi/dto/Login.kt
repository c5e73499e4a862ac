/*
 * Holds a login reply: token fields and an error, each null until set.
 */
package de.velvetia.bildkontakteapi.dto

class Login {
	var access_token: String? = null
	var error: String? = null
	var expires_in: Int? = null
	var refresh_token: String? = null
	var scope: String? = null
	var token_type: String? = null
}
