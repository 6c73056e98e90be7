/*
 * Turns a latitude and longitude into an Android Address by sending a reverse-geocode HTTP request
 * and parsing the JSON reply. performReverseGeoCode records the coordinates and starts the request
 * with this object as its listener. callbackResponseReceived later checks the status and either
 * passes the results array to fromJson or builds an "Unknown Address" placeholder. fromJson reads
 * at most the first two results and merges their address components into one Address that carries
 * the stored coordinates. It hands that Address to the callback registered through
 * setReverseGeoCodeCallBack, which must be set before the response arrives.
 */
package ralleren.ncs.google;

import android.content.Context;
import android.location.Address;

import ralleren.ncs.classes.APIs;
import ralleren.ncs.classes.CallbackResponseListener;
import ralleren.ncs.classes.HttpVolleyRequests;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReverseGeoCode implements CallbackResponseListener
{

    /**
     * Receives the finished Address. It is called without a null check, so it must be set before a
     * response is handled.
     */
    private ReverseGeoCodeCallBack _onReverseGeoCodeCompleted;

    /**
     * Coordinates of the latest request, copied into the parsed Address. A second request made
     * before the first response arrives overwrites them.
     */
    private double lat, lng;

    List<Address> currAddressList = new ArrayList<Address>();

    /**
     * <p/>
     * This method is used to fetch the address of the given position. The
     * address is resolved through the reverse geocode request. Parameters are
     * latitude and longitude. This method initializes and calls the http
     * request.
     *
     * @param ctx
     * @param mLatitude
     * @param mLongitude
     */
    public void performReverseGeoCode(Context ctx, double mLatitude,
                                      double mLongitude)
    {

        lat = mLatitude;
        lng = mLongitude;

        // A new request object is made for each call, with this instance as the listener whose
        // callbackResponseReceived gets the reply.
        HttpVolleyRequests mhttpRequest = new HttpVolleyRequests(ctx, this);

        // The query carries the coordinates as "lat,lng" using Java's default double formatting,
        // so 12.5 and 77.25 give latlng=12.5,77.25.
        mhttpRequest
                .getHttpResponse(
                        APIs.REVERSE_GEOCODE,
                        "?AppType=PDA&latlng=" + lat + "," + lng);

    }

    public void setReverseGeoCodeCallBack(ReverseGeoCodeCallBack callback)
    {
        this._onReverseGeoCodeCompleted = callback;
    }

    /**
     * interface for return address value after successfully parsing..
     */

    public interface ReverseGeoCodeCallBack
    {
        /**
         * Called once for each handled response, with either the parsed address or the "Unknown
         * Address" placeholder.
         */
        void onReverseGeoCodeCompleted(Address address);
    }

    /**
     * <p/>
     * parse the google geo object from json data.
     *
     * @param resultArray
     */

    public void fromJson(JSONArray resultArray)
    {

        // Each component starts empty, and an empty string means not found yet. Most branches
        // below fill a field only while it is still empty, so the first match wins.
        String route = "";
        String streetNo = "";
        String premise = "";
        String subLocality1 = "";
        String subLocality2 = "";
        String subLocality3 = "";
        String locality = "";
        String administrativeArea = "";
        String subAdministrativeArea = "";
        String postalCode = "";
        String neighbourHood = "";
        String country = "";
        String subLocality = "";
        int total = resultArray.length();

        // Only the first two results are read. With an empty array the loop is skipped and an
        // Address with empty fields is still delivered.
        if (total > 2)
            total = 2;

        Address addr = new Address(Locale.US);

        outerLoop:
        for (int count = 0; count < total; count++)
        {

            try
            {
                JSONObject currObject = resultArray.getJSONObject(count);

                for (int i = 0; i < currObject.length(); i++)
                {

                    JSONArray subArray = currObject
                            .getJSONArray("address_components");

                    for (int j = 0; j < subArray.length(); j++)
                    {
                        JSONObject subObject = resultArray.getJSONObject(count)
                                .getJSONArray("address_components")
                                .getJSONObject(j);
                        // Components without a types array are skipped.
                        if (subObject.has("types"))
                        {
                            JSONArray typesArray = subObject
                                    .getJSONArray("types");

                            // Each type of a component is tested separately against the else-if
                            // chain, so one component can fill several fields if it carries
                            // several of the listed types.
                            for (int k = 0; k < typesArray.length(); k++)
                            {

                                String type = typesArray.getString(k);
                                if (streetNo.equalsIgnoreCase("")
                                        && type.equalsIgnoreCase("street_number"))
                                {
                                    streetNo = subObject.getString("long_name");

                                } else if (premise.equalsIgnoreCase("")
                                        && type.equalsIgnoreCase("premise"))
                                {
                                    premise = subObject.getString("long_name");

                                } else if (route.equalsIgnoreCase("")
                                        && type.equalsIgnoreCase("route"))
                                {
                                    route = subObject.getString("long_name");

                                } else if (neighbourHood
                                        .equalsIgnoreCase("")
                                        && type.equalsIgnoreCase("neighborhood"))
                                {
                                    neighbourHood = subObject
                                            .getString("long_name");

                                }
                                else if (subLocality1
                                        .equalsIgnoreCase("")
                                        && type.equalsIgnoreCase("sublocality_level_1"))
                                {
                                    subLocality1 = subObject
                                            .getString("long_name");
                                    // Only level 1 feeds the Address sub-locality; levels 2 and 3
                                    // are used only for the street line.
                                    subLocality = subLocality1;

                                }
                                else if (subLocality2
                                        .equalsIgnoreCase("")
                                        && type.equalsIgnoreCase("sublocality_level_2"))
                                {
                                    subLocality2 = subObject
                                            .getString("long_name");

                                }
                                else if (subLocality3
                                        .equalsIgnoreCase("")
                                        && type.equalsIgnoreCase("sublocality_level_3"))
                                {
                                    subLocality3 = subObject
                                            .getString("long_name");

                                }
                                else if (type.equalsIgnoreCase("locality"))
                                {
                                    // Unlike the other fields, locality has no empty check. A
                                    // later locality component, even one from the second result,
                                    // replaces an earlier value or one taken from
                                    // administrative_area_level_2.
                                    locality = subObject.getString("long_name");

                                } else if (locality.equalsIgnoreCase("")
                                        && type.equalsIgnoreCase("administrative_area_level_2"))
                                {
                                    // administrative_area_level_2 fills locality only while
                                    // locality is still empty. Because the chain stops at this
                                    // branch, that component then does not reach
                                    // subAdministrativeArea, which is filled only when locality
                                    // already has a value.
                                    locality = subObject.getString("long_name");

                                } else if (postalCode.equalsIgnoreCase("")
                                        && type.equalsIgnoreCase("postal_code"))
                                {
                                    postalCode = subObject
                                            .getString("long_name");

                                } else if (country.equalsIgnoreCase("")
                                        && type.equalsIgnoreCase("country"))
                                {
                                    // Country keeps the short name, which is stored below as the
                                    // country code rather than as a full country name.
                                    country = subObject.getString("short_name");

                                } else if (administrativeArea
                                        .equalsIgnoreCase("")
                                        && type.equalsIgnoreCase("administrative_area_level_1"))
                                {
                                    administrativeArea = subObject
                                            .getString("long_name");

                                } else if (subAdministrativeArea
                                        .equalsIgnoreCase("")
                                        && type.equalsIgnoreCase("administrative_area_level_2"))
                                {
                                    subAdministrativeArea = subObject
                                            .getString("long_name");

                                }

                            } // end k for loop

                        } // end if block

                    } // end j for loop

                } // end i for loop

                // Dont loop through other address if sufficient data is
                // collected
                if ((!streetNo.equals("") || !premise.equals(""))
                        && ((!subLocality1.equals("") && !subLocality2.equals("")) || !route.equals(""))
                        && !locality.equals("") && !administrativeArea.equals("")
                        && !country.equals(""))

                {

                    // Stops before the second result once there is a street number or premise, a
                    // route or both sub-locality levels 1 and 2, a locality, an administrative
                    // area and a country. Otherwise the second result fills the fields that are
                    // still empty.
                    break outerLoop;

                } // end check if block

            } // end try

            catch (Exception e)
            {
                // A malformed result is logged and the next one is tried. Fields already collected
                // from it are kept.
                e.printStackTrace();

            } // end catch block

        } // end count for loop

        // ---- Build the street line from the collected components

        String addressLine = "";

        // A street number takes precedence over a premise. If neither exists the line starts
        // empty, so the parts appended below begin with a space.
        if (!streetNo.equals(""))
            addressLine = streetNo;

        else if (!premise.equals(""))
            addressLine = premise;

        // A route whose name starts with "unnamed", in any letter case, is treated as missing, and
        // the sub-localities are used instead.
        if (!route.equals("") && !route.toLowerCase().startsWith("unnamed"))
        {

            addressLine = addressLine + " " + route;

        } else
        {
            // If route not exists , then use sublocales

            if (!subLocality3.equals("") && !addressLine.contains(subLocality3))
                addressLine = addressLine + " " + subLocality3;

            // Sub-localities are appended from level 3 up to level 1. Each is skipped when empty
            // or when its text already appears in the line, so a repeated name is not added twice.
            if (!subLocality2.equals("") && !addressLine.contains(subLocality2))
                addressLine = addressLine + " " + subLocality2;

            if (!subLocality1.equals("") && !addressLine.contains(subLocality1))
                addressLine = addressLine + " " + subLocality1;

        }

        // fall back to the neighborhood if nothing else was found
        if (addressLine.equals(""))
            addressLine = neighbourHood;

        // Example: street number 12, route Main St, locality Springfield, area IL, postal code
        // 62701 and country US give "12 Main St, Springfield, IL 62701, US". Missing parts leave
        // their separators in place, so a result with no components gives ", ,  , ".
        addr.setAddressLine(0, addressLine + ", " + locality + ", "
                + administrativeArea + " " + postalCode + ", " + country);

        addr.setSubLocality(subLocality);
        addr.setAdminArea(administrativeArea);
        addr.setLocality(locality);
        addr.setCountryCode(country);
        addr.setPostalCode(postalCode);
        addr.setSubAdminArea(subAdministrativeArea);
        addr.setLatitude(lat);
        addr.setLongitude(lng);

        // The callback is invoked directly. If none was set this throws, and when fromJson is
        // called from callbackResponseReceived, that method's catch logs the exception.
        _onReverseGeoCodeCompleted.onReverseGeoCodeCompleted(addr);

    }

    /**
     * <p/>
     * Handles the http response of the reverse geocode request.
     */

    @Override
    public void callbackResponseReceived(int apiCalled, JSONObject jsonResponse,
                                         int isSuccess, String tag)
    {

        // Responses for other APIs are ignored.
        if (apiCalled == APIs.REVERSE_GEOCODE)
        {

            try
            {
                // A null response produces no callback, so the listener is not notified in that
                // case.
                if (jsonResponse != null)
                {

                    /********* Retrieve Specific Json element value *****/
                    if (jsonResponse.has("status")
                            && jsonResponse.get("status").equals(Status.OK.name()))
                    {
                        // Parsing happens only when the status equals the name of Status.OK. Any
                        // other status, or a missing status key, yields the placeholder address
                        // below.
                        JSONArray resultArray = jsonResponse.getJSONArray("results");
                        fromJson(resultArray);
                    } // end if

                    else
                    {
                        // The placeholder has no coordinates or other fields, only the fixed text
                        // at address line index 0.
                        Address address = new Address(Locale.US);
                        address.setAddressLine(0,
                                "Unknown Address");
                        _onReverseGeoCodeCompleted.onReverseGeoCodeCompleted(address);
                    }

                }

            } // end try block
            catch (Exception e)
            {
                // A missing or malformed results array is logged here and no callback follows.
                e.printStackTrace();
            }
            // end catch block

        } // end apiCalled if block
    }
    // end callback
}
