/*
 * Builds a named event as a map seeded with event_name, extended through chained add calls, and
 * sends it under a tag to a given logger or to BildkontakteApp.remoteLogger.
 */
package com.symedex.bildkontakte.utils.logger

import com.symedex.bildkontakte.BildkontakteApp

class RemoteLoggerEvent private constructor(val name: String) {

  companion object {
    @JvmStatic
    fun create(name: String): RemoteLoggerEvent {
      return RemoteLoggerEvent(name)
    }
  }

  private val logData: MutableMap<String, Any?> = mutableMapOf("event_name" to name)

  fun log(tag: String) {
    val logger: RemoteLogger = BildkontakteApp.remoteLogger
    log(logger, tag)
  }

  fun log(logger: RemoteLogger, tag: String) = logger.log(tag, logData)

  /**
   * Replaces any existing value, including event_name.
   */
  fun add(key: String, value: Any?): RemoteLoggerEvent {
    logData[key] = value
    return this
  }
}
