/*
 * Turns a URL and a string map into an OkHttp request and sends it without blocking. doGet writes
 * the map into the query string, the first doPost into a URL-encoded form and the multipart doPost
 * adds file parts, and all three end in send. send enqueues the call on the single client and
 * posts each outcome to the main looper: a transport error becomes onFailure(-1, message), and any
 * HTTP response becomes onSuccess with its status and the parsed body.
 */
package com.valnenix.wx_education.utils.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared OkHttp client for the app's API calls; every answer is handed back on the main thread.
 */
public class OkHttp3Utils {
    private static OkHttp3Utils mInstance;
    /**
     * The single client whose dispatcher and connection pool every request shares; AppTestBase
     * reads this field by name through reflection, so renaming it breaks drainNetwork.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface NetCallback {
        void onSuccess(int code, JSONObject content);

        void onFailure(int code, String msg);
    }

    /**
     * synchronized so that two threads making the first call at once still end up with one
     * instance.
     */
    public static synchronized OkHttp3Utils getmInstance(Context context) {
        if (mInstance == null) {
            mInstance = new OkHttp3Utils();
        }
        return mInstance;
    }

    public void doGet(String url, Map<String, String> params, NetCallback callback) {
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        // Entries with a null value are left out rather than sent: {a=1, b=null} gives ?a=1, and
        // the builder percent-encodes keys and values.
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        send(new Request.Builder().url(builder.build()).build(), callback);
    }

    public void doPost(String url, Map<String, String> params, NetCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                body.add(param.getKey(), param.getValue());
            }
        }
        send(new Request.Builder().url(url).post(body.build()).build(), callback);
    }

    /**
     * Sends a multipart form: each entry of files uploads the file at that path under its key.
     */
    public void doPost(String url, Map<String, String> files, Map<String, String> params, NetCallback callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                body.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        // Each value is a file path, and the part's file name is its last segment, so a/b/p.png is
        // sent as p.png; the bytes are read from disk when OkHttp writes the body, not here.
        for (Map.Entry<String, String> file : files.entrySet()) {
            File f = new File(file.getValue());
            body.addFormDataPart(file.getKey(), f.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), f));
        }
        send(new Request.Builder().url(url).post(body.build()).build(), callback);
    }

    private void send(Request request, final NetCallback callback) {
        // enqueue returns at once, and the callbacks below run later on OkHttp's dispatcher
        // threads, which is why each result goes through the handler.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(-1, e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                JSONObject json;
                try {
                    // string() reads the whole body into memory; a body that is not a JSON object,
                    // such as an array or an HTML error page, throws JSONException and leaves
                    // content null.
                    json = new JSONObject(response.body().string());
                } catch (JSONException e) {
                    json = null;
                } finally {
                    response.close();
                }
                final JSONObject content = json;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reached for every status, 200 and 500 alike, so callers must check code
                        // and a null content themselves.
                        callback.onSuccess(code, content);
                    }
                });
            }
        });
    }
}
