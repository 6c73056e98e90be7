/*
 * Shows account transactions, one per row, reusing the supplied view and inflating transactionrow
 * only otherwise. getCount, getItem and getItemId all read this adapter's own reference to the
 * list, which is the same list given to the superclass. getView splits each transaction's
 * timestamp string into separate date and time labels and prefixes the amounts with a currency
 * label.
 */
package ralleren.ncs.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ralleren.ncs.TaxiPlexer;
import ralleren.ncs.TransactionRow;
import ralleren.regencycab.R;

import java.util.ArrayList;

public class TransactionAdapter extends ArrayAdapter<TransactionRow>{

        private final ArrayList<TransactionRow> transactions;
        Context context = null;


        public TransactionAdapter(Context context, int textViewResourceId, ArrayList<TransactionRow> transactions) {
            super(context, textViewResourceId, transactions);
            this.transactions = transactions;
            this.context=context;
        }
        
        public int getCount() {
           return transactions.size();
        }

        public TransactionRow getItem(int position) {
           return transactions.get(position);
        }

        public long getItemId(int position) {
           return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater inflater = 
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Passing the parent with attachToRoot false applies the parent's layout params
                // without adding the view to it.
                v = inflater.inflate(R.layout.transactionrow, parent, false);
            }

          if (transactions.size() > 0){

        	  TextView ref = (TextView)v.findViewById(R.id.ref);
              TextView datetrans = (TextView)v.findViewById(R.id.date);
              TextView timetrans = (TextView)v.findViewById(R.id.time);
              TextView debit = (TextView)v.findViewById(R.id.debit);
              TextView credit = (TextView)v.findViewById(R.id.credit);
              TextView balance = (TextView)v.findViewById(R.id.balance);
              
              ref.setTextSize(TaxiPlexer.miscFont);
              datetrans.setTextSize(TaxiPlexer.miscFont);
              debit.setTextSize(TaxiPlexer.miscFont);
              credit.setTextSize(TaxiPlexer.miscFont);
              balance.setTextSize(TaxiPlexer.miscFont);
              timetrans.setTextSize(TaxiPlexer.miscFont);
              
              
              // The timestamp text needs a "T" between date and time; without one, indexOf returns
              // -1 and the substring below throws.
              String backDate = transactions.get(position).dtTransDate;
              int separator = backDate.indexOf("T");
              String disDate=backDate.substring(0,separator);
              int timeEnd;
              // The time runs up to the first "." when the text carries fractional seconds,
              // otherwise to the end of the string.
              if (backDate.contains("."))
              {  timeEnd = backDate.indexOf(".");
              }
              else 
              {
            	  timeEnd = backDate.length();
              }
              
            	  
              String disTime=backDate.substring(separator+1,timeEnd);
              ref.setText("Ref: " + transactions.get(position).vReference);
              datetrans.setText(disDate);
              timetrans.setText(disTime);
              // Amounts are appended in their plain string form, with no rounding here.
              debit.setText("-: SAR" + transactions.get(position).dDebit);
              credit.setText("+: SAR" + transactions.get(position).dCredit);
              balance.setText("Bal: SAR" + transactions.get(position).dBalance);
          }

          return v;
        }
    }
