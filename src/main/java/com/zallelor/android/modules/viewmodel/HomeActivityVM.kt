/*
 * Runs each backend call from ApiClient on the RxJava io scheduler and delivers its result on the
 * Android main thread, handing the caller a new LiveData that fills in later. Every method follows
 * the same path: showLoading, subscribe, add the subscription to the shared disposable from
 * BaseViewModel, then in onNext or onError call hideLoading and either post the body or call
 * hasError. Some methods post a 200 body only when its successCode is "1", while others post any
 * 200 body. Non-200 replies and transport failures report error_string.
 */
package com.zallelor.android.modules.viewmodel

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zallelor.android.base_helper.BaseViewModel
import com.zallelor.android.helpers.Logs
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
import com.zallelor.android.networking.ApiClient
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

class HomeActivityVM : BaseViewModel(){

  /**
   * Fallback message passed to hasError for every non-200 reply and every onError. It is a var, so
   * a caller can replace it, and the new text is used from then on by all methods here.
   */
  var error_string="¡Algo salió mal! Por favor, inténtelo de nuevo más tarde."

  /**
   * Returns an empty LiveData at once; a value arrives only after the request finishes, and only
   * on success. Each call makes its own LiveData, so observers of an earlier call's result never
   * see a later call's result.
   */
  fun confirmActivationCode(map:HashMap<Any, Any>):LiveData<ConfirmActivationCodeModel>{
    val data = MutableLiveData<ConfirmActivationCodeModel>()
    showLoading()
    ApiClient.getClient().confirmActivationCode(map).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Response<ConfirmActivationCodeModel>>{
        // Retrofit's Response observable emits one onNext and then completes, so all handling
        // happens in onNext and onError and nothing is left to do here.
        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {
          // Keeps the subscription in the view model's shared disposable alongside those of every
          // other method in this class.
          disposable.add(d)
        }

        // With Response<T> as the item type, Retrofit sends HTTP error statuses here rather than
        // to onError. hideLoading runs before any branch so the indicator is cleared whatever the
        // outcome.
        override fun onNext(t: Response<ConfirmActivationCodeModel>) {
          hideLoading()
          Logs.p("ConfirmActivationCodeModel - " + t)
            // Only the exact code 200 counts as success. A 201 or 204, for example, falls to the
            // else branch and shows error_string.
            when(t.code()){
              200->{
                val model = t.body()
                // A null body makes model?.successCode null, which fails this test. hasError then
                // receives model?.message, which is null in that case, instead of error_string.
                if(model?.successCode == "1"){
                  data.postValue(model)
                }else{
                  hasError(model?.message)
                }
              }
              else->{
                hasError(error_string)
              }
            }
          }

        // Network, parsing and timeout failures land here. They always show the generic
        // error_string and never the server's message.
        override fun onError(e: Throwable) {
          hideLoading()
          hasError(error_string)
        }

      })
    return data
  }

  /**
   * Follows the same gate as confirmActivationCode: a 200 reply is delivered only when successCode
   * equals "1". Otherwise the server's message goes to hasError.
   */
  fun acceptMeetingRequest(map:HashMap<Any, Any>):LiveData<AcceptMeetingRequestModel>{
    val data = MutableLiveData<AcceptMeetingRequestModel>()
    showLoading()
    ApiClient.getClient().acceptMeetingRequest(map).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Response<AcceptMeetingRequestModel>>{
        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {
          disposable.add(d)
        }

        override fun onNext(t: Response<AcceptMeetingRequestModel>) {
          hideLoading()
          Logs.p("ConfirmActivationCodeModel - " + t)
          when(t.code()){
            200->{
              val model = t.body()
              // A 200 reply whose successCode is "0" or missing never reaches observers, so the
              // returned LiveData stays empty.
              if(model?.successCode == "1"){
                data.postValue(model)
              }else{
                hasError(model?.message)
              }
            }
            else->{
              hasError(error_string)
            }
          }
        }

        override fun onError(e: Throwable) {
          hideLoading()
          hasError(error_string)
        }

      })
    return data
  }


  /**
   * Unlike the gated methods, any 200 reply is posted without looking at successCode. Observers
   * must inspect the model themselves and may receive null if Retrofit parsed no body.
   */
  fun updateVoipToken(map:HashMap<Any, Any>):LiveData<UpdateVoipTokenModel>{
    val data = MutableLiveData<UpdateVoipTokenModel>()
    showLoading()
    ApiClient.getClient().updateVoipToken(map).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Response<UpdateVoipTokenModel>>{
        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {
          disposable.add(d)
        }

        override fun onNext(t: Response<UpdateVoipTokenModel>) {
          hideLoading()
          Logs.p("ConfirmActivationCodeModel - " + t)
          when(t.code()){
            200->{
              data.postValue(t.body())
            }
            else->{
              hasError(error_string)
            }
          }
        }

        override fun onError(e: Throwable) {
          hideLoading()
          hasError(error_string)
        }

      })
    return data
  }

  /**
   * Shows and hides the loading indicator around the request. addConnectivityLogNoLoading sends
   * the same request without touching the indicator.
   */
  fun addConnectivityLog(map:HashMap<Any, Any>):LiveData<AddConnectivityLogModel>{
    val data = MutableLiveData<AddConnectivityLogModel>()
    showLoading()
    ApiClient.getClient().addConnectivityLog(map).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Response<AddConnectivityLogModel>>{
        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {
          disposable.add(d)
        }

        override fun onNext(t: Response<AddConnectivityLogModel>) {
          hideLoading()
          Logs.p("AddConnectivityLogModel - " + t)
          when(t.code()){
            200->{
              data.postValue(t.body())
            }
            else->{
              hasError(error_string)
            }
          }
        }

        override fun onError(e: Throwable) {
          hideLoading()
          hasError(error_string)
        }

      })
    return data
  }

  /**
   * Identical to addConnectivityLog except that showLoading and hideLoading are never called. The
   * request therefore runs without changing the loading state, but failures still go through
   * hasError and can surface to the user.
   */
  fun addConnectivityLogNoLoading(map:HashMap<Any, Any>):LiveData<AddConnectivityLogModel>{
    val data = MutableLiveData<AddConnectivityLogModel>()
    ApiClient.getClient().addConnectivityLog(map).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Response<AddConnectivityLogModel>>{
        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {
          disposable.add(d)
        }

        override fun onNext(t: Response<AddConnectivityLogModel>) {
          Logs.p("AddConnectivityLogModel - " + t)
          when(t.code()){
            200->{
              data.postValue(t.body())
            }
            else->{
              hasError(error_string)
            }
          }
        }

        override fun onError(e: Throwable) {
          hasError(error_string)
        }

      })
    return data
  }

  //Log Start

  fun getConferenceHistory(voidToken:String,conferenceId:String):LiveData<ConferenceHistoryModel>{
    // Gated on successCode "1" like confirmActivationCode. voidToken and conferenceId are passed
    // to ApiClient unchanged and in this order.
    val data = MutableLiveData<ConferenceHistoryModel>()
    showLoading()
    ApiClient.getClient().getConferenceHistory(voidToken,conferenceId).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Response<ConferenceHistoryModel>>{
        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {
          disposable.add(d)
        }

        override fun onNext(t: Response<ConferenceHistoryModel>) {
          hideLoading()
          Logs.p("ConfirmActivationCodeModel - " + t)
          when(t.code()){
            200->{
              val model = t.body()
              if(model?.successCode == "1"){
                data.postValue(model)
              }else{
                hasError(model?.message)
              }
            }
            else->{
              hasError(error_string)
            }
          }
        }

        override fun onError(e: Throwable) {
          hideLoading()
          hasError(error_string)
        }

      })
    return data
  }

  /**
   * Calls the same endpoint as getConferenceHistory but decides success by whether callList is
   * present, not by successCode. A body with successCode "0" but a non-null callList is still
   * posted.
   */
  fun getConferenceHistoryNew(voidToken:String,conferenceId:String):LiveData<ConferenceHistoryModel>{
    val data = MutableLiveData<ConferenceHistoryModel>()
    showLoading()
    ApiClient.getClient().getConferenceHistory(voidToken,conferenceId).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Response<ConferenceHistoryModel>>{
        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {
          disposable.add(d)
        }

        override fun onNext(t: Response<ConferenceHistoryModel>) {
          hideLoading()
          Logs.p("ConfirmActivationCodeModel - " + t)
          when(t.code()){
            200->{
              // callList.size is read only to test for null. For example, a list of 0 items and a
              // list of 5 items are both posted unchanged.
              val count = t.body()?.callList?.size
              // count is null when the body or its callList is null, which is reported as an
              // error; both other branches post the same body.
              if(count == null) {
                hasError(error_string)
              } else if(count > 0) {
                data.postValue(t.body())
              } else {
                data.postValue(t.body())
              }
            }
            else->{
              hasError(error_string)
            }
          }
        }

        override fun onError(e: Throwable) {
          hideLoading()
          hasError(error_string)
        }

      })
    return data
  }

  /**
   * startDate and endDate go to the server as given, with no parsing or ordering check. Any 200
   * body is posted without a successCode test.
   */
  fun getOccupiedSlot(conferenceId:String,startDate:String,endDate:String):LiveData<OccupiedSlotsModel>{
    val data = MutableLiveData<OccupiedSlotsModel>()
    showLoading()
    ApiClient.getClient().getOccupiedSlots(conferenceId,startDate,endDate).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Response<OccupiedSlotsModel>>{
        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {
          disposable.add(d)
        }

        override fun onNext(t: Response<OccupiedSlotsModel>) {
          hideLoading()
          Logs.p("OccupiedSlotsModel - " + t)
          when(t.code()){
            200->{
              data.postValue(t.body())
            }
            else->{
              hasError(error_string)
            }
          }
        }

        override fun onError(e: Throwable) {
          hideLoading()
          hasError(error_string)
        }

      })
    return data
  }

  /**
   * Posts only when successCode is "1". Otherwise the server's message, or null when the body is
   * missing, goes to hasError.
   */
  fun rescheduleConference(map:HashMap<Any, Any>):LiveData<RescheduleConferenceModel>{
    val data = MutableLiveData<RescheduleConferenceModel>()
    showLoading()
    ApiClient.getClient().rescheduleConference(map).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Response<RescheduleConferenceModel>>{
        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {
          disposable.add(d)
        }

        override fun onNext(t: Response<RescheduleConferenceModel>) {
          hideLoading()
          Logs.p("RescheduleConferenceModel - " + t)
          when(t.code()){
            200->{
              val model = t.body()
              if(model?.successCode == "1"){
                data.postValue(model)
              }else{
                hasError(model?.message)
              }
            }
            else->{
              hasError(error_string)
            }
          }
        }

        override fun onError(e: Throwable) {
          hideLoading()
          hasError(error_string)
        }

      })
    return data
  }

  /**
   * No successCode test here, unlike rescheduleConference. Every 200 body is posted, so a rejected
   * acceptance still reaches observers and must be checked by the caller.
   */
  fun acceptRescheduleConference(map:HashMap<Any, Any>):LiveData<AcceptRescheduleConferenceModel>{
    val data = MutableLiveData<AcceptRescheduleConferenceModel>()
    showLoading()
    ApiClient.getClient().acceptRescheduleConference(map).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Response<AcceptRescheduleConferenceModel>>{
        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {
          disposable.add(d)
        }

        override fun onNext(t: Response<AcceptRescheduleConferenceModel>) {
          hideLoading()
          Logs.p("AcceptRescheduleConferenceModel - " + t)
          when(t.code()){
            200->{
              data.postValue(t.body())
            }
            else->{
              hasError(error_string)
            }
          }
        }

        override fun onError(e: Throwable) {
          hideLoading()
          hasError(error_string)
        }

      })
    return data
  }
  //Log done

  // chat start
  fun fetchConversations(voipToken:String,conferenceId:Int):LiveData<FetchConversationModel>{
    // conferenceId is an Int here, while the other conference methods take it as a String. Each
    // call shows the loading indicator until the reply arrives.
    val data = MutableLiveData<FetchConversationModel>()
    showLoading()
    ApiClient.getClient().fetchConversations(voipToken,conferenceId).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Response<FetchConversationModel>>{
        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {
          disposable.add(d)
        }

        override fun onNext(t: Response<FetchConversationModel>) {
          hideLoading()
          Logs.p("FetchConversationModel - " + t)
          // Writes the response to Android's Logcat under the tag fetchConversation, in addition
          // to the Logs.p line above.
          Log.d("fetchConversation", t.toString())
          when(t.code()){
            200->{
              data.postValue(t.body())
            }
            else->{
              hasError(error_string)
            }
          }
        }

        override fun onError(e: Throwable) {
          hideLoading()
          hasError(error_string)
        }

      })
    return data
  }

  fun getUnreadMessageCount(voipToken:String):LiveData<GetUnreadMessageCountModel>{
    // Each poll for the count shows and hides the shared loading indicator. Any 200 body is posted
    // as is.
    val data = MutableLiveData<GetUnreadMessageCountModel>()
    showLoading()
    ApiClient.getClient().getUnreadMessageCount(voipToken).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Response<GetUnreadMessageCountModel>>{
        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {
          disposable.add(d)
        }

        override fun onNext(t: Response<GetUnreadMessageCountModel>) {
          hideLoading()
          Logs.p("GetUnreadMessageCountModel - " + t)
          when(t.code()){
            200->{
              data.postValue(t.body())
            }
            else->{
              hasError(error_string)
            }
          }
        }

        override fun onError(e: Throwable) {
          hideLoading()
          hasError(error_string)
        }

      })
    return data
  }

  /**
   * The six strings are forwarded positionally to ApiClient.uploadDocument, so their order here
   * must match that method's parameter order. Any 200 body is posted without a successCode test.
   */
  fun uploadDocument(voipToken:String,conferenceId:String,mediaFileName:String,MessageType:String,LastMessageId:String,mimeType:String):LiveData<UploadFileModel>{
    val data = MutableLiveData<UploadFileModel>()
    showLoading()
    // Every argument, including mediaFileName and mimeType, is passed through untouched; no file
    // is read or checked in this class.
    ApiClient.getClient().uploadDocument(voipToken,conferenceId,mediaFileName,MessageType,LastMessageId,mimeType).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Response<UploadFileModel>>{
        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {
          disposable.add(d)
        }

        override fun onNext(t: Response<UploadFileModel>) {
          hideLoading()
          Logs.p("UploadFileModel - " + t)
          when(t.code()){
            200->{
              data.postValue(t.body())
            }
            else->{
              hasError(error_string)
            }
          }
        }

        override fun onError(e: Throwable) {
          hideLoading()
          hasError(error_string)
        }

      })
    return data
  }

  /**
   * The map is sent as given. Any 200 reply is posted, so a message the server refused with a 200
   * status still reaches observers.
   */
  fun saveTextMessage(map:HashMap<Any, Any>):LiveData<SavetextMessageModel>{
    val data = MutableLiveData<SavetextMessageModel>()
    showLoading()
    ApiClient.getClient().saveTextMessage(map).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Response<SavetextMessageModel>>{
        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {
          disposable.add(d)
        }

        override fun onNext(t: Response<SavetextMessageModel>) {
          hideLoading()
          Logs.p("SavetextMessageModel - " + t)
          when(t.code()){
            200->{
              data.postValue(t.body())
            }
            else->{
              hasError(error_string)
            }
          }
        }

        override fun onError(e: Throwable) {
          hideLoading()
          hasError(error_string)
        }

      })
    return data
  }

  /**
   * The result is the parsed DownloadFileModel from the reply body. No bytes are written to
   * storage here.
   */
  fun downloadFile(map:HashMap<Any, Any>):LiveData<DownloadFileModel>{
    val data = MutableLiveData<DownloadFileModel>()
    showLoading()
    ApiClient.getClient().downloadFile(map).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Response<DownloadFileModel>>{
        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {
          disposable.add(d)
        }

        override fun onNext(t: Response<DownloadFileModel>) {
          hideLoading()
          Logs.p("DownloadFileModel - " + t)
          when(t.code()){
            200->{
              // Posted without a successCode check, so observers must confirm the download details
              // are present before using them.
              data.postValue(t.body())
            }
            else->{
              hasError(error_string)
            }
          }
        }

        override fun onError(e: Throwable) {
          hideLoading()
          hasError(error_string)
        }

      })
    return data
  }

  /**
   * A 200 reply is treated as success and posted whatever its content. Non-200 replies and
   * failures show error_string.
   */
  fun deleteFile(map:HashMap<Any, Any>):LiveData<DeleteFileModel>{
    val data = MutableLiveData<DeleteFileModel>()
    showLoading()
    ApiClient.getClient().deleteFile(map).subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<Response<DeleteFileModel>>{
        override fun onComplete() {

        }

        override fun onSubscribe(d: Disposable) {
          disposable.add(d)
        }

        override fun onNext(t: Response<DeleteFileModel>) {
          // The loading indicator is shared by every method here and is not counted. With two
          // requests in flight, the first reply to arrive hides it while the other is still
          // pending.
          hideLoading()
          Logs.p("DeleteFileModel - " + t)
          when(t.code()){
            200->{
              data.postValue(t.body())
            }
            else->{
              hasError(error_string)
            }
          }
        }

        override fun onError(e: Throwable) {
          hideLoading()
          hasError(error_string)
        }

      })
    return data
  }

  // chat end

}
