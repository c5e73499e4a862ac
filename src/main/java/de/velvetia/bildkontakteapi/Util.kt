/*
 * Turns a Retrofit response into its payload: an HTTP failure or missing body throws
 * ApiServerException, while an error flag or null data throws ApiCallException.
 */
package de.velvetia.bildkontakteapi

import de.velvetia.bildkontakteapi.dto.ResponseFrame
import retrofit2.Response

fun <T>unwrapData(resp: Response<ResponseFrame<T>>): T {
	if (!resp.isSuccessful) throw ApiServerException(resp)
	val data = resp.body() ?: throw ApiServerException(resp)
	if ( data.error || data.data == null) throw ApiCallException(data)
	return data.data!!
}

/**
 * Another name for [unwrapData], used by the dto classes.
 */
fun <T> getResponseData(resp: Response<ResponseFrame<T>>): T = unwrapData(resp)
