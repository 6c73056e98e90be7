package ralleren.ncs.google;

/** The status of a geocoder reply ("status"). */
public enum Status {
    OK, ZERO_RESULTS, OVER_DAILY_LIMIT, OVER_QUERY_LIMIT, REQUEST_DENIED, INVALID_REQUEST, UNKNOWN_ERROR
}
