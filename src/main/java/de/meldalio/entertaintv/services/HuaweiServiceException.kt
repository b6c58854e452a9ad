/*
 * Wraps an existing ServiceException, copying its status code, message, cause and response code
 * into a Huawei-specific type.
 */
package de.meldalio.entertaintv.services

class HuaweiServiceException : ServiceException {

    companion object {
        private const val serialVersionUID = 8011375734879354378L
    }

    constructor(exception: ServiceException) : super(
        exception.statusCode,
        exception.message,
        exception.cause,
        exception.responseCode
    )
}
