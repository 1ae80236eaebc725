package tasks;

import android.content.Context;

import listeners.JsonResponseListener;

import org.json.JSONObject;

/**
 * {@link JsonPostTask2} for the callers that listen with a {@link JsonResponseListener}.
 */
public class JsonPostTask extends JsonPostTask2 {
    public JsonPostTask(Context context, JSONObject json, String url, JsonResponseListener listener) {
        super(context, json, url, listener);
    }
}
