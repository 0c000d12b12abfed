/*
 * Forwards to Main and keeps the shared theme code used by Main. Its onCreate starts Main and then
 * finishes itself by way of onPause. The static sTheme is filled from the "preftheme" preference
 * by onActivityCreateSetTheme the first time it is null. After that only changeToTheme updates it,
 * and that method restarts the activity so its new instance picks up the code.
 */
package com.mitarel.mrani;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;

public class MainActivity extends Activity {

		private static String sTheme;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_main);
			Intent in = new Intent(this,Main.class);
			startActivity(in);
			// onPause calls finish, so this activity closes right after starting Main and is not
			// left behind it.
			this.onPause();
			
		}
		@Override
		protected void onPause(){
			super.onPause();
			finish();
		}
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        return true;
	    }

	    /**
	     * Requires a Main, whose players are released before it finishes. The new instance started
	     * with CLEAR_TOP reads the updated sTheme in onActivityCreateSetTheme.
	     */
	    public static void changeToTheme(Activity activity, String theme)
	    {
	        if (!sTheme.equals(theme))
	        {
	            sTheme = theme;
                ((Main) activity).stopMusicExit();
	            activity.finish();

	            Intent i = new Intent(activity, activity.getClass());
	            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            activity.startActivity(i);
	        }
	    }

	    /** Set the theme of the Activity from the saved theme preference. */
	    public static void onActivityCreateSetTheme(Activity activity)
	    {
	    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
	        
	        // Read only while the cache is empty. Later preference changes arrive through
	        // changeToTheme.
	        if(sTheme == null) {
	        	sTheme = pref.getString("preftheme", "1");
	        }
	        // Codes "1" to "4" pick a style. Any other code sets none, and the activity keeps its
	        // default theme.
	        if (sTheme.equals("1")){
		        activity.setTheme(R.style.Theme_BlueBlack);
	        }
	        if (sTheme.equals("2")){
		        activity.setTheme(R.style.Theme_BlueWhite);
	        }
	        if (sTheme.equals("3")){
		        activity.setTheme(R.style.Theme_RedBlack);
	        }
	        if (sTheme.equals("4")){
		        activity.setTheme(R.style.Theme_RedWhite);
	        }

	    }
	}
