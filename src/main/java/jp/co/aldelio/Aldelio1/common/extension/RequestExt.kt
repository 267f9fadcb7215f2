/*
 * Wraps Fuel's JSON response so that failures are logged with their request and response, and so
 * are successful bodies that do not parse as a JSON object. The caller's handler then runs with
 * the unchanged result.
 */
package jp.co.aldelio.Aldelio1.common.extension

import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.android.extension.jsonDeserializer
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.response
import com.github.kittinunf.result.Result
import org.json.JSONException
import timber.log.Timber

fun Request.responseJson(handler: (request: Request, response: Response, result: Result<Json, FuelError>) -> Unit) =
    response(jsonDeserializer()) { request, response, result ->
        if (result is Result.Failure) {
            Timber.w("request = %s", request)
            Timber.w("response = %s", response)
            Timber.w(result.error)
        }
        else if (result is Result.Success) {
            try {
                // Parses only as a probe. A body that is a JSON array or otherwise not an object
                // throws here and is logged, but the handler still receives it as a success.
                result.value.obj()
            }
            catch (e: JSONException) {
                Timber.w("request = %s", request)
                Timber.w("response = %s", response)
                Timber.w(e)
            }
        }
        // Runs for both outcomes, after the logging, so the handler sees exactly the result Fuel
        // produced.
        handler(request, response, result)
    }
