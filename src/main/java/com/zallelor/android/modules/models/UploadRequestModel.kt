/*
 * Tracks one file upload: the file and its names, status and progress starting at 0, error state
 * and the resulting message.
 */
package com.zallelor.android.modules.models

import java.io.File

data class UploadRequestModel(
    var file: File?,
    var uploadTag: String,
    var fileName: String,
    var fileType: String,
    var status: Int = 0,
    var progress: Int = 0,
    var hasError: Boolean,
    var error: String,
    var messageType: Int,
    var uploadResponseModel: FetchConversationMessageListModel?
)
