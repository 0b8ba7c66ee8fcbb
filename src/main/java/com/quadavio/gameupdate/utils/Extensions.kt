package com.quadavio.gameupdate.utils

import java.io.PrintWriter
import java.io.StringWriter
import org.json.JSONObject

/**
 * The string under [key], or "" when the key is absent or null.
 */
fun JSONObject.getValidString(key: String): String =
    if (isNull(key)) "" else optString(key)

fun Throwable.stackTraceToString(): String {
    val writer = StringWriter()
    printStackTrace(PrintWriter(writer))
    return writer.toString()
}
