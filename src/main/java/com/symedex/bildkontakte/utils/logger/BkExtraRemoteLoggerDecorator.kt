/*
 * Wraps another RemoteLogger so that entries logged without a timestamp gain creation-time fields
 * and the current user's id before being forwarded. Only log(tag, data) adds these fields. The
 * untimestamped pair and key/value overloads funnel into it. The timestamped overloads, close and
 * flush forward unchanged. The enriched entry is forwarded from inside the profile callback, so it
 * may reach the wrapped logger after log returns.
 */
package com.symedex.bildkontakte.utils.logger

import com.symedex.bildkontakte.data.ProfileHandler
import com.symedex.bildkontakte.utils.apiCallback
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class BkExtraRemoteLoggerDecorator(val logger: RemoteLogger) : RemoteLogger {

  override fun log(tag: String, data: Map<String, Any?>) {
    val time: Long = System.currentTimeMillis()
    val timeDate: Date = Date(time)
    // With the UTC zone, the Z pattern renders the offset as +0000.
    val dateFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").apply {
      timeZone = TimeZone.getTimeZone("UTC")
    }
    val personalData: MutableMap<String, Any?> = mutableMapOf(
        "created_timestamp" to time,
        "created_at" to dateFormatter.format(timeDate)
    )
    // Caller keys are copied after the time fields, so a caller's created_at or created_timestamp
    // replaces them, while user_id set in the callbacks overrides any caller value.
    personalData.putAll(data)
    // the entry is only sent once the user id (or the failure marker) is known
    ProfileHandler.getInstance().fetchUserData(true, apiCallback {
      onSuccess { user, _ ->
        personalData["user_id"] = user?.id
        logger.log(tag, personalData)
      }
      onError { errorCode, errorBody, throwable ->
        personalData["user_id"] = "ERROR"
        logger.log(tag, personalData)
      }
      onDataError { errorCode, errorBody ->
        personalData["user_id"] = "DATA_ERROR"
        logger.log(tag, personalData)
      }
    })
  }

  override fun log(timestamp: Long, tag: String, data: Map<String, Any?>) {
    logger.log(timestamp, tag, data)
  }

  override fun log(tag: String, vararg data: Pair<String, Any?>) {
    log(tag, data.toMap())
  }

  override fun log(timestamp: Long, tag: String, vararg data: Pair<String, Any?>) {
    log(timestamp, tag, data.toMap())
  }

  override fun log(tag: String, key: String, value: Any?) {
    log(tag, key to value)
  }

  override fun log(timestamp: Long, tag: String, key: String, value: Any?) {
    log(timestamp, tag, key to value)
  }

  override fun close() {
    logger.close()
  }

  override fun flush() {
    logger.flush()
  }
}
