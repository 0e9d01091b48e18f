/*
 * Renders a chat conversation in a RecyclerView, one row per UploadRequestModel, and tracks each
 * file row through upload, download and preview. getItemViewType picks a holder from the
 * response's messageType: text, three file layouts, or a plain time row. onBindViewHolder lets
 * that holder fill the row, then overlays upload state from the row's status. The host drives
 * status through startUpload, updateProgress, uploadComplete, uploadFailed and
 * notifydownloadComplete, and each rebind reads it back. Every holder works out its date header by
 * comparing its own day with dayBefore(position), so headers do not depend on the order in which
 * rows are bound.
 */
package com.zallelor.android.modules.adapter

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.zallelor.android.R
import com.zallelor.android.helpers.Logs
import com.zallelor.android.helpers.locale
import com.zallelor.android.modules.fragments.ChatFragment
import com.zallelor.android.modules.models.FetchConversationMessageListModel
import com.zallelor.android.modules.models.UploadRequestModel
import java.io.File
import java.text.SimpleDateFormat
import java.util.TimeZone

/**
 * The adapter keeps the caller's ArrayList as its backing store. addNormalMessage and addMoreItems
 * append to that same object, so the caller sees the new rows too.
 */
@Suppress("UNUSED_VARIABLE")
class ChatViewAdapter2(
    val context: Context,
    val list: ArrayList<UploadRequestModel>,
    private var chatFragment: ChatFragment,
    private var listfile: Array<File>?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until setListener is called. Until then the ?. calls in onBindViewHolder skip the
     * upload request for rows at status 0.
     */
    private var uploadRequest: UploadRequest? = null
    /**
     * Read once at construction. Later appends do not change it; getItemCount uses list.size
     * instead.
     */
    var size = list.size
    /**
     * No time zone is set here, so dateDisplay parses in the device's default zone. dayBefore and
     * the holders instead switch to UTC for server rows.
     */
    var parserfinal =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    /**
     * Uses the default locale, while dayBefore and the holders pass the imported locale to their
     * "MMM dd, yyyy" formatters.
     */
    var newformatterfinal = SimpleDateFormat("MMM dd, yyyy")
    /**
     * Worked out once, when the adapter is built, from the first row. An empty list gives "".
     */
    var formattedDatenewfinal: String = dateDisplay()
    /**
     * This starts as the day of the first message; each bind then sets it to the day of the row
     * before the one being bound (dayBefore).
     */
    var displaydate: String = formattedDatenewfinal
    /**
     * Formats the first row's messageDate as a day such as "Jan 05, 2020"-style text in "MMM dd,
     * yyyy" form. A messageDate that does not match the parser's pattern throws a ParseException
     * here.
     */
    fun dateDisplay(): String {
        var displayDate = ""

        if (list.isNotEmpty()) {
            displayDate = newformatterfinal.format(
                parserfinal.parse(
                    list[0].uploadResponseModel?.messageDate
                )!!
            )
        }
        return displayDate

    }

    /**
     * The day that the row before [position] shows in its header, "" for the first row. Text
     * messages and server messages carry UTC times, local files device times.
     */
    private fun dayBefore(position: Int): String {
        // At position 0 the lookup index is -1, so getOrNull returns null and the method returns
        // "". A row whose response is null also gives "".
        val before = list.getOrNull(position - 1)?.uploadResponseModel ?: return ""
        val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        // UTC is used for server rows (non-zero messageId) and for text rows. This matches the
        // holders: View1ViewHolder always parses in UTC, and the file holders do so only when
        // messageId is non-zero.
        if (before.messageId != 0 || before.messageType == 1) {
            parser.timeZone = TimeZone.getTimeZone(context.getString(R.string.utc_timezone))
        }
        // A failed parse yields "". That never equals a formatted day, so the row after it always
        // shows its date header.
        return try {
            SimpleDateFormat("MMM dd, yyyy", locale).format(parser.parse(before.messageDate)!!)
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Registers the callback that onBindViewHolder uses to start uploads. Replacing it affects the
     * next bind only.
     */
    fun setListener(uploadRequest: UploadRequest) {
        this.uploadRequest = uploadRequest
    }

    /**
     * The view type comes from getItemViewType, so the holder class created here is the one
     * onBindViewHolder casts to for the same messageType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewTypeCount = list.size
        return when (viewType) {
            //Text Message
            VIEW_TYPE_ONE -> {
                val view: View =
                    LayoutInflater.from(context)
                        .inflate(R.layout.text_message_layout, parent, false)
                View1ViewHolder(view)
            }

            // Type 2 rows use their own layout, and View2ViewHolder reads the file name, progress
            // label and icon from it.
            VIEW_TYPE_TWO -> {
                Logs.p("VIEW_TYPE_TWO")
                val view: View =
                    LayoutInflater.from(context)
                        .inflate(R.layout.other_sender_message_layout, parent, false)
                View2ViewHolder(view)
            }

            VIEW_TYPE_THREE -> {
                val view: View =
                    LayoutInflater.from(context).inflate(R.layout.file_layout, parent, false)
                View3ViewHolder(view)
            }

            // Types 3 and 4 share file_layout but get different holders. They differ in how the
            // file icon is chosen: from the file name's extension or from fileType.
            VIEW_TYPE_FOUR -> {
                val view: View =
                    LayoutInflater.from(context).inflate(R.layout.file_layout, parent, false)
                View4ViewHolder(view)
            }
            else -> {
                // Every messageType other than 1–4 lands here and is shown as a single time in
                // simple_date.
                val view: View =
                    LayoutInflater.from(context).inflate(R.layout.simple_date, parent, false)
                View5ViewHolder(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Values 1 to 4 of the response's messageType map one-to-one to view types. Anything else,
     * including a null response, gets VIEW_TYPE_FIVE, the holder that onBindViewHolder binds it
     * with.
     */
    override fun getItemViewType(position: Int): Int {

        val messageType = list[position].messageType
        return when (list[position].uploadResponseModel?.messageType) {
            1 -> {
                VIEW_TYPE_ONE
            }
            2 -> {
                VIEW_TYPE_TWO
            }
            3 -> {
                VIEW_TYPE_THREE
            }
            4 -> {
                VIEW_TYPE_FOUR
            }
            else -> {
                VIEW_TYPE_FIVE
            }
        }
    }


    /**
     * The holder's bind runs first. Then, for file types 2–4, the status branch overwrites the
     * file name, progress label and icon. Status 0 asks for an upload, 1 shows progress, 2 shows
     * the view prompt, 3 is a failure set by uploadFailed.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Log.d("adapter_progress",list[position].progress.toString())
        if(list[position].uploadResponseModel?.messageId!=null) {
            Log.d("adapter_messageId", list[position].uploadResponseModel?.messageId.toString())
        }
        // getList is the same object as list[position], so changing its status here persists for
        // later binds.
        val getList = list[position]
        // The branch is chosen by the same messageType that getItemViewType used, which keeps each
        // cast in line with the holder created for this position.
        if (list[position].uploadResponseModel?.messageType == 1) {
            (holder as View1ViewHolder).bind(position)
        } else if (list[position].uploadResponseModel?.messageType == 2) {
            // These are looked up as nullable views in the already-bound row. The !! uses below
            // rely on the type-2 layout containing these ids.
            val statusMessage: TextView? = holder.itemView.findViewById(R.id.file_name)
            val imageView: ImageView? = holder.itemView.findViewById(R.id.image_icon)
            val statusMessageget: TextView? = holder.itemView.findViewById(R.id.upload_progress)
            (holder as View2ViewHolder).bindView(position)
            // Status 0 stays until startUpload, uploadComplete or uploadFailed changes it, so
            // every bind before that repeats the onUploadRequest call.
            if (getList.status == 0) {
                uploadRequest?.onUploadRequest(position, list[position])
                // messageId 0 marks a row created on the device that has no server id yet. For
                // such rows the local fileName is shown instead of the response's mediaFileName.
                if (list[position].uploadResponseModel?.messageId == 0) {
                    statusMessage!!.text = getList.fileName
                }
            }
            else if (getList.status == 1)
            {
                if (list[position].uploadResponseModel?.messageId == 0) {
                    statusMessage!!.text = getList.fileName
                    // Reaching 100 moves the row to status 2 during this bind, so the next bind
                    // takes the status-2 branch directly.
                    if (getList.progress == 100) {
                        getList.status = 2
                        statusMessageget!!.text = context.getString(R.string.click_here_to_view)
                        imageView!!.visibility = View.GONE
                    } else {
                        imageView!!.setImageResource(R.drawable.ic_upload)
                        imageView.visibility = View.VISIBLE
                        Logs.p("inside_progress " + getList.progress)
                        // With progress 45 the label reads the uploading string, a space, "45", a
                        // space, then the extra string.
                        statusMessageget!!.text = context.getString(R.string.uploading) + " " + getList.progress.toString() + " " + context.getString(
                            R.string.extra
                        )
                    }
                }

            }
            else if (getList.status == 3)
            {
                // For type 2, a failed upload only logs; the labels written by bindView stay as
                // they are.
                Logs.p("inside_corrupt-file corrupted")
            }
            else if (getList.status == 2) {
                // Status 2 shows the view prompt and hides the icon for any messageId, overriding
                // the download label bindView may have set.
                statusMessageget!!.text = context.getString(R.string.click_here_to_view)
                imageView!!.visibility = View.GONE
            } else {
                Logs.p("inside_status-else")
            }
        } else if (list[position].uploadResponseModel?.messageType == 3) {
            val statusMessage: TextView? = holder.itemView.findViewById(R.id.file_name)
            val statusMessageget: TextView? = holder.itemView.findViewById(R.id.upload_progress)
            val img_icon: ImageView? = holder.itemView.findViewById(R.id.image_icon)
            // Set before bind, which writes the same value again; local rows then get fileName
            // below.
            statusMessage!!.text = list[position].uploadResponseModel?.mediaFileName
            (holder as View3ViewHolder).bind(position)
            if (getList.status == 0) {
                // Only type 3 resets progress to 0 before asking for the upload; types 2 and 4
                // keep whatever progress the model holds.
                getList.progress = 0
                uploadRequest?.onUploadRequest(position, list[position])
                if (list[position].uploadResponseModel?.messageId == 0) {
                    statusMessage!!.text = getList.fileName
                }
            } else if (getList.status == 1) {
                if (list[position].uploadResponseModel?.messageId == 0) {
                    statusMessage!!.text = getList.fileName
                    if (getList.progress == 100) {
                        getList.status = 2
                        statusMessageget!!.text = context.getString(R.string.click_here_to_view)
                        img_icon!!.visibility = View.GONE
                    } else {
                        img_icon!!.setImageResource(R.drawable.ic_upload)

                        img_icon.visibility = View.VISIBLE
                        Logs.p("inside_progress " + getList.progress)
                        statusMessageget!!.text = context.getString(R.string.uploading) + " " + getList.progress.toString() + " " + context.getString(
                            R.string.extra
                        )
                    }
                }
            } else if (getList.status == 3) {
                Logs.p("inside_corrupt-file corrupted")
                Log.d("filename", list[position].uploadResponseModel?.mediaFileName.toString())
                // After a failure, local rows fall back to the response's mediaFileName rather
                // than fileName.
                if (list[position].uploadResponseModel?.messageId == 0) {
                    statusMessage.text = list[position].uploadResponseModel?.mediaFileName
                }
            } else if (getList.status == 2) {
                statusMessageget!!.text = context.getString(R.string.click_here_to_view)
                img_icon!!.visibility = View.GONE
            } else {
                Logs.p("inside_status-else")
            }
        } else if (list[position].uploadResponseModel?.messageType == 4) {
            val statusMessage: TextView? = holder.itemView.findViewById(R.id.file_name)
            val statusMessageget: TextView? = holder.itemView.findViewById(R.id.upload_progress)
            val img_icon: ImageView? = holder.itemView.findViewById(R.id.image_icon)
            // Mirrors the type-3 branch, except that progress is not reset before the upload
            // request.
            statusMessage!!.text = list[position].uploadResponseModel?.mediaFileName
            (holder as View4ViewHolder).bind4(position)
            if (getList.status == 0) {
                uploadRequest?.onUploadRequest(position, list[position])
                if (list[position].uploadResponseModel?.messageId == 0) {
                    statusMessage!!.text = getList.fileName
                }
            } else if (getList.status == 1) {
                if (list[position].uploadResponseModel?.messageId == 0) {
                    statusMessage!!.text = getList.fileName
                    if (getList.progress == 100) {
                        getList.status = 2
                        statusMessageget!!.text = context.getString(R.string.click_here_to_view)
                        img_icon!!.visibility = View.GONE
                    } else {
                        img_icon!!.setImageResource(R.drawable.ic_upload)
                        img_icon.visibility = View.VISIBLE
                        Logs.p("inside_progress " + getList.progress)
                        statusMessageget!!.text = context.getString(R.string.uploading) + " " + getList.progress.toString() + " " + context.getString(
                            R.string.extra
                        )
                    }
                }
            } else if (getList.status == 3) {
                Logs.p("inside_corrupt-file corrupted")
                Log.d("filename", list[position].uploadResponseModel?.mediaFileName.toString())
                if (list[position].uploadResponseModel?.messageId == 0) {
                    statusMessage.text = list[position].uploadResponseModel?.mediaFileName
                }
            } else if (getList.status == 2) {
                statusMessageget!!.text = context.getString(R.string.click_here_to_view)
                img_icon!!.visibility = View.GONE
            } else {
                Logs.p("inside_status-else")
            }
        } else {
            (holder as View5ViewHolder).bind(position)
        }


    }


    /**
     * Copies the fields into a new response model, so later changes to the argument do not reach
     * the list. It then wraps that copy in a fresh UploadRequestModel with fixed default values.
     */
    fun addNormalMessage(model: FetchConversationMessageListModel) {
        val reqModel = FetchConversationMessageListModel(
            model.messageId, model.conferenceId,
            model.message, model.messageType, model.mediaFileName, model.messageDate,
            model.messageOrigin, model.unreadCount, model.mediaURL
        )
        // The second-to-last argument is 1. The row's view type, though, follows reqModel's
        // messageType through uploadResponseModel.
        val uploadModel = UploadRequestModel(
            null, "", "", "", 0, 0, false, "",
            1, reqModel
        )
        list.add(uploadModel)
        // A full refresh rebinds every row, which also re-evaluates every date header, since each
        // header depends on the row before it.
        notifyDataSetChanged()

    }

    /**
     * Only sets status 1 and sends no notification, so the row shows progress on its next bind,
     * for example after updateProgress.
     */
    fun startUpload(position: Int) {
        list[position].status = 1
    }

    /**
     * The progress value is read by the status-1 branch in onBindViewHolder, and 100 flips the row
     * to status 2 there.
     */
    fun updateProgress(position: Int, progress: Int) {
        Logs.p("Adapter - progress - $position - $progress")
        list[position].progress = progress
        notifyItemChanged(position)
    }

    /**
     * Replaces the row's response with the server result. The next bind therefore uses the
     * server's messageId, date and messageType, and notifyItemChanged may produce a different view
     * type.
     */
    fun uploadComplete(position: Int, result: FetchConversationMessageListModel) {
        val getList = list[position]
        Log.d("printing_result", result.toString())
        getList.status = 2
        // result must carry a messageType; a null value throws here before the row is updated.
        getList.messageType = result.messageType!!
        getList.uploadResponseModel = result
        notifyItemChanged(position)
    }

    /**
     * Marks the row as failed with status 3 and keeps the error text on the model before rebinding
     * it.
     */
    fun uploadFailed(position: Int, result: String) {
        Log.d("inside_uploadFailed", "uploadFailed")
        val getList = list[position]
        getList.status = 3
        getList.hasError = true
        getList.error = result
        notifyItemChanged(position)
        // Clears a flag held on ChatFragment.MyVariables, shared outside this adapter instance.
        ChatFragment.MyVariables.boolcheckupload = false


    }

    /**
     * Appends at the end and refreshes all rows, so header decisions for existing rows are
     * recomputed as well.
     */
    fun addMoreItems(data: ArrayList<UploadRequestModel>) {
        list.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Sets status 2 so the rebind takes the view-prompt branch in onBindViewHolder, whatever label
     * the holder computed.
     */
    fun notifydownloadComplete(position: Int) {
        list[position].status = 2
        notifyItemChanged(position)
    }

    /**
     * Holder for text rows. It shows the message, its time, the side it sits on and an optional
     * day header.
     */
    private inner class View1ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var message: TextView = itemView.findViewById<TextView>(R.id.textMessage)
        var date: TextView = itemView.findViewById<TextView>(R.id.textdate)
        var textlayout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.textlayout)
        var dateLayout: CardView = itemView.findViewById<CardView>(R.id.layout_date)
        var date_display: TextView = itemView.findViewById<TextView>(R.id.date_display)

        fun bind(position: Int) {
            // Text rows are always parsed as UTC, even when messageId is 0, unlike the file
            // holders.
            val utcTimeZone: TimeZone =
                TimeZone.getTimeZone(context.getString(R.string.utc_timezone))
            val dateParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            dateParser.timeZone = utcTimeZone
            val newformatter = SimpleDateFormat("hh:mm aaa", locale)
            var getDate = list[position].uploadResponseModel?.messageDate
            var formattedDate = newformatter.format(dateParser.parse(getDate)!!)
            val newformatterday = SimpleDateFormat("MMM dd, yyyy", locale)
            getDate = list[position].uploadResponseModel?.messageDate
            var formattedDateday = newformatterday.format(dateParser.parse(getDate)!!)
            val getList = list[position]
            message.text = getList.uploadResponseModel?.message
            date.text = formattedDate

            //for checking message origin includes message sent and received
            if (getList.uploadResponseModel?.messageOrigin == true) {
                // messageOrigin true puts the bubble on the right; false or null puts it on the
                // left.
                textlayout.setHorizontalGravity(Gravity.RIGHT)  //message sent
            } else {
                textlayout.setHorizontalGravity(Gravity.LEFT)  //message received
            }
            // The date header is shown when this row's day differs from the day of the row
            // before it, held in displaydate, whatever the order in which rows are bound.
            displaydate = dayBefore(position)
            // For two rows on the same day, the second hides its header. Position 0 compares
            // against "" and so always takes the visible branch.
            if (displaydate == formattedDateday) {
                if (position != 0) {
                    Log.d("inside", "GONE")
                    dateLayout.visibility = View.GONE;
                }
            } else {
                Log.d("displaydate_1", displaydate)
                Log.d("inside", "visible")
                Log.d("formattedDate_1", formattedDateday)
                displaydate = formattedDateday;
                dateLayout.visibility = View.VISIBLE;
                date_display.text = formattedDateday
            }
        }
    }

    /**
     * Holder for type-2 file rows. It decides between download and view from the files in listfile
     * and hands clicks to chatFragment.
     */
    private inner class View2ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgsendlayout: LinearLayout =
            itemView.findViewById<LinearLayout>(R.id.imgsendlayout)
        var date: TextView = itemView.findViewById<TextView>(R.id.textdateimgupload)
        var upload_progress: TextView =
            itemView.findViewById<TextView>(R.id.upload_progress)

        fun bindView(position: Int) {
            val utcTimeZone: TimeZone =
                TimeZone.getTimeZone(context.getString(R.string.utc_timezone))
            val img_icon: ImageView = itemView.findViewById<ImageView>(R.id.image_icon)
            // bool becomes true when any file in listfile has the name
            // messageId_conferenceId_mediaFileName. It stays false when listfile is null.
            var array = listfile
            var bool = false
            if (array != null) {
                for (files in array) {
                    // For messageId 42, conferenceId 7 and mediaFileName "a.pdf", the expected
                    // name is "42_7_a.pdf", compared with equals.
                    var f = list[position].uploadResponseModel?.messageId.toString() + "_" +
                            list[position].uploadResponseModel?.conferenceId.toString() + "_" +
                            list[position].uploadResponseModel?.mediaFileName
                    Log.d(
                        "comparing_filename",
                        files.name.toString() + "filename"
                    )
                    if (files.name.toString().equals(f)) {
                        bool = true
                    }
                }
            }
            // A download prompt is set first and may be replaced further down by the messageId
            // checks or by the status branch in onBindViewHolder.
            if (!bool) {
                upload_progress.text = context.getString(R.string.download)
                img_icon.visibility = View.VISIBLE
                img_icon.setImageResource(R.drawable.ic_download)
            }
            val getList = list[position]
            val statusMessage: TextView? = itemView.findViewById(R.id.file_name)
            val dateLayout: CardView = itemView.findViewById<CardView>(R.id.layout_date)
            val date_display: TextView = itemView.findViewById<TextView>(R.id.date_display)
            statusMessage!!.text = getList.uploadResponseModel?.mediaFileName
            var dateParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            // Rows with messageId 0 keep the device's default zone, since their dates are local;
            // server rows are read as UTC.
            if (getList.uploadResponseModel?.messageId != 0) {
                dateParser.timeZone = utcTimeZone
            }
            // "hh:mm aaa" gives a 12-hour value with a marker, for example "02:05 PM".
            val formatter = SimpleDateFormat("hh:mm aaa", locale)
            var getDate = list[position].uploadResponseModel?.messageDate
            var formattedDate = formatter.format(dateParser.parse(getDate)!!)

            val newformatterday = SimpleDateFormat("MMM dd, yyyy", locale)
            getDate = list[position].uploadResponseModel?.messageDate
            var formattedDateday = newformatterday.format(dateParser.parse(getDate)!!)
            date.text = formattedDate
            displaydate = dayBefore(position)
            if (displaydate == formattedDateday) {
                if (position != 0) {
                    Log.d("inside", "GONE")
                    dateLayout.visibility = View.GONE;
                }
            } else {
                Log.d("displaydate_2", displaydate)
                Log.d("inside", "visible")
                Log.d("formattedDate_2", formattedDateday)
                displaydate = formattedDateday;
                dateLayout.visibility = View.VISIBLE;
                date_display.text = formattedDateday
            }
            // For server rows the final label is view when the file exists locally and download
            // otherwise. Local rows only get the icon shown, and onBindViewHolder sets their
            // label.
            if (getList.uploadResponseModel?.messageId != 0) {

                if (bool) {
                    upload_progress.text = context.getString(R.string.click_here_to_view)
                    img_icon.visibility = View.GONE
                } else {
                    img_icon.visibility = View.VISIBLE
                    img_icon.setImageResource(R.drawable.ic_download)
                    upload_progress.text = context.getString(R.string.download)
                }
            } else {
                img_icon.visibility = View.VISIBLE
            }


            if (getList.uploadResponseModel?.messageOrigin == true) {
                imgsendlayout.setHorizontalGravity(Gravity.RIGHT)
            } else {
                imgsendlayout.setHorizontalGravity(Gravity.LEFT)
            }

            // The listener captures bool, getList and position from this bind. Clicks on the
            // download label start downloadFilenew and switch the label to downloading; any other
            // label, downloading included, opens previewFile.
            upload_progress.setOnClickListener {
                if (!bool) {
                    if (upload_progress.text == context.getString(R.string.download)) {
                        Log.d(
                            "id_message",
                            list[position].uploadResponseModel?.messageId.toString()
                        )
                        chatFragment.downloadFilenew(
                            list[position].uploadResponseModel?.messageId,
                            position
                        )
                        upload_progress.text = context.getString(R.string.downloading)

                    } else {
                        Log.d("inside_else", "upload_onclick")
                        chatFragment.previewFile(
                            getList.uploadResponseModel?.mediaFileName.toString(),
                            getList.uploadResponseModel?.messageId
                        )
                    }
                } else {
                    chatFragment.previewFile(
                        getList.uploadResponseModel?.mediaFileName.toString(),
                        getList.uploadResponseModel?.messageId
                    )
                }
            }

        }
    }

    /**
     * Holder for type-3 file rows. It works like View2ViewHolder but also picks a file icon from
     * the extension of mediaFileName.
     */
    private inner class View3ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var file_name = itemView.findViewById<TextView>(R.id.file_name)
        var filesendlayout: LinearLayout =
            itemView.findViewById<LinearLayout>(R.id.filesendlayout)
        var date: TextView = itemView.findViewById<TextView>(R.id.textdateimgupload)
        var upload_progress: TextView =
            itemView.findViewById<TextView>(R.id.upload_progress)
        var uploaded_file = itemView.findViewById<ImageView>(R.id.uploaded_file)
        var image_icon = itemView.findViewById<ImageView>(R.id.image_icon)
        var dateLayout: CardView = itemView.findViewById<CardView>(R.id.layout_date)
        var date_display: TextView = itemView.findViewById<TextView>(R.id.date_display)

        fun bind(position: Int) {
            val utcTimeZone: TimeZone =
                TimeZone.getTimeZone(context.getString(R.string.utc_timezone))
            var array = listfile
            var bool = false
            if (array != null) {
                for (files in array) {
                    var f = list[position].uploadResponseModel?.messageId.toString() + "_" +
                            list[position].uploadResponseModel?.conferenceId.toString() + "_" +
                            list[position].uploadResponseModel?.mediaFileName
                    Log.d(
                        "comparing_filename",
                        files.name.toString() + "filename"
                    )
                    if (files.name.toString().equals(f)) {
                        bool = true
                    }
                }
            }
            if (!bool) {
                upload_progress.text = context.getString(R.string.download)
                image_icon.visibility = View.VISIBLE
                image_icon.setImageResource(R.drawable.ic_download)
            }
            val getList = list[position]
            Log.d("printing_filename", list[position].uploadResponseModel?.mediaFileName.toString())
            file_name.text = list[position].uploadResponseModel?.mediaFileName
            var dateParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            if (getList.uploadResponseModel?.messageId != 0) {
                dateParser.timeZone = utcTimeZone
            }
            val formatter = SimpleDateFormat("hh:mm aaa", locale)

            var getDate = list[position].uploadResponseModel?.messageDate
            var formattedDate = formatter.format(dateParser.parse(getDate)!!)

            date.text = formattedDate

            val newformatterday = SimpleDateFormat("MMM dd, yyyy", locale)
            getDate = list[position].uploadResponseModel?.messageDate
            var formattedDateday = newformatterday.format(dateParser.parse(getDate)!!)

            //for file format
            val extension = list[position].uploadResponseModel?.mediaFileName?.let {
                // The text after the last dot is used, so "report.final.pdf" gives "pdf". A name
                // without a dot gives lastIndexOf -1 and therefore the whole name, which falls to
                // the generic icon.
                it.substring(it.lastIndexOf(".") + 1)
            }
            // The comparison is case-sensitive, so "PDF" or "MP4" get the generic file icon.
            when (extension) {
                "pdf" -> {
                    Log.d("filetype_if", list[position].fileType)
                    uploaded_file.setImageResource(R.drawable.ic_pdf)
                }
                "mp4", "mpg", "mpeg", "avi", "3gp", "mpe" -> uploaded_file.setImageResource(R.drawable.ic_image)
                else -> {
                    Log.d("filetype_else", list[position].fileType)
                    uploaded_file.setImageResource(R.drawable.ic_file)
                }
            }
            // Same download-or-view decision as View2ViewHolder; rows with messageId 0 leave the
            // label to the status branch in onBindViewHolder.
            if (getList.uploadResponseModel?.messageId != 0) {
                if (bool) {
                    upload_progress.text = context.getString(R.string.click_here_to_view)
                    image_icon.visibility = View.GONE
                } else {
                    upload_progress.text = context.getString(R.string.download)
                    image_icon.visibility = View.VISIBLE
                    image_icon.setImageResource(R.drawable.ic_download)
                }

            } else {
                image_icon.visibility = View.VISIBLE
                Log.d("insideelse", getList.status.toString())
            }

            if (list[position].uploadResponseModel?.messageOrigin == true) {
                filesendlayout.setHorizontalGravity(Gravity.RIGHT)
            } else {
                filesendlayout.setHorizontalGravity(Gravity.LEFT)
            }

            // Same click rules as in View2ViewHolder: the label text at click time chooses between
            // downloadFilenew and previewFile.
            upload_progress.setOnClickListener {

                if (!bool) {
                    if (upload_progress.text == context.getString(R.string.download)) {

                        Log.d(
                            "id_message", (list[position].uploadResponseModel?.messageId.toString())
                        )
                        chatFragment.downloadFilenew(
                            list[position].uploadResponseModel?.messageId,
                            position
                        )
                        upload_progress.text = context.getString(R.string.downloading)

                    } else {

                        Log.d("inside_else", "upload_onclick")
                        chatFragment.previewFile(
                            getList.uploadResponseModel?.mediaFileName.toString(),
                            getList.uploadResponseModel?.messageId
                        )
                    }
                } else {

                    chatFragment.previewFile(
                        getList.uploadResponseModel?.mediaFileName.toString(),
                        getList.uploadResponseModel?.messageId
                    )
                }


            }


            // The header is handled after the listener here. The outcome is the same as in the
            // other holders, because it depends only on this row's day and the row before.
            displaydate = dayBefore(position)
            if (displaydate == formattedDateday) {
                if (position != 0) {
                    Log.d("inside", "GONE")
                    dateLayout.visibility = View.GONE;
                }
            } else {
                Log.d("displaydate_3", displaydate)
                Log.d("inside", "visible")
                Log.d("formattedDate_3", formattedDateday)
                displaydate = formattedDateday;
                dateLayout.visibility = View.VISIBLE;
                date_display.text = formattedDateday
            }
        }
    }

    /**
     * Holder for type-4 file rows. The same layout as type 3, but the icon comes from the model's
     * fileType field rather than the file name.
     */
    private inner class View4ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var filesendlayout: LinearLayout =
            itemView.findViewById<LinearLayout>(R.id.filesendlayout)
        var file_name = itemView.findViewById<TextView>(R.id.file_name)
        var uploaded_file = itemView.findViewById<ImageView>(R.id.uploaded_file)
        var date: TextView = itemView.findViewById<TextView>(R.id.textdateimgupload)
        var upload_progress: TextView =
            itemView.findViewById<TextView>(R.id.upload_progress)
        var image_icon = itemView.findViewById<ImageView>(R.id.image_icon)
        var dateLayout: CardView = itemView.findViewById<CardView>(R.id.layout_date)
        var date_display: TextView = itemView.findViewById<TextView>(R.id.date_display)
        fun bind4(position: Int) {
            val utcTimeZone: TimeZone =
                TimeZone.getTimeZone(context.getString(R.string.utc_timezone))
            var array = listfile
            var bool = false
            if (array != null) {
                for (files in array) {
                    var f = list[position].uploadResponseModel?.messageId.toString() + "_" +
                            list[position].uploadResponseModel?.conferenceId.toString() + "_" +
                            list[position].uploadResponseModel?.mediaFileName
                    Log.d(
                        "comparing_filename",
                        files.name.toString() + "filename"
                    )
                    if (files.name.toString().equals(f)) {
                        bool = true
                    }
                }
            }
            if (!bool) {
                upload_progress.text = context.getString(R.string.download)
                image_icon.visibility = View.VISIBLE
                image_icon.setImageResource(R.drawable.ic_download)
            }
            val getList = list[position]
            // fileType is compared exactly, so any value other than these seven, including an
            // empty string, shows the generic file icon.
            if (list[position].fileType == "pdf") {
                Log.d("filetype_if", list[position].fileType)
                uploaded_file.setImageResource(R.drawable.ic_pdf)
            } else if (list[position].fileType == "mp4" ||
                list[position].fileType == "mpg" ||
                list[position].fileType == "mpeg" ||
                list[position].fileType == "avi" ||
                list[position].fileType == "3gp" ||
                list[position].fileType == "mpe"
            ) {
                uploaded_file.setImageResource(R.drawable.ic_image)
            } else {
                Log.d("filetype_else", list[position].fileType)
                uploaded_file.setImageResource(R.drawable.ic_file)
            }
            // messageId 0 rows are read in the device zone, and all others in UTC, as in the other
            // file holders.
            var dateParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            if (getList.uploadResponseModel?.messageId != 0) {
                dateParser.timeZone = utcTimeZone
            }
            val formatter = SimpleDateFormat("hh:mm aaa", locale)
            var getDate = list[position].uploadResponseModel?.messageDate
            var formattedDate = formatter.format(dateParser.parse(getDate)!!)

            val newformatterday = SimpleDateFormat("MMM dd, yyyy", locale)
            getDate = list[position].uploadResponseModel?.messageDate
            var formattedDateday = newformatterday.format(dateParser.parse(getDate)!!)
            date.text = formattedDate
            file_name.text = list[position].uploadResponseModel?.mediaFileName
            Log.d("file_name_document", file_name.text.toString())

            if (list[position].uploadResponseModel?.messageOrigin == true) {
                filesendlayout.setHorizontalGravity(Gravity.RIGHT)
            } else {
                filesendlayout.setHorizontalGravity(Gravity.LEFT)
            }
            // Server rows get view or download from bool; local rows keep the icon visible and get
            // their label from the status branch.
            if (getList.uploadResponseModel?.messageId != 0) {
                if (bool) {
                    upload_progress.text = context.getString(R.string.click_here_to_view)
                    image_icon.visibility = View.GONE
                } else {
                    upload_progress.text = context.getString(R.string.download)
                    image_icon.visibility = View.VISIBLE
                    image_icon.setImageResource(R.drawable.ic_download)
                }
            } else {

                image_icon.visibility = View.VISIBLE
                Log.d("insideelse", getList.status.toString())
            }

            // The download click passes the row position, so the host can later call
            // notifydownloadComplete with it.
            upload_progress.setOnClickListener {
                if (!bool) {
                    if (upload_progress.text == context.getString(R.string.download)) {
                        Log.d(
                            "id_message",
                            list[position].uploadResponseModel?.messageId.toString()
                        )
                        chatFragment.downloadFilenew(
                            list[position].uploadResponseModel?.messageId,
                            position
                        )
                        upload_progress.text = context.getString(R.string.downloading)

                    } else {

                        Log.d("inside_else", "upload_onclick")
                        chatFragment.previewFile(
                            getList.uploadResponseModel?.mediaFileName.toString(),
                            getList.uploadResponseModel?.messageId
                        )
                    }
                } else {

                    chatFragment.previewFile(
                        getList.uploadResponseModel?.mediaFileName.toString(),
                        getList.uploadResponseModel?.messageId
                    )
                }
            }

            // Header logic matches the other holders: the header is hidden only when the day
            // equals the previous row's day and this is not the first row.
            displaydate = dayBefore(position)
            if (displaydate == formattedDateday) {
                if (position != 0) {
                    Log.d("inside", "GONE")
                    dateLayout.visibility = View.GONE;
                }
            } else {
                Log.d("formattedDate_4", formattedDateday)
                Log.d("displaydate_4", displaydate)
                Log.d("inside", "visible")
                displaydate = formattedDateday;
                dateLayout.visibility = View.VISIBLE;
                date_display.text = formattedDateday
            }
        }
    }

    /**
     * Holder for rows whose messageType is outside 1–4. It shows only the time of the row's
     * messageDate.
     */
    private inner class View5ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var date_display: TextView = itemView.findViewById<TextView>(R.id.date_display)

        fun bind(position: Int) {
            Log.d("date_text", list[position].uploadResponseModel?.messageDate.toString())

            // No time zone is set, so the time is shown as parsed in the device's default zone,
            // with no UTC conversion.
            var dateParser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            val formatter = SimpleDateFormat("hh:mm aaa", locale)

            var getDate = list[position].uploadResponseModel?.messageDate
            var formattedDate = formatter.format(dateParser.parse(getDate)!!)
            date_display.text = formattedDate

        }
    }

    /**
     * Callbacks from the adapter to its host. onBindViewHolder calls onUploadRequest for file rows
     * at status 0, passing the row position and its model.
     */
    interface UploadRequest {
        fun onUploadRequest(position: Int, model: UploadRequestModel)
        fun onCancelRequest(position: Int, model: UploadRequestModel)
        fun onErrorMessageCancel()
    }

    /**
     * View-type values equal messageType values 1–4, so getItemViewType maps them one to one; 5 is
     * the catch-all type.
     */
    companion object {

        const val VIEW_TYPE_ONE = 1
        const val VIEW_TYPE_TWO = 2
        const val VIEW_TYPE_THREE = 3
        const val VIEW_TYPE_FOUR = 4
        const val VIEW_TYPE_FIVE = 5

    }
}
