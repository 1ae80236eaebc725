package network;

/**
 * Receives the body of a server reply on the main thread; "" when the request failed.
 */
public interface ResponseListener {
    void onResponse(String response);
}
