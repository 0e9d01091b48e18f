/*
 * Handles the server reply for one file upload and updates a single row of ChatFragment's adapter.
 * A success reply makes it save a local copy of the file under the new message id, then marks the
 * row complete. Error replies mark the row failed, with the server's message or a fixed fallback
 * text, except where noted below. The listener holds the request model, the fragment and the row
 * position for the life of one request.
 */
package com.zallelor.android.modules.fragments

import android.util.Log
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.zallelor.android.helpers.Logs
import com.zallelor.android.modules.models.UploadRequestModel
import org.json.JSONArray
import org.json.JSONObject

/**
 * position is the adapter row made for this upload. It must still point to that row when the reply
 * arrives.
 */
class UploadFileListener(private var model: UploadRequestModel, private var fragment: ChatFragment, private var  position: Int) :JSONObjectRequestListener {
    override fun onResponse(response: JSONObject)
    {
        // The in-progress flag is cleared first, so it is reset even when the reply has no
        // message.
        ChatFragment.MyVariables.boolcheckupload = false
        Logs.p("Upload - onResponce - $response")

        // The last entry of messageList is taken as the message just created; a reply without one
        // marks the row failed, as an error reply does.
        val messageList = response.optJSONArray("messageList") ?: JSONArray()
        // The index of the last entry. For example, three messages give index 2, and an empty or
        // missing list gives -1, which takes the failure branch.
        val arraySize = messageList.length() - 1
        if (arraySize < 0) {
            fragment.adapter?.uploadFailed(position, "2131951617")
            return
        }

        val messageObject: JSONObject = messageList.getJSONObject(arraySize)
        // getInt throws if messageId is absent. Nothing here catches that, so the row is then
        // neither completed nor failed.
        val messageIdValue = messageObject.getInt("messageId")
        // Type 2 goes through the image saver. Every other type goes through the general file
        // saver. Both receive the conference id and the new message id.
        if(model.messageType==2){
            fragment.saveImageToExternalStorage(model.file,model.fileName,fragment.conferenceId.toString(),messageIdValue)
        } else {
            fragment.saveFileToExternalStorage(  model.file,model.fileName,fragment.conferenceId.toString(),messageIdValue)
        }
        try {
            // If converting the reply throws, the exception is only logged and the row keeps its
            // in-progress state.
            fragment.adapter?.uploadComplete(position, fragment.convertResponse(messageObject))
        } catch (e:Exception){
            Log.d("Exception_printing", "exception")
        }
    }

    override fun onError(error: ANError)
    {
        // Error code 0 with detail "connectionError" means the request got no response from the
        // server. Any other detail with code 0 is only logged and leaves the row unchanged.
        if (error.errorCode == 0) {
            Logs.p(" error 0 - " + error.errorDetail+"\u200b\u200b\u200b\u200b\u200b\u200b\u200b\u200b")
            Logs.p("filenameineroor- " + model.fileName)
            if(error.errorDetail=="connectionError") {
                fragment.adapter?.uploadFailed(position, "2131951619")
            }
        } else if (error.errorCode == 401) {
            // A 401 is only logged, so the row is left as it was.
            Logs.p("error 401 - " + error.errorDetail+"\u200b\u200b\u200b\u200b\u200b\u200b\u200b\u200b")
        } else {
            Logs.p("error - " + error.errorCode + "\u200b\u200b\u200b\u200b\u200b\u200b\u200b\u200b -  body  " + error.errorBody+"\u200b\u200b\u200b\u200b\u200b\u200b\u200b\u200b")
            try {
                // A null body makes the assertion throw. It is caught along with JSON errors and a
                // missing message key, and all three end at the fallback failure text.
                val jsonObject = JSONObject(error.errorBody!!)
                val errorMessage = jsonObject.getString("message")
                fragment.adapter?.uploadFailed(position,errorMessage)

            } catch (e: Exception) {
                Log.d("inside_exception",e.toString())
                fragment.adapter?.uploadFailed(position,"2131951617")
            }
        }
    }
}
