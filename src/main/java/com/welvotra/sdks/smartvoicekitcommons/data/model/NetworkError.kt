/*
 * Models HTTP failures as throwable values: singletons for common status codes, and Unknown for
 * any other.
 */
package com.welvotra.sdks.smartvoicekitcommons.data.model

/**
 * The message joins code and text, for example NotFound gives "404: Not Found".
 */
sealed class NetworkError(code: Int, msg: String): Throwable(message = "$code: $msg"){
	object Unauthorized : NetworkError(401, "Unauthorized")
	object BadGateway : NetworkError(502, "Bad Gateway")
	object BadRequest : NetworkError(400, "Bad Request")
	object Conflict : NetworkError(409, "Conflict")
	object Forbidden : NetworkError(403, "Forbidden")
	object InternalServerError : NetworkError(500, "Internal Server Error")
	object MethodNotAllowed : NetworkError(405, "Method Not Allowed")
	object NotFound : NetworkError(404, "Not Found")
	object ServiceUnavailable : NetworkError(503, "Service Unavailable")
	/**
	 * A null info falls back to a generic text, so Unknown(418, null) reads "418: Unknown network
	 * error".
	 */
	data class Unknown(val code: Int, val info: String?) :
		NetworkError(code, info ?: "Unknown network error")
}
