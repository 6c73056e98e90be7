/*
 * Walks a SOAP reply once with a namespace-aware pull parser, remembering the local name of the
 * element last opened and storing each non-whitespace text under that name in the WS_Response
 * values map.
 */
package ralleren.ncs.webhandler;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/** Parses a SOAP reply into a WS_Response holding the text of each element of its body. */
public class XMLPullParserHandler {
    private final String responseXml;

    public XMLPullParserHandler(String responseXml) {
        this.responseXml = responseXml;
    }

    public WS_Response parse() throws Exception {
        WS_Response response = new WS_Response(null);
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(responseXml));
        String element = null;
        // Text only counts while an element is open, because an end tag clears the name. In
        // <a>x<b>y</b>z</a>, "z" is dropped after </b>. A repeated name overwrites the earlier
        // text but keeps its first position in the LinkedHashMap. Parser errors propagate as
        // exceptions, and error stays false.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG)
                element = parser.getName();
            else if (event == XmlPullParser.END_TAG)
                element = null;
            else if (event == XmlPullParser.TEXT && element != null && !parser.isWhitespace())
                response.values.put(element, parser.getText());
        }
        return response;
    }
}
