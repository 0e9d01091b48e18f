/*
 * Declares the conference and conversation backend's HTTP API as a Retrofit interface, with paths
 * relative to the client's base URL. Fourteen methods return an RxJava Observable wrapping
 * Response, so a non-2xx reply still reaches onNext with its status, and only transport or
 * conversion failures reach onError. The other two methods return a Call of raw ResponseBody,
 * which callers enqueue or execute themselves. POST methods that take a HashMap send the whole map
 * as the request body through the configured converter. GET methods send their arguments as query
 * parameters.
 */
package com.zallelor.android.networking

import com.zallelor.android.modules.models.AcceptMeetingRequestModel
import com.zallelor.android.modules.models.AcceptRescheduleConferenceModel
import com.zallelor.android.modules.models.AddConnectivityLogModel
import com.zallelor.android.modules.models.ConferenceHistoryModel
import com.zallelor.android.modules.models.ConfirmActivationCodeModel
import com.zallelor.android.modules.models.DeleteFileModel
import com.zallelor.android.modules.models.DownloadFileModel
import com.zallelor.android.modules.models.FetchConversationModel
import com.zallelor.android.modules.models.GetUnreadMessageCountModel
import com.zallelor.android.modules.models.OccupiedSlotsModel
import com.zallelor.android.modules.models.RescheduleConferenceModel
import com.zallelor.android.modules.models.SavetextMessageModel
import com.zallelor.android.modules.models.UpdateVoipTokenModel
import com.zallelor.android.modules.models.UploadFileModel
import io.reactivex.Observable
import java.util.HashMap
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface RequestInterface {

    /**
     * The caller chooses the map's keys and values, and nothing here checks them against what the
     * server expects.
     */
    @POST("api/conference/confirmActivationCode")
    fun confirmActivationCode(@Body map: HashMap<Any, Any>): Observable<Response<ConfirmActivationCodeModel>>

    @POST("api/conference/updateVoipToken")
    fun updateVoipToken(@Body map: HashMap<Any, Any>): Observable<Response<UpdateVoipTokenModel>>

    @POST("api/conference/acceptRescheduleConference")
    fun acceptRescheduleConference(@Body map: HashMap<Any, Any>): Observable<Response<AcceptRescheduleConferenceModel>>

    @POST("api/conference/rescheduleConference")
    fun rescheduleConference(@Body map: HashMap<Any, Any>): Observable<Response<RescheduleConferenceModel>>

    @POST("api/conference/acceptMeetingRequest")
    fun acceptMeetingRequest(@Body map: HashMap<Any, Any>): Observable<Response<AcceptMeetingRequestModel>>

    /**
     * The dates go out as plain strings in whatever format the caller builds, and Retrofit
     * URL-encodes each value into the query.
     */
    @GET("api/conference/getOccupiedSlot")
    fun getOccupiedSlots(
        @Query("conferenceId") conferenceId: String,
        @Query("startDate") startDate: String,
        @Query("endDate") endDate: String,
    ): Observable<Response<OccupiedSlotsModel>>

    @GET("api/conversation/mobileGetUnreadMessageCount")
    fun getUnreadMessageCount(
        @Query("voipToken") voipToken: String,
    ): Observable<Response<GetUnreadMessageCountModel>>

    /**
     * conferenceId is an Int here but a String in getOccupiedSlots and getConferenceHistory;
     * either way it is sent as query text.
     */
    @GET("api/conversation/mobileFetchConversation")
    fun fetchConversations(
        @Query("voipToken") voipToken: String,
        @Query("conferenceId") conferenceId: Int,
    ): Observable<Response<FetchConversationModel>>

    @POST("api/conversation/mobileSaveTextMessage")
    fun saveTextMessage(@Body map: HashMap<Any, Any>): Observable<Response<SavetextMessageModel>>

    @POST("api/conversation/mobileDeleteFiles")
    fun deleteFile(@Body map: HashMap<Any, Any>): Observable<Response<DeleteFileModel>>

    @POST("api/conversation/mobileDownloadFile")
    fun downloadFile(@Body map: HashMap<Any, Any>): Observable<Response<DownloadFileModel>>

    /**
     * Each String argument becomes its own form-data part, named by its annotation. No file
     * content is attached by this call, only these descriptive fields.
     */
    @Multipart
    @POST("api/conversation/mobileUploadDocument")
    fun uploadDocument(
        @Part("voipToken") voipToken: String,
        @Part("conferenceId") conferenceId: String,
        @Part("mediaFileName") mediaFileName: String,
        @Part("MessageType") messageType: String,
        @Part("LastMessageId") LastMessageId: String,
        @Part("mimeType") mimeType: String,
    ): Observable<Response<UploadFileModel>>

    @GET("api/conference/getConferenceHistory")
    fun getConferenceHistory(
        @Query("voipToken") voipToken: String,
        @Query("conferenceId") conferenceId: String,
    ): Observable<Response<ConferenceHistoryModel>>

    @POST("api/conference/addMobileConnectivityLog")
    fun addConnectivityLog(@Body map: HashMap<Any, Any>): Observable<Response<AddConnectivityLogModel>>

    /**
     * Takes a prebuilt RequestBody, so the caller sets the media type and content. The undecoded
     * body is returned for the caller to read and close.
     */
    @POST("api/ButtonCountAnalytic")
    fun getBtnAnalyticCount(@Body map: RequestBody): Call<ResponseBody>

    /**
     * The file part has no name in its annotation, so the MultipartBody.Part must carry its own
     * form-data name. Every other field is a RequestBody whose media type the caller sets.
     */
    @Multipart
    @POST("api/conferenceInstance/SaveImageNew")
    fun uploadFile(
        @Part("claimNumber") claimNumber: RequestBody,
        @Part("odooTicketId") odooTicketId: RequestBody,
        @Part("odooCustomerId") odooCustomerId: RequestBody,
        @Part("storageTypeId") storageTypeId: RequestBody,
        @Part("userId") userId: RequestBody,
        @Part("conferenceId") conferenceId: RequestBody,
        @Part("conferenceInstanceId") conferenceInstanceId: RequestBody,
        @Part file: MultipartBody.Part,
        @Part("mimeType") mimeType: RequestBody,
    ): Call<ResponseBody>

}
