/*
 * Shows either folder paths or songs in a list, building every row from one string.
 */
package com.mitarel.mrani;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MyArrayAdapter extends ArrayAdapter<String> {
	  private final Context context;
	  public ArrayList<String> values;
	 
	  public MyArrayAdapter(Context context, ArrayList<String> values) {
	    super(context, R.layout.rowlayout, values);
	    this.context = context;
	    // A copy is kept, so later changes to the caller's list do not change values. PlayerOne
	    // rebuilds adapters from this copy.
	    this.values=(ArrayList<String>) values.clone();
	  }
	 
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater inflater = (LayoutInflater) context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // A new row is inflated on every call; convertView is not reused.
	    View rowview = inflater.inflate(R.layout.rowlayout, parent, false);
	    TextView titleview = (TextView) rowview.findViewById(R.id.title);
	    TextView titledesc = (TextView) rowview.findViewById(R.id.description);

	    String[] titles = values.get(position).split("/");
	    
	    // A song entry is "file^|title^|artist", so the title view gets the title and the
	    // description gets the artist.
	    if (values.get(position).indexOf("^|")>=0){
	    		String[] splited = values.get(position).split("\\^\\|");
	            String titre=splited[1], artiste=splited[2];
	            titleview.setText(titre);
	            titledesc.setText(artiste);
	    }
	    else{
	            // For a folder path such as "/m/rock/", split gives "", "m", "rock" because
	            // trailing empty strings are dropped, so the title shows "rock" and the
	            // description shows the full path.
	            titleview.setText(titles[titles.length-1]);
	            titledesc.setText(values.get(position));
	    }
	    return rowview;
	  }
}
