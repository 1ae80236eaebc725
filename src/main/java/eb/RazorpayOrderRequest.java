package eb;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Volley request that posts a Razorpay order as JSON and hands the created order to the listener.
 * Callers add the authorisation header by overriding getHeaders.
 */
public class RazorpayOrderRequest extends JsonObjectRequest {
    public RazorpayOrderRequest(String url, JSONObject order, Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, order, listener, errorListener);
    }
}
