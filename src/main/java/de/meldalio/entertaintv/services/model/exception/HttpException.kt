/*
 * Service exception that also carries an HTTP status code: each constructor passes its other
 * arguments to the matching ServiceException constructor and then stores httpCode, so the field is
 * set on every path.
 */
package de.meldalio.entertaintv.services.model.exception

import de.meldalio.entertaintv.services.ServiceException
import de.meldalio.entertaintv.services.ServiceException.StatusCode
import rest.HttpResponse

class HttpException : ServiceException {

    val httpCode: Int

    constructor(statusCode: StatusCode, httpCode: Int) : super(statusCode) {
        this.httpCode = httpCode
    }

    constructor(statusCode: StatusCode, httpCode: Int, response: HttpResponse) : super(statusCode, response) {
        this.httpCode = httpCode
    }

    constructor(statusCode: StatusCode, detailMessage: String, httpCode: Int) : super(statusCode, detailMessage) {
        this.httpCode = httpCode
    }

    /**
     * errorCode goes to the superclass and httpCode stays here; a caller may pass the same number
     * for both, as UnacceptedResponseChecker does with the response status.
     */
    constructor(statusCode: StatusCode, detailMessage: String, errorCode: Int, httpCode: Int) : super(statusCode, detailMessage, errorCode) {
        this.httpCode = httpCode
    }

    constructor(statusCode: StatusCode, detailMessage: String, errorCode: Int, httpCode: Int, response: HttpResponse) : super(statusCode, detailMessage, errorCode, response) {
        this.httpCode = httpCode
    }

    companion object {
        private const val serialVersionUID = -2536286765056266052L
    }
}
