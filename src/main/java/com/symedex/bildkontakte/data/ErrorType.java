package com.symedex.bildkontakte.data;

/**
 * Describes the possible errors in which an api call can fail
 */
public enum ErrorType {

    /**
     * The device lacks connection to the server API
     */
    NO_CONNECTION,

    /**
     * The current credentials are not valid
     */
    INVALID_LOGIN,

    /**
     * Unknown error
     */
    UNKNOWN,

    /**
     * An error has been raised by user input issues (ex: invalid e-mail or password etc.)
     */
    DATA_INPUT

}
