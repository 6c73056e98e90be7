/*
 * Renders trip offers on the call wall, one row per WallTrip, reusing the list's supplied view
 * when given. A row's colour and enabled state come from TaxiPlexer's expiry check and from how
 * far ahead the pickup is, while which fields show, their layout and their sizes depend on
 * settings in AVL_Service and its preferences. Font size is held per adapter and changed through
 * updateFontSize, which redraws the rows. getPosition and remove match trips by tripNumber, and
 * each row gets that number as both its id and its tag.
 */
package ralleren.ncs.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ralleren.ncs.AVL_Service;
import ralleren.ncs.Farsi;
import ralleren.ncs.TaxiPlexer;
import ralleren.ncs.WallTrip;
import ralleren.regencycab.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WallTripAdapter extends ArrayAdapter<WallTrip> {
	
	/**
	 * Shared with the superclass, so remove here changes the adapter's count.
	 */
	private ArrayList<WallTrip> wallTrips;
	Context caller_context;
	/**
	 * Both formats use Locale.US, so month and AM/PM text do not follow the device language.
	 */
	private SimpleDateFormat displayDateFormat; 
	private SimpleDateFormat displayTimeFormat;
	/**
	 * Base text size; fields are drawn at offsets from it, from two points smaller to one larger.
	 */
	float miscFont = 12;
	
	public WallTripAdapter(Context context, int textViewResourceId, ArrayList<WallTrip> walltrips, float MiscFont) {
		
		super(context, textViewResourceId, walltrips);
		
		displayDateFormat = new SimpleDateFormat("MM/dd/yy",Locale.US);
		displayTimeFormat = new SimpleDateFormat("hh:mm a",Locale.US);
		
		this.caller_context = context;
		
		this.wallTrips = walltrips;
		
		miscFont = MiscFont;
			

	}
    
    /**
     * notifyDataSetChanged makes the list rebind its visible rows, so the new size applies at
     * once.
     */
    public void updateFontSize(float fontSize){
    	miscFont = fontSize;
    	notifyDataSetChanged();
    }
	
	@Override
	public boolean areAllItemsEnabled()
	{
	return false;
	}
	
	/**
	 * Returns the index of the first trip with the same tripNumber, or -1; object identity is not
	 * used.
	 */
	public int getPosition(WallTrip item) 
	{	
 		for (int x=0;x<wallTrips.size();x++){
			if (wallTrips.get(x).tripNumber.equals(item.tripNumber))
				return x;
		}
		return -1;
	}

    /**
     * Removes every trip sharing the number; x-- re-examines the slot the following element moved
     * into, so adjacent duplicates such as [A, B, B] are both removed.
     */
    public void remove(WallTrip item) 
    {
 	   for (int x=0;x<wallTrips.size();x++){
 		   if (wallTrips.get(x).tripNumber.equals(item.tripNumber)) {
 			  wallTrips.remove(x);
 			  x--;
 		   }
 	   }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         View v;
        	
    	WallTrip wt = wallTrips.get(position);
        v = convertView;
        
        // minDate is the cutoff: a pickup time not after it is shown blank. If the parse fails,
        // minDate stays at the current time, so every past pickup time is blanked.
        Date minDate = Calendar.getInstance(Locale.US).getTime();
	    
        try{
		    // Parsing runs on every getView call, so a failure shows a toast each time a row is
		    // drawn.
		    minDate = TaxiPlexer.MRMS_DateFormat.parse("000000 01011900");
		}catch(ParseException ex)
        {
        Toast.makeText(caller_context, "[Exception in Parsing Date ["+ex.getMessage()+"]", Toast.LENGTH_LONG).show();
        
        }
        if (v == null) {
        	LayoutInflater vi = (LayoutInflater)this.caller_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.wall_row, null);
        }
      
        
        if (wt != null) 
        {
        	// Expired trips are greyed and disabled; the check only runs when the context is a
        	// TaxiPlexer, otherwise the row is set black and enabled.
        	if (caller_context instanceof TaxiPlexer && ((TaxiPlexer) caller_context).IsSelectedTripTimeExpired(wt.tripNumber)) {
	        		v.setBackgroundColor(Color.GRAY);
	        		
	        		v.setEnabled(false);
        	}
    		else {
    			v.setBackgroundColor(Color.BLACK);
        		
        		v.setEnabled(true);
    		}
        	// A setting of zero or below turns the look-ahead colouring off.
        	if(AVL_Service.SDTimeCallWallColorMinutes > 0)
        	{
        		Date d = new Date();
        		// Whole minutes until pickup, truncated toward zero: a pickup 45.5 minutes away
        		// gives 45, and with a 30-minute setting 45 > 30 greys the row; past pickups give
        		// negative values and never grey it here.
        		long coming= ((wt.PUTime.getTime() - d.getTime()) /(60*1000));
        		if(coming > AVL_Service.SDTimeCallWallColorMinutes){
        			// This can grey a row the expiry check left black, but it does not disable it.
        			v.setBackgroundColor(Color.GRAY);
        		}
        	}
        	
        	TextView name = (TextView) v.findViewById(R.id.name);
        	TextView phone = (TextView) v.findViewById(R.id.phone);
            TextView tripNum = (TextView) v.findViewById(R.id.tripID);
            TextView pickupTime = (TextView) v.findViewById(R.id.pickupTime);
            TextView pickdate = (TextView) v.findViewById(R.id.pickdate);
            TextView pickzone = (TextView) v.findViewById(R.id.pickzone);
            TextView dropzone = (TextView) v.findViewById(R.id.dropzone);
            TextView levelOfService = (TextView)v.findViewById(R.id.los);
            TextView estFare = (TextView)v.findViewById(R.id.fare);
            TextView mileage = (TextView)v.findViewById(R.id.mileage);
            TextView distanceFromPickUpLocation = (TextView)v.findViewById(R.id.distanceFromPickUpLocation);
            TextView tv_attributes = (TextView)v.findViewById(R.id.tv_attributes);
            
            name.setText(wt.CustomerName);
            name.setTextSize(miscFont);
            name.setTypeface(Typeface.SERIF,Typeface.ITALIC);
            // With names hidden, the phone is hidden too only when it starts with "999".
            if (!AVL_Service.SDShowPassengerNameOnWall) {
            	name.setVisibility(View.GONE);
            	if (wt.PhoneNumber.startsWith("999"))
            		phone.setVisibility(View.GONE);
            }
            phone.setText(wt.PhoneNumber);
            phone.setTextSize(miscFont);
            phone.setTypeface(Typeface.SERIF,Typeface.ITALIC);
            
            tripNum.setText(wt.ConfirmNumber);
            tripNum.setTextSize(miscFont);
            tripNum.setTypeface(Typeface.SERIF,Typeface.ITALIC);
            
            // Only pickup times after minDate are shown; earlier or equal times leave both time
            // and date blank.
            if (wt.PUTime.compareTo(minDate)>0) {
                pickupTime.setText(displayTimeFormat.format(wt.PUTime));
                pickupTime.setTextSize(miscFont);
                pickupTime.setTypeface(Typeface.SERIF,Typeface.ITALIC);
            }
            else
                pickupTime.setText("");
            
            if (wt.PUTime.compareTo(minDate)>0) {
	            pickdate.setText(displayDateFormat.format(wt.PUTime));
	            pickdate.setTextSize(miscFont);
                pickdate.setTypeface(Typeface.SERIF,Typeface.ITALIC);
            }
            else
                pickdate.setText("");
            
           
            pickzone.setTypeface(Typeface.SERIF,Typeface.BOLD_ITALIC);
            // The pickup field shows either the formatted address or the zone; when it shows the
            // address, the pickup zone moves in front of the drop zone below, joined by "-".
            if (AVL_Service.ShowAddressOnWall) {
            	pickzone.setTextSize(miscFont-1);
            	pickzone.setText(TaxiPlexer.formatAddressOnOffer(wt.PUaddress));
            }
            else {
            	pickzone.setTextSize(miscFont+1);
            	pickzone.setText(wt.PickupZone);
            }
            
            dropzone.setTextSize(miscFont+1);
            dropzone.setTypeface(Typeface.SERIF,Typeface.BOLD_ITALIC);
            // Both preferences default to true, so the drop zone and estimates show unless
            // switched off.
            if(AVL_Service.pref.getBoolean("ShowDropZone", true))
            	dropzone.setText(((AVL_Service.ShowAddressOnWall)?wt.PickupZone+"-":"") + wt.DropZone);
            else
            	dropzone.setText(((AVL_Service.ShowAddressOnWall)?wt.PickupZone+"-":"")+"Unknown");
            
            if(AVL_Service.pref.getBoolean("ShowWallEstimates", true)){
	            estFare.setTextSize(miscFont+1);
	            estFare.setTypeface(Typeface.SERIF,Typeface.BOLD_ITALIC);
	            estFare.setText("$" + wt.EstFare );
	            
	            mileage.setTextSize(miscFont+1);
	            mileage.setTypeface(Typeface.SERIF,Typeface.BOLD_ITALIC);
	            mileage.setText(wt.EstMiles +"mi");
            }
            else{
            	// Without estimates, the fields get weighted layout params instead: fare and
            	// mileage 1, zones 0.5, pickup time and date 0.75.
            	estFare.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,1.00f));
            	mileage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,1.00f));
            	
            	pickzone.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,0.50f));
            	dropzone.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,0.50f));
            	
            	pickupTime.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,0.75f));
            	pickdate.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT,0.75f));
            }
            levelOfService.setText("A:" + wt.AMBPassengers + "  W:" + wt.WheelChairPassengers );
          	levelOfService.setTextSize(miscFont);
            levelOfService.setTypeface(Typeface.SERIF,Typeface.ITALIC);
            // A level of service starting with "A" is yellow; any other value is magenta.
            if (wt.LOS.startsWith("A"))
            	levelOfService.setTextColor(Color.YELLOW);
            else
            	levelOfService.setTextColor(Color.MAGENTA);
            
            distanceFromPickUpLocation.setTextSize(miscFont-2);
            distanceFromPickUpLocation.setTypeface(Typeface.SERIF,Typeface.ITALIC);
            // -1 marks an unknown distance and hides the field.
            if(wt.DistanceFromVehicle == -1)
            {
            	distanceFromPickUpLocation.setVisibility(View.GONE);
            }
            else
            {
            	distanceFromPickUpLocation.setVisibility(View.VISIBLE);
            	// Both branches build the same text; only the Urdu language setting switches the
            	// typeface.
            	if(AVL_Service.pref.getString("AppLanguage", "").equalsIgnoreCase("ur"))
            	{
            		distanceFromPickUpLocation.setTypeface(TaxiPlexer._Jameel_Noori_Nastaleeq_Kasheeda);
            		distanceFromPickUpLocation.setText(Farsi.Convert(caller_context.getResources().getString(R.string.Distance_From_Pickup_Location)) + String.format(Locale.US,"%.2f", wt.DistanceFromVehicle)+"mi");	
            	}
            	else
            	{
            		distanceFromPickUpLocation.setText(Farsi.Convert(caller_context.getResources().getString(R.string.Distance_From_Pickup_Location)) + String.format(Locale.US,"%.2f", wt.DistanceFromVehicle)+"mi");
            	
            	}
            }
           
            tv_attributes.setTextSize(miscFont-2);
            tv_attributes.setTypeface(Typeface.SERIF,Typeface.ITALIC);
            // Empty attributes hide the field.
            if(wt.Attributes.length() > 0)
            {
            	tv_attributes.setText(wt.Attributes);
            	tv_attributes.setVisibility(View.VISIBLE);
            }
            else
            {
            	tv_attributes.setVisibility(View.GONE);
            }
            
            // tripNumber must parse as an int; a non-numeric value throws NumberFormatException
            // here.
            v.setId(Integer.valueOf(wt.tripNumber));
            v.setTag(wt.tripNumber);

        }
        
        return v;
   
   }
     
   
}
