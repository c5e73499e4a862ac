package de.velvetia.bildkontakteapi

import retrofit2.Response

/**
 * The server answered with a non-2xx status or without a body; [response] is that HTTP answer.
 */
class ApiServerException(val response: Response<*>) :
		Exception("Api server error: HTTP ${response.code()} ${response.message()}")
