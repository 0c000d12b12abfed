/*
 * Hosts the two player pages in a swipeable pager tied to two action bar tabs, and runs the
 * options menu, the theme reload and the trial. The tabs and the pager each select the other: a
 * swipe moves the tab and a tab tap moves the pager. The back key is first offered to the shown
 * page through FragmentBackListener.back, and when that page returns false both pages are released
 * and default back handling runs. trial() posts the expiry task, which releases both pages and
 * shows the purchase dialog.
 */
package com.mitarel.mrani;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

public class Main extends FragmentActivity implements ActionBar.TabListener {
	/**
	 * Static, so both pages share the trial state and it outlives this activity instance within
	 * the process: trialstart lets the timer be posted once, and trialdone blocks playback once it
	 * has fired.
	 */
	static boolean  trialstart = false;
	static boolean  trialdone = false;
	  ActionBar actionbar;
	  MyAdapter adapter ;
	  ViewPager viewpager;
	  Context context = this;
	  Handler handler = new Handler();
	  /**
	   * Trial length in milliseconds, so 35000 gives 35 seconds from the moment trial() is called.
	   */
	  int trialtimer = 35000;
	  /**
	   * Items are told apart by title only, so onMenuItemSelected compares against these same
	   * strings and a renamed item needs the same change there.
	   */
	  public boolean onCreateOptionsMenu (Menu menu){
		  menu.add("Settings");
		  menu.add("Rate this App");
		  menu.add("Get full version");
		  menu.add("Exit");
		  return true;
	  }
	  /**
	   * The handler was created on the main thread, so r later runs there and may touch the pages
	   * and show dialogs.
	   */
	  void trial(){
	    	handler.postDelayed(r, trialtimer);
	  }
	    /**
	     * Sets trialdone before releasing, so any tap handled after this sees the trial as over.
	     */
	    final Runnable r = new Runnable() {
	        public void run() {
	        	trialdone = true;
	        	((FragmentBackListener)adapter.getItem(0)).release();
        		((FragmentBackListener)adapter.getItem(1)).release();
	        	Toast.makeText(getApplicationContext(),"Trial version has expired",Toast.LENGTH_LONG).show();
	        	showAlertBox();
	        }
	    };
	    /**
	     * The positive button only closes the dialog. The negative one opens the store page for
	     * this package name with ".pro" appended, and if no app handles market links the error is
	     * printed and nothing else happens.
	     */
	    void showAlertBox(){
	    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    	builder
    		.setMessage("Your trial version has expired, you can download the full version.")
    		.setCancelable(true)
    		.setPositiveButton("No, thanks",new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    			}
    		})
    		.setNegativeButton("Download the full version",new DialogInterface.OnClickListener() {
    			String appPackageName = getPackageName(); 
    			public void onClick(DialogInterface dialog, int id) {
    				try {

		      	  		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName+".pro" )));
    				} catch (android.content.ActivityNotFoundException anfe) {
    				    anfe.printStackTrace();
    				}
    			}
    		});
	    	AlertDialog dialog = builder.create();
    		dialog.show();
	    }
	  /**
	   * Request code for the settings screen; onActivityResult reapplies the theme on this code
	   * whatever the result code is.
	   */
	  private static final int RESULT_SETTINGS = 1;
	  public void changeUI(){
		  // Uses the same default "1" as MainActivity.onActivityCreateSetTheme, so an unset
		  // preference matches the cached theme and causes no restart.
		  SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		  String sTheme = sharedPrefs.getString("preftheme", "1");
		  MainActivity.changeToTheme(this,sTheme);
	  }
	  /**
	   * Reached when SettingsActivity returns; changeToTheme restarts this activity only if the
	   * chosen theme differs from the one cached.
	   */
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    super.onActivityResult(requestCode, resultCode, data);
		    switch (requestCode) {
		      case RESULT_SETTINGS:
		    	  changeUI();
		    	break;
		    }

		  }
	  /**
	   * Each title check is separate, and every path still ends in the base call. Exit asks for
	   * confirmation: Yes releases both players and finishes, and any other button only shows a
	   * toast.
	   */
	  public boolean onMenuItemSelected(int featureId,MenuItem menuItem){
		  if (menuItem.getTitle() == "Exit"){
			  DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    	    @Override
		    	    public void onClick(DialogInterface dialog, int which) {
		    	        switch (which){
		    	        case DialogInterface.BUTTON_POSITIVE:
		    	            stopMusicExit();
		    	            finish();
		    	            break;

		    	        default:
		    	        	Toast.makeText(getApplicationContext(),":)",Toast.LENGTH_SHORT).show();
		    	        	break;
		    	        }
		    	    }
		    	};
		    	
		    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setTitle("Exiting Double Music Player");
		    	builder.setMessage("Are you sure you want to exit Double Music Player?").setPositiveButton("Yes", dialogClickListener)
		    	    .setNegativeButton("No", dialogClickListener).show();
		  }
		  if (menuItem.getTitle() == "Settings"){
			  Intent menuSettings=new Intent(this, SettingsActivity.class);
			  // Started for a result so that returning from settings reaches onActivityResult with
			  // RESULT_SETTINGS.
			  startActivityForResult(menuSettings, RESULT_SETTINGS);
		  }
		  if (menuItem.getTitle() == "Get full version"){
			  String appPackageName = this.getPackageName(); 
			  try {

      	  		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName+".pro" )));
				} catch (android.content.ActivityNotFoundException anfe) {
				    anfe.printStackTrace();
				}
		  }
		  String appPackageName = this.getPackageName(); 
		  // Unlike the full version item, this opens the store page of this package name as it is.
		  if (menuItem.getTitle() == "Rate this App"){
				 try {
	   	  		    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName )));
					} catch (android.content.ActivityNotFoundException anfe) {
					    anfe.printStackTrace();
					}
		  }
		  return super.onMenuItemSelected(featureId, menuItem);
	  }
	  /**
	   * Calls super.onBackPressed rather than this class's override, so no page's back is asked
	   * again and default back handling runs after both players are released.
	   */
	  public void stopMusicExit(){
		  	((FragmentBackListener)adapter.getItem(0)).release();
    		((FragmentBackListener)adapter.getItem(1)).release();
    		super.onBackPressed();
	  }
	  @SuppressLint("ShowToast") public void onBackPressed() {
		    // getItem returns the cached page for the current pager index, so the shown instance
		    // is the one asked.
		    FragmentBackListener page=(FragmentBackListener) adapter.getItem(viewpager.getCurrentItem());
		    if (page == null) {
		      Toast.makeText(getApplicationContext(), "Error",Toast.LENGTH_LONG);
		    } else if (!page.back(this)) {
		    	stopMusicExit();
		    }
		  }
	  @Override
	  protected void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
        // The first call reads the saved theme into MainActivity's cache. Later calls reuse that
        // cached code. The theme is set before the content, which it styles.
        MainActivity.onActivityCreateSetTheme(this);
	    // The adapter exists before the pager is found, so the pager can be given it right after
	    // setContentView.
	    adapter = new MyAdapter(getSupportFragmentManager());
	    setContentView(R.layout.man_pager);
	    setTitle("Double Music Player");
	    viewpager = (ViewPager) findViewById(R.id.pager);
	    viewpager.setAdapter(adapter);
	    viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){		
		    @Override
		    public void onPageSelected(int position) {
		    	// Keeps the tab in step with a swipe; actionbar is only set further down, but this
		    	// runs on later page changes.
		    	actionbar.setSelectedNavigationItem(position);
		    }
		 
		    @Override
		    public void onPageScrolled(int arg0, float arg1, int arg2) {
		    }
		 
		    @Override
		    public void onPageScrollStateChanged(int arg0) {
		    }
	    });
	  
        actionbar = getActionBar();
        actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);	 
        // Tab 0 "Right" is page 0 and tab 1 "Left" is page 1, since tab positions are passed
        // straight to the pager.
        String[] tabTitles ={"Right","Left"};
        ActionBar.Tab tabs[] = new ActionBar.Tab[tabTitles.length];
        for (int i=0;i<tabTitles.length;i++){
            tabs[i]=actionbar.newTab();
            tabs[i].setText(tabTitles[i]);
            tabs[i].setTabListener(this);
            actionbar.addTab(tabs[i]);
        }
	  }
	
	@Override
	  public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	  }
	  @Override
	  public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	      viewpager.setCurrentItem(tab.getPosition());
	  }
	  @Override
	  public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	  }
}
