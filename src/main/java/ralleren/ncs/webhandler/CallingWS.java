/*
 * Sends a SOAP envelope by HTTP POST and turns the reply into a WS_Response. The varargs hold, in
 * order, the endpoint URL, the SOAPAction and the envelope. The request and response SOAP bodies
 * go to the Android log and to TaxiPlexer's "Webservice Calls" log file. On any exception, every
 * listener in AVL_Service.msg_listeners is notified and the caller gets null.
 */
package ralleren.ncs.webhandler;

import android.util.Log;

import ralleren.ncs.AVL_Service;
import ralleren.ncs.IMessageListener;
import ralleren.ncs.TaxiPlexer;
import ralleren.ncs.bluebamboo.StringUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CallingWS
{
	public static WS_Response submit(String... Url_Action_Envelope)
	{
		WS_Response wsResponse = new WS_Response(null);
		HttpURLConnection con = null;
		try
		{
            URL oURL = new URL(Url_Action_Envelope[0]);

			con = (HttpURLConnection) oURL.openConnection();
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-type", "text/xml; charset=utf-8");
			con.setRequestProperty("SOAPAction", Url_Action_Envelope[1]);
			con.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
			con.setRequestProperty("Accept", "*/*");
			con.setDoOutput(true);
			con.setDoInput(true);

			OutputStream outputStream = con.getOutputStream();

			Log.d("Webservice Request "+ Url_Action_Envelope[1].split("/")[3], StringUtil.getDataBetweenTags(Url_Action_Envelope[2], "<soap:Body>", "</soap:Body>"));
			TaxiPlexer.WriteinLogFile("Webservice Calls", AVL_Service.get_HHMMSSsss()+"\n"+StringUtil.getDataBetweenTags(Url_Action_Envelope[2], "<soap:Body>", "</soap:Body>"));

			outputStream.write(Url_Action_Envelope[2].getBytes());

			// Get Response
			wsResponse.errorString = con.getResponseMessage();
            // Until parsing replaces wsResponse, errorString holds the HTTP status message. The
            // exception report in the catch reuses it.
            InputStream inputStream = con.getInputStream();
			InputStreamReader isr = new InputStreamReader(inputStream);
            BufferedReader in = new BufferedReader(isr);
			String inputLine;

            String responseString = "";

            // The lines are joined with nothing between them, so the line breaks in the response
            // are dropped before parsing.
            while ((inputLine = in.readLine()) != null)
            {
                responseString += inputLine;
            }
			System.out.println(responseString);
			inputStream.close();
			outputStream.close();
			con.disconnect();

			wsResponse.errorString = StringUtil.getDataBetweenTags(responseString, "<faultstring>", "</faultstring>");
			// A fault is counted only when the trimmed fault text is longer than three characters.
			// Otherwise the whole response is parsed into a new WS_Response, which replaces the
			// one built here.
			if(wsResponse.errorString.trim().length() > 3)
			{
				wsResponse.error = true;
			}
			else
			{
				XMLPullParserHandler xmlPullParserHandler = new XMLPullParserHandler(responseString);
				wsResponse = xmlPullParserHandler.parse();
			}

			Log.d("Webservice Response "+ Url_Action_Envelope[1].split("/")[3], StringUtil.getDataBetweenTags(responseString, "<soap:Body>", "</soap:Body>"));
			TaxiPlexer.WriteinLogFile("Webservice Calls", AVL_Service.get_HHMMSSsss()+"\n"+StringUtil.getDataBetweenTags(responseString, "<soap:Body>", "</soap:Body>"));
			return  wsResponse;
		}
		catch (Exception e)
		{
			// The connection and its streams are released before anything else.
			if (con != null)
				con.disconnect();
			// The report names the operation and the last known errorString, which may still be
			// null if the failure came before any response.
			for (IMessageListener msgListener : AVL_Service.msg_listeners.values())
			msgListener.exception("[Calling ITC-WEBService]["+Url_Action_Envelope[1].split("/")[3]+"]["+wsResponse.errorString+"] " + e.toString());
			Log.d("Webservice Response", Url_Action_Envelope[1].split("/")[3] + " ["+wsResponse.errorString+"] " + e.toString());
			// Callers must handle null, because on failure no WS_Response with its error flag set
			// is returned.
			return null;
		}
	}
}
