/*
 * Groups HTTP status codes as Int constants. The companion holds the standard codes, reached as
 * HttpResponseCodes.OK. The nested Bildkontakte object holds an app-specific code, reached as
 * HttpResponseCodes.Bildkontakte.RequirementNotMet. Because they are const, the values are inlined
 * into callers at compile time, so changing one means rebuilding those callers.
 */
package com.symedex.bildkontakte.utils

class HttpResponseCodes {
    object Bildkontakte {
        /**
         * Kept apart from the companion list; 420 appears only here.
         */
        const val RequirementNotMet = 420
    }

    /**
     * Companion members sit directly on the class name, so no HttpResponseCodes instance is ever
     * needed, and the class has no other members.
     */
    companion object {
        const val Continue = 100
        const val  SwitchingProtocols = 101
        const val  Processing = 102
        const val  EarlyHints = 103
        const val  OK = 200
        const val  Created = 201
        const val  Accepted = 202
        const val  NonAuthoritativeInformation = 203
        const val  NoContent = 204
        const val  ResetContent = 205
        const val  PartialContent = 206
        const val  MultiStatus = 207
        const val  AlreadyReported = 208
        const val  IMUsed = 226
        const val  MultipleChoices = 300
        const val  MovedPermanently = 301
        const val  Found = 302
        const val  SeeOther = 303
        const val  NotModified = 304
        const val  UseProxy = 305
        const val  TemporaryRedirect = 307
        const val  PermanentRedirect = 308
        /**
         * The 4xx block jumps from 417 to 421, and 420 lives in Bildkontakte instead.
         */
        const val  BadRequest = 400
        const val  Unauthorized = 401
        const val  PaymentRequired = 402
        const val  Forbidden = 403
        const val  NotFound = 404
        const val  MethodNotAllowed = 405
        const val  NotAcceptable = 406
        const val  ProxyAuthenticationRequired = 407
        const val  RequestTimeout = 408
        const val  Conflict = 409
        const val  Gone = 410
        const val  LengthRequired = 411
        const val  PreconditionFailed = 412
        const val  PayloadTooLarge = 413
        const val  URITooLong = 414
        const val  UnsupportedMediaType = 415
        const val  RangeNotSatisfiable = 416
        const val  ExpectationFailed = 417
        const val  MisdirectedRequest = 421
        const val  UnprocessableEntity = 422
        const val  Locked = 423
        const val  FailedDependency = 424
        const val  UpgradeRequired = 426
        const val  PreconditionRequired = 428
        const val  TooManyRequests = 429
        const val  RequestHeaderFieldTooLarge = 431
        const val  UnavailableForLegalReasons = 451
        /**
         * The 5xx codes run up to 511, and 509 is not listed.
         */
        const val  InternalServerError = 500
        const val  NotImplemented = 501
        const val  BadGateway = 502
        const val  ServiceUnavailable = 503
        const val  GatewayTimeout = 504
        const val  HTTPVersionNotSupported = 505
        const val  VariantAlsoNegotiates = 506
        const val  InsufficientStorage = 507
        const val  LoopDetected = 508
        const val  NotExtended = 510
        const val  NetworkAuthenticationRequired = 511
    }

}
