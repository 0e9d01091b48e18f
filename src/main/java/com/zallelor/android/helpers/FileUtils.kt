/*
 * Turns a picked uri into a plain File copied into the cache folder.
 */
package com.zallelor.android.helpers

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

object FileUtils {

    /**
     * Copies the content behind the uri into the cache folder, under the picked file's display name.
     */
    @Throws(IOException::class)
    fun from(context: Context, uri: Uri): File {
        // A cached file with the same name is overwritten.
        val file = File(context.cacheDir, displayName(context, uri))
        // openInputStream can return null; that becomes FileNotFoundException.
        val input = context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
        input.use { stream -> file.outputStream().use { stream.copyTo(it) } }
        return file
    }

    private fun displayName(context: Context, uri: Uri): String {
        if (uri.scheme == "content") {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst() && !it.isNull(0)) return it.getString(0)
            }
        }
        return File(uri.path ?: "file").name
    }
}
