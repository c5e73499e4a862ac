package com.symedex.bildkontakte.utils.logger

/**
 * Remote sink for tagged key/value records; implementations may be chained as decorators, each
 * forwarding to a wrapped RemoteLogger.
 */
interface RemoteLogger {
  /**
   * stores data to remote server with specified tag
   *
   * @param tag - specifies remote index and table
   * @param data - data to be logged
   */
  fun log(tag: String, data: Map<String, Any?>)


  /**
   * stores data to remote server with specified tag and time
   *
   * @param timestamp - timestamp associated with data
   * @param tag - specifies remote index and table
   * @param data - data to be logged
   */
  fun log(timestamp: Long, tag: String, data: Map<String, Any?>)


  /**
   * stores data to remote server with specified tag
   *
   * @param tag - specifies remote index and table
   * @param data - data to be logged, list of identifier to data-item pairs
   */
  fun log(tag: String, vararg data: Pair<String, Any?>)

  /**
   * stores data to remote server with specified tag and time
   *
   * @param timestamp - timestamp associated with data
   * @param tag - specifies remote index and table
   * @param data - data to be logged, list of identifier to data-item pairs
   */
  fun log(timestamp: Long, tag: String, vararg data: Pair<String, Any?>)


  /**
   * stores data with specified identifier to remote server with specified tag
   *
   * @param tag - specifies remote index and table
   * @param key - identifier to be associated with data
   * @param value - data to be logged
   */
  fun log(tag: String, key: String, value: Any?)

  /**
   * stores data with specified identifier to remote server with specified tag and time
   *
   * @param timestamp - timestamp associated with data
   * @param tag - specifies remote index and table
   * @param key - identifier to be associated with data
   * @param value - data to be logged
   */
  fun log(timestamp: Long, tag: String, key: String, value: Any?)

  /**
   * Releases the underlying connection; decorators forward this to the logger they wrap.
   */
  fun close()
  /**
   * Pushes buffered entries to the remote server; delivery may finish after the call returns.
   */
  fun flush()
}
