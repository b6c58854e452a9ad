/*
 * Turns a login HTTP response into a T: the body is read as a JSON object, three session cookie
 * values are added to it as properties, and the merged object is converted with VsonParser's Gson
 * into the type this TypeToken captured.
 */
package de.meldalio.entertaintv.services.parser

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import de.meldalio.entertaintv.services.ServiceException
import de.meldalio.entertaintv.services.ServiceException.StatusCode
import de.meldalio.entertaintv.services.util.Utils
import app.url.Parser
import rest.HttpResponse

open class AuthHeaderParser<T> : TypeToken<T>(), Parser<HttpResponse?, T, ServiceException?> {
    @Throws(ServiceException::class)
    override fun parse(response: HttpResponse?): T {
        try {
            val cookies = Utils.getCookies(response)
            val gson = Gson()
            val jsonObject = gson.fromJson(response!!.body, JsonObject::class.java)
            jsonObject.addProperty("jSessionId", Utils.getCookieValue(cookies, "JSESSIONID"))
            jsonObject.addProperty("cSessionId", Utils.getCookieValue(cookies, "CSESSIONID"))
            jsonObject.addProperty("cSrfSession", Utils.getCookieValue(cookies, "CSRFSESSION"))
            return VsonParser.getGson().fromJson(jsonObject, type)
        } catch (e: Exception) {
            // Any failure, from a null response or a body that is not a JSON object to the final
            // conversion, becomes INVALID_RESPONSE with the cause kept.
            throw ServiceException(StatusCode.INVALID_RESPONSE, e)
        }
    }
}
