package listeners;

import network.ResponseListener;

/**
 * The listener of {@link tasks.JsonPostTask}: receives the reply body, "" when the request failed.
 */
public interface JsonResponseListener extends ResponseListener {
}
