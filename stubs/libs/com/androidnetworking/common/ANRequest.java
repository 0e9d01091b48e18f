/* Stand-in for Fast Android Networking (com.androidnetworking), which no registry here serves: 
 * a built request and its builders. Progress is reported as bytes go, and every listener is called
 * on the main thread. */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadProgressListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ANRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Request request;
    private UploadProgressListener uploadProgressListener;
    private DownloadProgressListener downloadProgressListener;

    private ANRequest(String url, Object tag, RequestBody body) {
        request = new Request.Builder().url(url).tag(tag).post(new ProgressBody(body)).build();
    }

    public static class MultiPartBuilder {
        private final String url;
        private final MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);
        private Object tag;

        public MultiPartBuilder(String url) {
            this.url = url;
        }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            // In this stub every file part gets the type application/octet-stream, whereas Fast
            // Android Networking guesses the type from the file name.
            parts.addFormDataPart(key, file.getName(), RequestBody.create(file, MediaType.parse("application/octet-stream")));
            return this;
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            parts.addFormDataPart(key, value);
            return this;
        }

        public MultiPartBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The priority is ignored here. In Fast Android Networking it orders requests in the
         * library's own executor, while this stub hands each request straight to OkHttp.
         */
        public MultiPartBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, tag, parts.build());
        }
    }

    public static class PostRequestBuilder {
        private final String url;
        private String json = "{}";
        private Object tag;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject body) {
            if (body != null) json = body.toString();
            return this;
        }

        public PostRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Ignored as well, unlike in the library, where the priority orders the request in its
         * executor.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, tag, RequestBody.create(json, MediaType.parse("application/json; charset=utf-8")));
        }
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        uploadProgressListener = listener;
        return this;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        downloadProgressListener = listener;
        return this;
    }

    public void getAsJSONObject(JSONObjectRequestListener listener) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> listener.onError(new ANError(0, "connectionError", null, e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    String text = read(body);
                    if (!response.isSuccessful()) {
                        ANError error = new ANError(response.code(), "responseFromServerError", text, null);
                        MAIN.post(() -> listener.onError(error));
                        return;
                    }
                    JSONObject json = new JSONObject(text);
                    MAIN.post(() -> listener.onResponse(json));
                } catch (IOException e) {
                    MAIN.post(() -> listener.onError(new ANError(0, "connectionError", null, e)));
                } catch (JSONException e) {
                    MAIN.post(() -> listener.onError(new ANError(0, "parseError", null, e)));
                }
            }
        });
    }

    private String read(ResponseBody body) throws IOException {
        long total = body.contentLength();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        long done = 0;
        try (InputStream in = body.byteStream()) {
            for (int n; (n = in.read(chunk)) != -1; ) {
                out.write(chunk, 0, n);
                done += n;
                DownloadProgressListener listener = downloadProgressListener;
                long bytes = done;
                if (listener != null) MAIN.post(() -> listener.onProgress(bytes, total));
            }
        }
        return out.toString("UTF-8");
    }

    /** Counts the bytes of the request body as OkHttp writes them. */
    private class ProgressBody extends RequestBody {
        private final RequestBody body;

        ProgressBody(RequestBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long done;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    done += byteCount;
                    UploadProgressListener listener = uploadProgressListener;
                    long bytes = done;
                    if (listener != null) MAIN.post(() -> listener.onProgress(bytes, total));
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
