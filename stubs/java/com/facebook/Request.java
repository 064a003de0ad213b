/*
 * Stand-in for Facebook's Graph Request: a plain HTTP GET of http://graph.facebook.com/<path>,
 * which the quiz server stand-in answers here. Requests run off the main thread, and each
 * callback runs on the main thread.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Request {
    private final String graphPath;
    private final Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    private Request(String graphPath, Callback callback) {
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(graphPath, callback);
    }

    public static void executeBatchAsync(final Request... requests) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            for (final Request request : requests) {
                final Response response = request.execute();
                mainThread.post(() -> request.callback.onCompleted(response));
            }
        }).start();
    }

    private Response execute() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://graph.facebook.com/" + graphPath).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new Response(null, new FacebookRequestError("HTTP " + connection.getResponseCode()));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(body);
            }
            return new Response(new GraphObject(new JSONObject(body.toString("UTF-8"))), null);
        } catch (Exception e) {
            return new Response(null, new FacebookRequestError(e.toString()));
        }
    }
}
