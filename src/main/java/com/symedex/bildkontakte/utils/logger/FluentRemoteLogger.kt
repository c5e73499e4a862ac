package com.symedex.bildkontakte.utils.logger

import org.fluentd.logger.FluentLogger
import org.jetbrains.anko.doAsync

class FluentRemoteLogger(private val log: FluentLogger): RemoteLogger {
  /**
   * stores data to remote server with specified tag
   *
   * @param tag - specifies remote index and table
   * @param data - data to be logged
   */
  override fun log(tag: String, data: Map<String, Any?>) {
    // Sending runs on a background thread, so this returns before the entry is written and a send
    // failure never reaches the caller.
    doAsync {
      log.log(tag, data)
      // Flushes after every entry so a single record is not left buffered until close.
      log.flush()
    }
  }


  /**
   * stores data to remote server with specified tag and time
   *
   * @param timestamp - timestamp associated with data
   * @param tag - specifies remote index and table
   * @param data - data to be logged
   */
  override fun log(timestamp: Long, tag: String, data: Map<String, Any?>) {
    doAsync {
      log.log(tag, data, timestamp)
      log.flush()
    }
  }


  /**
   * stores data to remote server with specified tag
   *
   * @param tag - specifies remote index and table
   * @param data - data to be logged, list of identifier to data-item pairs
   */
  override fun log(tag: String, vararg data: Pair<String, Any?>) {
    // Converts pairs to a map; with duplicate keys only the last value is kept.
    log(tag, data.toMap())
  }

  /**
   * stores data to remote server with specified tag and time
   *
   * @param timestamp - timestamp associated with data
   * @param tag - specifies remote index and table
   * @param data - data to be logged, list of identifier to data-item pairs
   */
  override fun log(timestamp: Long, tag: String, vararg data: Pair<String, Any?>) {
    log(timestamp, tag, data.toMap())
  }


  /**
   * stores data with specified identifier to remote server with specified tag
   *
   * @param tag - specifies remote index and table
   * @param key - identifier to be associated with data
   * @param value - data to be logged
   */
  override fun log(tag: String, key: String, value: Any?) {
    // Logs a single key/value entry asynchronously, followed by a flush.
    doAsync {
      log.log(tag, key, value)
      log.flush()
    }
  }

  /**
   * stores data with specified identifier to remote server with specified tag and time
   *
   * @param timestamp - timestamp associated with data
   * @param tag - specifies remote index and table
   * @param key - identifier to be associated with data
   * @param value - data to be logged
   */
  override fun log(timestamp: Long, tag: String, key: String, value: Any?) {
    doAsync {
      log.log(tag, key, value, timestamp)
      log.flush()
    }
  }

  /**
   * Runs on the calling thread, unlike log and flush, so it may execute before earlier queued
   * background sends have finished.
   */
  override fun close() {
    log.close()
  }

  /**
   * Asynchronous, so pending data may still be unsent when this returns.
   */
  override fun flush() {
    doAsync {
      log.flush()
    }
  }
}
