/*
 * Lists manifest records, one row per ManifestWallTrip. Rows are recycled when the list supplies
 * one, then filled with the manifest number, route times, zones, capacity limits and totals, each
 * sized relative to TaxiPlexer.miscFont. getPosition and remove identify entries by ManifestNumber
 * rather than by object identity, and both work on the list shared with the ArrayAdapter
 * superclass, so a removal changes what the adapter reports. Each row view is tagged with its
 * manifest number.
 */
package ralleren.ncs.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ralleren.ncs.ManifestWallTrip;
import ralleren.ncs.TaxiPlexer;
import ralleren.regencycab.R;

import java.util.ArrayList;

public class ManifestWallTripAdapter extends ArrayAdapter<ManifestWallTrip> {
	
	/**
	 * Same list object the superclass holds; changes made here show in getCount and getItem.
	 */
	private final ArrayList<ManifestWallTrip> manifestWallTrips;
	Context caller_context;
	
	
	public ManifestWallTripAdapter(Context context, int textViewResourceId, final ArrayList<ManifestWallTrip> manifesttrips) {
		
		super(context, textViewResourceId, manifesttrips);
		
		this.manifestWallTrips = manifesttrips;
		
		this.caller_context = context;
			
		
		
   }
	
	
	/**
	 * Returning false tells the ListView not to assume every row is enabled, so it checks each
	 * position.
	 */
	@Override
	public boolean areAllItemsEnabled()
	{
	return false;
	}
	
	/**
	 * Matches on ManifestNumber, so a separate object with the same number finds the existing row;
	 * returns the first match, or -1 when none matches.
	 */
	public int getPosition(ManifestWallTrip item) 
	{		
 		for (int x=0;x<manifestWallTrips.size();x++){
			if (manifestWallTrips.get(x).ManifestNumber.equals(item.ManifestNumber))
				return x;
		}
		return -1;
	}

    /**
     * Removes every entry with the same ManifestNumber, not just the first. The x-- after each
     * removal re-checks the index the next element shifted into: for [A, B, B] removing B, x=1
     * removes, drops to 0, advances to 1 and removes the second B.
     */
    public void remove(ManifestWallTrip item) 
    {
 	   for (int x=0;x<manifestWallTrips.size();x++){
 		   if (manifestWallTrips.get(x).ManifestNumber.equals(item.ManifestNumber)) {
 			  manifestWallTrips.remove(x);
 			  x--;
 		   }
 	   }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         View v;
        	
    	ManifestWallTrip mwt = manifestWallTrips.get(position);
        v = convertView;
       
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)this.caller_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.manifestwall_row, null);
        }
      
        
        if (mwt != null) 
        {
        	TextView manifestNum = (TextView) v.findViewById(R.id.manifestNumber);  
            manifestNum.setText(mwt.ManifestNumber);
            // Sizes are offsets from the shared miscFont: the number one point smaller, the zones
            // and totals one point larger, the rest equal.
            manifestNum.setTextSize(TaxiPlexer.miscFont-1);
            manifestNum.setTypeface(Typeface.SERIF,Typeface.ITALIC);
            
            TextView startTime = (TextView) v.findViewById(R.id.startTime);
            startTime.setText(mwt.RouteStartTime);
            startTime.setTextSize(TaxiPlexer.miscFont);
            startTime.setTypeface(Typeface.SERIF,Typeface.ITALIC);

            TextView endTime = (TextView) v.findViewById(R.id.endTime);
            endTime.setText(mwt.RouteEndTime);
            endTime.setTextSize(TaxiPlexer.miscFont);
            endTime.setTextColor(Color.rgb(250, 130, 2));
            endTime.setTypeface(Typeface.SERIF,Typeface.ITALIC);
            
            TextView startZone = (TextView) v.findViewById(R.id.startZone);
            startZone.setText(mwt.PickupZone);
            startZone.setTextSize(TaxiPlexer.miscFont+1);
            startZone.setTypeface(Typeface.SERIF,Typeface.ITALIC);
            
            TextView endZone = (TextView) v.findViewById(R.id.endZone);
	            endZone.setTypeface(Typeface.SERIF,Typeface.ITALIC);
	            endZone.setTextSize(TaxiPlexer.miscFont+1);
	            endZone.setText(mwt.DropZone);
            
            
            	TextView ambulatory = (TextView) v.findViewById(R.id.amulatory);
            	ambulatory.setTypeface(Typeface.SERIF,Typeface.ITALIC);
            	ambulatory.setTextSize(TaxiPlexer.miscFont);
            	// Capacity and total labels join a fixed prefix or suffix with the raw field
            	// value, with no formatting.
            	ambulatory.setText("Max. A: "+ mwt.MaxAmbulatory);
            
            	TextView wheelchair = (TextView) v.findViewById(R.id.weelchair);
            	wheelchair.setTypeface(Typeface.SERIF,Typeface.ITALIC);
            	wheelchair.setTextSize(TaxiPlexer.miscFont);
            	wheelchair.setText("Max. W: "+ mwt.MaxWC);
            
            
            	TextView totalTrips = (TextView) v.findViewById(R.id.totalTrips);
            	totalTrips.setTypeface(Typeface.SERIF,Typeface.ITALIC);
            	totalTrips.setTextSize(TaxiPlexer.miscFont+1);
            	totalTrips.setTextColor(Color.rgb(255, 249, 191));
            	totalTrips.setText(mwt.TotalNoOfTrip + " trip");
            
            
            	TextView totalDistance = (TextView) v.findViewById(R.id.totalDistance);
            	totalDistance.setTypeface(Typeface.SERIF,Typeface.ITALIC);
            	totalDistance.setTextSize(TaxiPlexer.miscFont+1);
            	totalDistance.setTextColor(Color.MAGENTA);
            	totalDistance.setText(mwt.TotalDistMile+" mi");
        }
        
      
        // Tagging sits outside the null check, so the entry at this position must not be null.
        v.setTag(mwt.ManifestNumber);
        return v;
   
   }
     
   
}
