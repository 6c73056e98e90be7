package ralleren.ncs.classes;

import org.json.JSONObject;

/**
 * Receives the replies HttpVolleyRequests routes: the call code (the one the reply's ResponseType
 * names when it is listed), the reply, and 1 for a listed type, 0 for errors or unlisted types, 2
 * for a missing or unknown type.
 */
public interface CallbackResponseListener {
    void callbackResponseReceived(int apiCalled, JSONObject response, int isSuccess, String tag);
}
