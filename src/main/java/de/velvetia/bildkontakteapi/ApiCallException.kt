package de.velvetia.bildkontakteapi

import de.velvetia.bildkontakteapi.dto.ResponseFrame

/**
 * The server answered, but the frame reports an error or carries no data; [error] holds the frame
 * with its errno and errorDescription.
 */
class ApiCallException(val error: ResponseFrame<*>) :
		Exception("Api call error ${error.errno}: ${error.errorDescription.joinToString()}")
