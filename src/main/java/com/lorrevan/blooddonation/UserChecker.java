package com.lorrevan.blooddonation;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;

/**
 * Asks the backend whether this device's user is registered, by the device's ANDROID_ID.
 */
public class UserChecker {

    public interface OnUserCheckListener {
        void onUserRegistered();

        void onUserNotRegistered();

        void onError(String error);
    }

    private final Context context;
    /** One queue for the app, so screens that make a checker start no dispatchers of their own. */
    private static RequestQueue queue;

    public UserChecker(Context context) {
        this.context = context;
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    /** The backend's base URL: the donors.url setting, read at each request. */
    static String baseUrl() {
        return System.getProperty("donors.url", "https://donors.example/subdomain/blood/");
    }

    /**
     * Calls back on the main thread. The progress bar may be null; the caller shows and hides it.
     */
    public void checkUserExists(ProgressBar progressBar, OnUserCheckListener listener) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String url = baseUrl() + "check_user.php?device_id=" + Uri.encode(deviceId);
        queue.add(new JsonObjectRequest(Request.Method.GET, url, null,
                response -> {
                    try {
                        if (response.getBoolean("exists")) {
                            listener.onUserRegistered();
                        } else {
                            listener.onUserNotRegistered();
                        }
                    } catch (JSONException e) {
                        listener.onError(e.getMessage());
                    }
                },
                error -> listener.onError(error.toString())));
    }
}
