package ralleren.ncs.webhandler;

import java.util.LinkedHashMap;
import java.util.Map;

/** A SOAP reply: a fault (error, errorString) or the elements of its body that hold text. */
public class WS_Response {
    public boolean error;
    public String errorString;
    /** local element name → text, in document order */
    public final Map<String, String> values = new LinkedHashMap<>();

    public WS_Response(String errorString) {
        this.errorString = errorString;
    }
}
