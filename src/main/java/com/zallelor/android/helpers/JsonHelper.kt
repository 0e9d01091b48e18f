package com.zallelor.android.helpers

import org.json.JSONArray
import org.json.JSONObject

/**
 * Turns org.json values into plain lists and maps, which the request converter can serialize.
 */
object JsonHelper {

    fun toList(array: JSONArray): List<Any?> = (0 until array.length()).map { toValue(array.get(it)) }

    private fun toMap(json: JSONObject): Map<String, Any?> = json.keys().asSequence().associateWith { toValue(json.get(it)) }

    /**
     * JSONObject.NULL becomes a real null, and nested arrays and objects are converted all the way
     * down.
     */
    private fun toValue(value: Any?): Any? = when (value) {
        is JSONArray -> toList(value)
        is JSONObject -> toMap(value)
        JSONObject.NULL -> null
        else -> value
    }
}
