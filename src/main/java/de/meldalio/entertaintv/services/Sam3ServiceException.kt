/*
 * Wraps an existing ServiceException, copying its status code, message, cause and response code
 * into a SAM3-specific type.
 */
package de.meldalio.entertaintv.services

class Sam3ServiceException : ServiceException {

    companion object {
        private const val serialVersionUID = -626771210858867906L
    }

    constructor(exception: ServiceException) : super(
      exception.statusCode,
      exception.message,
      exception.cause,
      exception.responseCode
    )
}
