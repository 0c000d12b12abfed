package com.mitarel.mrani;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows either folder paths or song entries from MediaFiles. values is a shallow copy taken at
 * construction.
 */
public class MyArrayAdapter extends ArrayAdapter<ArrayList> {
	  private final Context context;
	  public ArrayList values;
	 
	  public MyArrayAdapter(Context context, ArrayList values) {
	    super(context, R.layout.rowlayout, values);
	    this.context = context;
	    this.values=(ArrayList) values.clone();
	  }
	 
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater inflater = (LayoutInflater) context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
	    View rowview = inflater.inflate(R.layout.rowlayout, parent, false);
	    TextView titleview = (TextView) rowview.findViewById(R.id.title);
	    TextView titledesc = (TextView) rowview.findViewById(R.id.description);

	    String[] titles = ((String) values.get(position)).split("/");
	    String sTheme;
	    sTheme = pref.getString("preftheme", "1");
	    
	    // Song entries hold "^|": the title and artist fields fill the two lines. A folder shows
	    // its last path segment with the full path below; for example, "/sdcard/Music/" shows
	    // "Music".
	    if (((String) values.get(position)).indexOf("^|")>=0){
	    		String[] splited = ((String) values.get(position)).split("\\^\\|");
	            String s= splited[0], titre=splited[1], artiste=splited[2];
	            titleview.setText(titre);
	            titledesc.setText(artiste);
	    }
	    else{
	            titleview.setText(titles[titles.length-1]);
	            titledesc.setText((String)values.get(position));
	    }
	    return rowview;
	  }
}
