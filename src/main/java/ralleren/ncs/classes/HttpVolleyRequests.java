/*
 * Sends the app's HTTP calls through Volley on one static RequestQueue, which the first
 * constructor call creates and later instances reuse, so a constructor must run before any request
 * method. JSON GET and POST calls are tagged with their numeric call code and end in
 * successResponse or errorResponse. Those two turn each outcome into a JSONObject, pass it to this
 * instance's CallbackResponseListener with status 1, 0 or 2, and copy it to the log file through
 * TaxiPlexer. XML posts and image loads are tagged with the Context instead and never reach the
 * listener.
 */
package ralleren.ncs.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import ralleren.ncs.AVL_Service;
import ralleren.ncs.TaxiPlexer;
import ralleren.regencycab.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpVolleyRequests
{
    /**
     * Receives the JSON result of every call-code request made through this instance; other
     * instances keep their own listener while sharing the queue.
     */
    private final CallbackResponseListener currentCallBackListener;
    /**
     * Static, so all instances share one queue and one cache; it stays null until a constructor
     * succeeds in creating it.
     */
    private static RequestQueue mRequestQueue = null;
    /**
     * Used as the tag of XML and image requests, so those cannot be cancelled through
     * cancelRequestsOfTag, which matches on call codes.
     */
    Context context;



    /**
     * Posts a raw XML body to a full URL; the reply or error is only written to logcat, and
     * nothing is passed to the listener.
     */
    public void xmlStringRequest (String url,final String XML) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Volley", response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Volley", "Error: " + error.getMessage());

            }
        }) {

            @Override
            public String getBodyContentType() {
                return "text/xml; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // A null XML gives a null body, so the POST goes out without content; an
                    // unsupported encoding is handled the same way.
                    return XML == null ? null : XML.getBytes(getParamsEncoding());
                } catch (UnsupportedEncodingException uee) {
                    return null;
                }
            }
        };

        // Five retries with multiplier 1.0 double the timeout on each attempt: 20, 40, 80, 160,
        // 320 and 640 s. A silent server is therefore reported only after about 21 minutes.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 5, 1.0f));
        stringRequest.setTag(context);
        mRequestQueue.add(stringRequest);

    }

    /**
     * Only the first successful call creates the queue from its context; a later context is kept
     * for tagging but never replaces the queue.
     */
    public HttpVolleyRequests(Context context,CallbackResponseListener responseListener)
    {
        currentCallBackListener = responseListener;
        this.context = context;
        try
        {

            if(mRequestQueue == null)
            {
                mRequestQueue = Volley.newRequestQueue(context);
            }


        }catch (Exception e)
        {
            // On failure the queue stays null and the next constructor tries again; requests made
            // before then would reach a null queue.
            e.printStackTrace();
        }
    }




    /**
     * otherDetails is appended to the base URI exactly as given, so any query text must already be
     * URL-encoded by the caller.
     */
    public void getHttpResponse(final int apiNameCallCode,String otherDetails)   //Call this function to perform HTTP get operation.
    {
        String URL = APIs.GetURIFor(apiNameCallCode) + otherDetails; //Getting Complete URI using APIs file in NCS
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, URL ,null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        successResponse(response,apiNameCallCode,"");
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                errorResponse(error, apiNameCallCode,"");
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                // Only the reverse geocode sends Basic credentials taken from AVL_Service. Every
                // other code sends no extra headers.
                if(APIs.REVERSE_GEOCODE == apiNameCallCode) {   //Getting headers params if value is set for ITC Service(MapService Credentials)
                    String auth = AVL_Service.ITCMapServiceUserName + ":" + AVL_Service.ITCMapServicePassword;
                    // NO_WRAP: a line break in a header value is refused (DEFAULT ends with one and
                    // wraps long credentials)
                    final String authEncoded = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
                    params.put("Authorization", "Basic " + authEncoded);
                }

                return params;
            }
        };

        // One retry, as the app's posts make: the timeout doubles to 40 s, so a server that does not
        // answer is reported after about a minute.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                1.0f));

        // Tagged with the call code (boxed to Integer), so cancelRequestsOfTag with the same code
        // removes it while it is still pending.
        jsonRequest.setTag(apiNameCallCode);
        mRequestQueue.add(jsonRequest);
    }

    public void clearCache()
    {
        // Clears the shared cache, affecting cached replies of every instance, not just this one.
        mRequestQueue.getCache().clear();
    }

    /**
     * cancelAll compares tags with equals, so only requests tagged with this exact Integer call
     * code are cancelled.
     */
    public void cancelRequestsOfTag(int tagNumber){

        mRequestQueue.cancelAll(tagNumber);

    }

    /**
     * Width and height 0 decode the bitmap at full size; on any failure the view shows the alert
     * drawable instead of staying blank.
     */
    public void loadImage(String path,final ImageView image){

        ImageRequest request = new ImageRequest(
                path,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        image.setImageBitmap(bitmap);
                    }
                }, 0, 0, null, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        image.setImageResource(R.drawable.alert);
                    }
                });
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                5,
                1.0f));
        request.setTag(context);
        mRequestQueue.add(request);

    }





    /**
     * The reply array is wrapped under the key Array because successResponse takes an object. The
     * wrapper has no ResponseType key, so it takes the no-ResponseType branch and reaches the
     * listener with status 2 and error Unknown Reason.
     */
    public void postHttpForJsonArray(String url,final int apiNameCallCode, final Map<String, String> keyValuePair, boolean shouldRequestCache, int requestRetries,final String tag) {  //Call this function to perform an HTTP request that returns a JSON array.

        // A POST, so that the parameters reach the server as a form body (getBody below).
        JsonArrayRequest jsonRequest = new JsonArrayRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            successResponse(new JSONObject().put("Array",response), apiNameCallCode, tag);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                errorResponse(error, apiNameCallCode,tag);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {


                Map<String,String> newmap = new HashMap<>();
                try {

                    // Each key and value is form-encoded, for example "a b&c" becomes "a+b%26c",
                    // so a value containing & or = cannot split into extra pairs in getBody.
                    for (Map.Entry<String, String> pair : keyValuePair.entrySet()) {
                        newmap.put(URLEncoder.encode(pair.getKey(), "UTF-8"), URLEncoder.encode(pair.getValue(), "UTF-8"));
                    }

                } catch ( UnsupportedEncodingException e ) {

                    e.printStackTrace();
                    // Falls back to the unencoded map if UTF-8 is somehow unavailable.
                    return keyValuePair;

                }

                return newmap;

            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
            }

            @Override
            public byte[] getBody() {
                StringBuilder body = new StringBuilder();
                // Joins the pairs as k=v separated by &; order follows HashMap iteration, not the
                // caller's insertion order, e.g. {id=7, name=A B} may become "name=A+B&id=7".
                for (Map.Entry<String, String> pair : getParams().entrySet())
                    body.append(body.length() == 0 ? "" : "&").append(pair.getKey()).append('=').append(pair.getValue());
                // The encoded text is plain ASCII, so the platform default charset of getBytes
                // gives the same bytes as UTF-8.
                return body.toString().getBytes();
            }

        };

        jsonRequest.setShouldCache(shouldRequestCache); //Set whether you want caching or not.
        // requestRetries is the number of extra attempts; with 1 the request is tried twice, at 20
        // s and then 40 s.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                requestRetries,   //Number of Retries
                1.0f));


        jsonRequest.setTag(apiNameCallCode);
        mRequestQueue.add(jsonRequest);

    }

    /**
     * Adds MsgTag and DeviceNum to the caller's own map before sending, so that map is changed
     * after the call.
     */
    public void postHttp(final int apiNameCallCode, final Map<String, String> keyValuePair, boolean shouldRequestCache, int requestRetries,final String tag) {  //Call this function to perform HTTP post operation.

        final String url = APIs.GetURIFor(apiNameCallCode);
        try {
            keyValuePair.put("MsgTag",AVL_Service.getDateTime());
            keyValuePair.put("DeviceNum",AVL_Service.deviceID);
            // The request is queued before the log text is built, so a failure while formatting
            // the log is only printed and does not stop the send.
            postHttp(url,apiNameCallCode,keyValuePair,shouldRequestCache,requestRetries,tag);

            String request = url + "\n" + new JSONObject(keyValuePair.toString()).toString(3);
            Log.d("Volley Request", request);
            TaxiPlexer.WriteinLogFile("Volley", "\n\n" + request);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        }

    public void postHttp(String url,final int apiNameCallCode, final Map<String, String> keyValuePair, boolean shouldRequestCache, int requestRetries,final String tag) {  //Call this function to perform HTTP post operation.


        // A non-null body makes this JsonObjectRequest a POST with a JSON body, so the map travels
        // as JSON rather than as form fields.
        JSONObject jsonBody =  new JSONObject(keyValuePair);// creating JSONObject from keyValuePair
        JsonObjectRequest jsonRequest = new JsonObjectRequest(url,jsonBody,
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    successResponse(response, apiNameCallCode, tag);

                }
            }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            errorResponse(error, apiNameCallCode,tag);
        }
    })
    {
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {


            Map<String,String> newmap = new HashMap<>();
            try {

                for (Map.Entry<String, String> pair : keyValuePair.entrySet()) {
                    newmap.put(URLEncoder.encode(pair.getKey(), "UTF-8"), URLEncoder.encode(pair.getValue(), "UTF-8"));
                }

            } catch ( UnsupportedEncodingException e ) {

                e.printStackTrace();
                return keyValuePair;

            }

            return newmap;

        }
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String,String> params=new HashMap<>();
            // Only call code 34 carries the Bearer token kept in SquareSdk; every other code sends
            // no extra header.
            if(apiNameCallCode==34)
            {
                params.put("Authorization", "Bearer "+SquareSdk.bearerCode);

            }
            return params;
        }
    };

        jsonRequest.setShouldCache(shouldRequestCache); //Set whether you want caching or not.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                requestRetries,   //Number of Retries
                1.0f));


        jsonRequest.setTag(apiNameCallCode);
        mRequestQueue.add(jsonRequest);

    }

    /**
     * Builds the error message in one of two ways. If the server sent a body, it starts with
     * "Error <status>" and appends the server's message. Otherwise it describes the transport
     * failure. The listener receives status 0 either way.
     */
    private void errorResponse(VolleyError error, int apiNameCallCode,String tag) {
        try {
            Log.d("Volley Error",APIs.getApiName(apiNameCallCode) + "Response");
            NetworkResponse response = error.networkResponse;
            JSONObject JSONResp;
            if(response != null && response.data != null) {

                //Parse the error object sent by server and convert to Json.
                JSONObject err_response;
                try {
                    // The body is decoded with the platform default charset.
                    err_response = new JSONObject(new String(response.data));
                } catch (JSONException notJson) {
                    // A body that is no JSON (a server's error page) is passed on as its text.
                    err_response = new JSONObject().put("responseMessage", new String(response.data));
                }
                JSONResp = new JSONObject();//Json Object to be sent to parent activity via callback.
                JSONResp.put("responseMessage", "Error " + response.statusCode);


                // Prefers the server's responseMessage, then message and/or type, else the whole
                // body printed with indent 3; e.g. a 404 with {"message":"Not found"} gives "Error
                // 404\nNot found".
                if (err_response.has("responseMessage"))
                    JSONResp.put("responseMessage", JSONResp.get("responseMessage") + "\n" + err_response.get("responseMessage"));
                else if(err_response.has("message") || err_response.has("type")) {

                    if(err_response.has("message")) {
                        JSONResp.put("responseMessage", JSONResp.get("responseMessage") + "\n" + err_response.get("message"));
                    }

                    if(err_response.has("type")) {
                        JSONResp.put("responseMessage", JSONResp.get("responseMessage") + "\n" + err_response.get("type"));
                    }

                }else
                    JSONResp.put("responseMessage",JSONResp.get("responseMessage") + "\n" + err_response.toString(3));

                currentCallBackListener.callbackResponseReceived(apiNameCallCode, JSONResp, 0, tag);  //Sending data via callback



            }
            else
            {
                JSONResp = new JSONObject();
                // Exact class comparison, so a subclass of these error types falls through to the
                // generic branch.
                if(error.getClass().equals(TimeoutError.class)) {
                    JSONResp.put("responseMessage", "Connection Timeout!!!");
                    final String logMessage = "[Exception in HttpVolleyRequests:errorResponse:Connection Timeout!!!] \n[Connection Timeout!!!]";
                    Log.e("Exception in volley ", logMessage);
                }
                else if(error.getClass().equals(NoConnectionError.class))
                {
                    JSONResp.put("responseMessage", "Connection Could not be Established!!!");
                    final String logMessage = "[Exception in HttpVolleyRequests:errorResponse:Connection Could Not Be Established!!!] \n[Connection Timeout!!!]";
                    Log.e("Exception in volley ", logMessage);
                }
                else
                {
                    // If the error has no message, putting null removes the key, so the check
                    // below skips the callback and the listener hears nothing.
                    JSONResp.put("responseMessage", error.getMessage());
                    final String logMessage = "[Exception in HttpVolleyRequests:errorResponse:Unknown Error!!!] \n[Connection Timeout!!!]";
                    Log.e("Exception in volley ", logMessage);
                }

                //Only send the callback when a response message is present.
                if(JSONResp.has("responseMessage")) {
                    currentCallBackListener.callbackResponseReceived(apiNameCallCode, JSONResp, 0, tag);  //Sending data via callback
                }
            }

            // JSONResp is assigned on both branches, so the failure is logged even when no
            // callback was sent.
            TaxiPlexer.WriteinLogFile("Volley",APIs.getApiName(apiNameCallCode) + "Response:\n" + JSONResp.toString(3));
        } catch (JSONException e) {
            final String logMessage = "[Exception in HttpVolleyRequests:errorResponse] \n[" + e.getMessage() + "]" ;
            Log.e("Exception in volley ", logMessage);
            e.printStackTrace();
        }
    }

    /**
     * Routes a parsed reply by its ResponseType key rather than by the requested code. A
     * ResponseType that APIs recognises and that is listed in the switch is passed on under the
     * code it maps to, with status 1. One that is recognised but not listed goes under the
     * requested code with status 0. A ResponseType that maps to -1 goes under the requested code
     * with status 2.
     */
    private void successResponse(JSONObject response, int apiNameCallCode, String tag) {
        try
        {
            Log.d("Volley Success",APIs.getApiName(apiNameCallCode) + "Response");


            if (response.has("ResponseType"))    //Check whether correct key is coming in response
            {
                final int apiResponseCalled = APIs.GetApiCalled(response.getString("ResponseType"));

                if(-1 != apiResponseCalled) {     //If received response is a valid response

                    // Every listed case forwards apiResponseCalled itself; the requested code only
                    // matters for the default branch.
                    switch (apiResponseCalled)
                    {

                        case APIs.DRIVER_TRIPS:
                            currentCallBackListener.callbackResponseReceived(APIs.DRIVER_TRIPS, response , 1 , tag);
                            break;
                        case APIs.CALL_WALL:
                            currentCallBackListener.callbackResponseReceived(APIs.CALL_WALL, response , 1 , tag);
                            break;
                        case APIs.TRIP_RESPONSE:
                            currentCallBackListener.callbackResponseReceived(APIs.TRIP_RESPONSE, response , 1 , tag);
                            break;
                        case APIs.MANIFEST_WALL:
                            currentCallBackListener.callbackResponseReceived(APIs.MANIFEST_WALL, response , 1 , tag);
                            break;
                        case APIs.DRIVER_MESSAGES:
                            currentCallBackListener.callbackResponseReceived(APIs.DRIVER_MESSAGES, response , 1 , tag);
                            break;
                        case APIs.ACCOUNT_TRANSACTIONS:
                            currentCallBackListener.callbackResponseReceived(APIs.ACCOUNT_TRANSACTIONS, response , 1 , tag);
                            break;
                        case 27:
                            currentCallBackListener.callbackResponseReceived(27, response , 1 , tag);
                            break;
                        case 29:
                            currentCallBackListener.callbackResponseReceived(29, response , 1 , tag);
                            break;
                        case 32:
                            currentCallBackListener.callbackResponseReceived(32, response , 1 , tag);
                            break;
                        case 34:
                            currentCallBackListener.callbackResponseReceived(34, response , 1 , tag);
                            break;
                        case 35:
                            currentCallBackListener.callbackResponseReceived(35, response , 1 , tag);
                            break;
                        case APIs.REVERSE_GEOCODE:
                            currentCallBackListener.callbackResponseReceived(APIs.REVERSE_GEOCODE, response , 1 , tag);
                            break;
                        case 37:
                            currentCallBackListener.callbackResponseReceived(37, response , 1 , tag);
                            break;
                        case 300002:
                            currentCallBackListener.callbackResponseReceived(300002, response , 1 , tag);
                            break;
                        case 300003:
                            currentCallBackListener.callbackResponseReceived(300003, response , 1 , tag);
                            break;
                        case 300004:
                            currentCallBackListener.callbackResponseReceived(300004, response , 1 , tag);
                            break;
                        case 300005:
                            currentCallBackListener.callbackResponseReceived(300005, response , 1 , tag);
                            break;

                        default:
                            currentCallBackListener.callbackResponseReceived(apiNameCallCode, response , 0 , tag);
                            break;

                    }//Switch Case Ends here

                }
                else     //If received response not in API List
                {
                    response.put("error","Unknown Response Received");
                    currentCallBackListener.callbackResponseReceived(apiNameCallCode, response, 2, tag);

                }

            }
            else
            {
                // A server-supplied error text is kept; Unknown Reason is filled in only when none
                // exists.
                if(!response.has("error"))
                response.put("error", "Unknown Reason");
                currentCallBackListener.callbackResponseReceived(apiNameCallCode, response, 2, tag);
            }

            // The log is written after the listener has returned, so it shows the object as the
            // listener left it.
            TaxiPlexer.WriteinLogFile("Volley",APIs.getApiName(apiNameCallCode) + "Response:\n" + response.toString(3));
        }catch (JSONException e) {

            e.printStackTrace();

        }
    }



    /**
     * Returns the value of key, converted to text, or null when the JSON cannot be parsed or has
     * no such key.
     */
    private String trimMessage(String json, String key)
    {     //Function to retrieve certain values from Json String.
        String trimmedString = null;

        try{
            JSONObject obj = new JSONObject(json);
            trimmedString = obj.getString(key);
        } catch(JSONException e){

            e.printStackTrace();
            return null;
        }

        return(trimmedString);
    }
}
