package com.alnedex.afinally

import android.util.Log
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Sends a request to a server script and returns its answer as a JSONObject. Callers run it off
 * the main thread, in an AsyncTask.
 */
class JSONParser {

    /**
     * With "GET" the params go in the query string; with "POST" they go in a form-encoded body.
     * A failed request or an answer that is not a JSON object gives an empty JSONObject, so the
     * caller's getInt("success") throws JSONException.
     */
    fun makeHttpRequest(url: String, method: String, params: HashMap<String, String>): JSONObject {
        val query = StringBuilder()
        for ((key, value) in params) {
            if (query.isNotEmpty()) {
                query.append("&")
            }
            query.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"))
        }

        var connection: HttpURLConnection? = null
        try {
            if (method == "POST") {
                connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.outputStream.use { it.write(query.toString().toByteArray(Charsets.UTF_8)) }
            } else {
                val getUrl = if (query.isEmpty()) url else "$url?$query"
                connection = URL(getUrl).openConnection() as HttpURLConnection
                connection.requestMethod = "GET"
            }
            val json = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
            return JSONObject(json)
        } catch (e: IOException) {
            Log.e("JSONParser", "Error requesting $url " + e.toString())
        } catch (e: JSONException) {
            Log.e("JSON Parser", "Error parsing data " + e.toString())
        } finally {
            connection?.disconnect()
        }
        return JSONObject()
    }
}
