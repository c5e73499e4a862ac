package de.velvetia.bildkontakteapi

/**
 * Identifies the app towards the API: the version sent as appVersion with every call and the
 * client credentials of the server profile. Public calls send only the client id.
 */
data class AppId(val appVersion: String, val clientId: String, val clientSecret: String)
