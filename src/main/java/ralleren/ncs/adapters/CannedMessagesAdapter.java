/*
 * Renders each chat message in a list row, reusing the row view the list passes in and inflating
 * message_row only when none is given. getView reads the message at the position from the same
 * list that was handed to the ArrayAdapter superclass, so both see the same contents. Inbound and
 * outbound messages get different sender labels, and every text size comes from the shared font
 * settings on TaxiPlexer.
 */
package ralleren.ncs.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ralleren.ncs.CannedMessage;
import ralleren.ncs.Farsi;
import ralleren.ncs.TaxiPlexer;
import ralleren.regencycab.R;

import java.util.ArrayList;

public class CannedMessagesAdapter extends ArrayAdapter<CannedMessage> {
	
	private final ArrayList<CannedMessage> cannedMessages;
	
    /**
     * Kept so getView can reach the inflater service and the string resources.
     */
    private Context caller_context;

	public CannedMessagesAdapter(Context context, int textViewResourceId, ArrayList<CannedMessage> cannedMessages) {
		super(context, textViewResourceId, cannedMessages);
		this.cannedMessages = cannedMessages;
		this.caller_context = context;
   }
	
   
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
        View v;
    	
    	CannedMessage cm = cannedMessages.get(position);
        v = convertView;
       
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)this.caller_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.message_row, null);
        }
      
        // A null entry leaves the row as inflated or recycled, still showing whatever text it held
        // before.
        if (cm != null) {
        	
            TextView msgType = (TextView)v.findViewById(R.id.type);
            // A type matching neither INBOUND nor OUTBOUND leaves the label's text, colour and
            // background as the recycled row had them.
            if (cm.type.equalsIgnoreCase("INBOUND")){
            	msgType.setTextColor(Color.parseColor("#0F0F00"));
            	msgType.setText(Farsi.Convert(this.caller_context.getResources().getString(R.string.Me)));
            	// The background is reset to none because a recycled row may still carry the
            	// broadcast border.
            	msgType.setBackgroundResource(0);
            }
            else if (cm.type.equalsIgnoreCase("OUTBOUND")){
            	msgType.setTextColor(Color.parseColor("#2B44FF"));
            	msgType.setText(cm.sender_name);
            	if (cm.isBroadcast)
            		msgType.setBackgroundResource(R.drawable.dialog_border);	
            	else
            		msgType.setBackgroundResource(0);
            }
            msgType.setTextSize(TaxiPlexer.labelFont);
            
            TextView msg = (TextView)v.findViewById(R.id.message);
            msg.setTextSize(TaxiPlexer.labelFont);
            msg.setText(cm.message);
            
            TextView dateTime = (TextView)v.findViewById(R.id.dateTime);
            dateTime.setTextSize(TaxiPlexer.miscFont-1);
            // Shows only the first 16 characters of the timestamp's string form; a shorter string
            // makes substring throw.
            dateTime.setText(cm.dateTime.toString().substring(0,16));
        }
        
        return v;
   
   }

   
}
