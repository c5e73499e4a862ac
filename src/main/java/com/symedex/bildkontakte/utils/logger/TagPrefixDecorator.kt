/*
 * Prepends a fixed prefix to the tag of every log call and forwards all other arguments unchanged
 * to the wrapped logger; close and flush pass straight through.
 */
package com.symedex.bildkontakte.utils.logger

class TagPrefixDecorator(val remoteLogger: RemoteLogger, val prefix: String) : RemoteLogger {
  /**
   * Plain concatenation: prefix "app." and tag "login" give "app.login", with no separator added.
   */
  override fun log(tag: String, data: Map<String, Any?>) = remoteLogger.log(prefix + tag, data)
  override fun log(timestamp: Long, tag: String, data: Map<String, Any?>) = remoteLogger.log(timestamp, prefix + tag, data)
  /**
   * The spread operator passes the pairs on as varargs, so the wrapped logger does its own
   * conversion.
   */
  override fun log(tag: String, vararg data: Pair<String, Any?>) = remoteLogger.log(prefix + tag, *data)
  override fun log(timestamp: Long, tag: String, vararg data: Pair<String, Any?>) = remoteLogger.log(timestamp, prefix + tag, *data)
  override fun log(tag: String, key: String, value: Any?) = remoteLogger.log(prefix + tag, key, value)
  override fun log(timestamp: Long, tag: String, key: String, value: Any?) = remoteLogger.log(timestamp, prefix + tag, key, value)
  override fun close() = remoteLogger.close()
  override fun flush() = remoteLogger.flush()
}
