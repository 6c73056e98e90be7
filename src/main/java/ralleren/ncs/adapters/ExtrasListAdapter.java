/*
 * Builds one row per extra charge, each with a checkbox and a price field, and writes the user's
 * edits straight back into the ExtrasItem objects in the list. Rows are always inflated fresh
 * rather than recycled. Each checkbox starts from the current trip's fee fields, and only items
 * whose name contains "Toll" get an editable price, guarded by a watcher that keeps the currency
 * unit in front and reformats the amount. Both the checkbox listener and the price watcher set
 * isAdded, so its final value depends on which of them ran last.
 */
package ralleren.ncs.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import ralleren.ncs.AVL_Service;
import ralleren.ncs.TaxiPlexer;
import ralleren.ncs.classes.ExtrasItem;
import ralleren.regencycab.R;

import java.util.ArrayList;

public class ExtrasListAdapter extends ArrayAdapter<ExtrasItem>
{
	
	ArrayList<ExtrasItem> data = null;
	Context caller_context;
	/**
	 * Trip whose fee fields decide which checkboxes start checked.
	 */
	TaxiPlexer.Trip _currentTrip;
		
	/**
	 * The same list goes to the superclass and into data, so getCount and getItem read one list.
	 */
	public ExtrasListAdapter(Context context,TaxiPlexer.Trip currentTrip,ArrayList<ExtrasItem> data) {	
		super(context, R.layout.extras_check_item, data);
		
		      
	    this.caller_context = context;
	    
	  	if(this.data != null)
	  	{
	  		this.data.clear();    	
	  	}
	    this.data = data;
	    this._currentTrip = currentTrip;
		   		
		}
    
    public int getCount()
    {       
        return data.size();
    }
    	
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
	LayoutInflater inflater =(LayoutInflater)caller_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	// A new row per call, so the listeners attached below belong only to this position's item.
	View v = inflater.inflate(R.layout.extras_check_item, null);
	
	TextView tv_name = (TextView) v.findViewById(R.id.tv_name);	
	final EditText price = (EditText) v.findViewById(R.id.tv_price);
	ExtrasItem extrasItem = data.get(position);
	CheckBox checkBox = (CheckBox)v.findViewById(R.id.checkBox);
	checkBox.setOnClickListener(new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			extrasItem.isChecked =  checkBox.isChecked();
			// Unchecking an item whose price differs from old_price marks it isAdded; checking it,
			// or an unchanged price, leaves isAdded as it was.
			if(!extrasItem.isChecked && extrasItem._price != extrasItem.old_price)
			{
				extrasItem.isAdded = true;
			}			
		}
	});
	 	
 	 TextWatcher priceWatcher = new TextWatcher() {
		 
         public void afterTextChanged(Editable s) {   
        	 try {
             	
             
             	// If input does not start with the currency unit, add it to the beginning.
             	if(!s.toString().startsWith(AVL_Service.SDUnitOfCurrency)) {      		 
             		s.insert(0,AVL_Service.SDUnitOfCurrency);    		
             	}
             	
             	
                 if(s.length() > 0){                 	    
                 	
                 	String temp = s.toString();  
                 	
                 	// Strip the currency unit before formatting the amount.
                 	temp = temp.substring(AVL_Service.SDUnitOfCurrency.length());
                 	
                 	String formattedValue = TaxiPlexer.taxiPlexer.getFormattedValue(temp);
                 	if(!s.toString().equals(AVL_Service.SDUnitOfCurrency+formattedValue)) {
                 		// Writing into the Editable from afterTextChanged calls this watcher
                 		// again: the nested call re-inserts the currency unit in front of the bare
                 		// formatted value and reformats, and once the text equals the unit plus
                 		// the formatted amount no further write happens, so the recursion ends.
                 		s.replace(0, s.length(), formattedValue);
                         // Puts the cursor after the last character, at the unit's length plus the
                         // amount's length.
                         price.setSelection(AVL_Service.SDUnitOfCurrency.length()+formattedValue.length());  
                 	}
                 		                        	                 
                     // Parse the amount only when the text starts with the currency unit.
                     if(s.toString().startsWith(AVL_Service.SDUnitOfCurrency)){                    	                   	 
                    	 // If the amount is not a number, parseFloat throws and the catch below
                    	 // logs it, leaving _price unchanged.
                    	 extrasItem._price  = Float.parseFloat(formattedValue);
                     }               
                     
                     // A price that now differs from old_price clears isAdded.
                     if(extrasItem._price != extrasItem.old_price){
                    	 extrasItem.isAdded = false;
                    }
                                     
                 }
            
            } catch (Exception e) {
                e.printStackTrace();
            }
         }
         public void  beforeTextChanged(CharSequence s, int start, int count, int after) {
        		
         }
         public void  onTextChanged (CharSequence s, int start, int before, int count) {
        }

    };
    
   
	price.removeTextChangedListener(priceWatcher);
    
	tv_name.setText(extrasItem._name);
	// Names are matched by substring and tested in this order, so a name containing several
	// keywords takes the first matching branch.
	if(extrasItem._name.contains("Toll"))
	{
		price.setEnabled(true);
		price.setBackgroundResource(R.drawable.new_edittext);
		
		
		// Only digits, the decimal point and the characters of the currency unit can be typed.
		price.setKeyListener(DigitsKeyListener.getInstance("0123456789."+AVL_Service.SDUnitOfCurrency));
		price.addTextChangedListener(priceWatcher);
		checkBox.setChecked(_currentTrip.tollAmount > 0);
	}
	else 
	{
		price.setEnabled(false);
		price.setBackground(null);
		
		if(extrasItem._name.contains("Airport"))
		{
			checkBox.setChecked(_currentTrip.airportFee > 0);
		}
		else if(extrasItem._name.contains("Dispatch"))
		{
			checkBox.setChecked(_currentTrip.dispatchFee > 0);
		}
		else if(extrasItem._name.contains("Snow"))
		{
			// A name matching none of the keywords leaves the checkbox in its layout default.
			checkBox.setChecked(_currentTrip.snowEmergency> 0);
		}
	}		
	// For toll rows this runs after the watcher is attached, so the watcher reformats this text
	// and sets _price from it; String.format uses the default locale, so its decimal separator
	// follows the device.
	price.setText(AVL_Service.SDUnitOfCurrency+String.format("%.2f", extrasItem._price));
		
		
	return(v);

	}
	 

}
