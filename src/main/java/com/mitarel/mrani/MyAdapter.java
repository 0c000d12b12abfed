package com.mitarel.mrani;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * Class MyAdapter
 *  class extend FragmentPagerAdapter
 */
class MyAdapter extends FragmentPagerAdapter{
	
	 /**
	  * Each page is created once and cached, so Main always casts and releases the same instances
	  * that are displayed. After the activity is recreated, the pages shown are the ones that the
	  * FragmentManager kept, so instantiateItem caches those.
	  */
	 PlayerOne playerone;
	 PlayerTwo playertwo;
	
	    public MyAdapter(FragmentManager fm) {
	        super(fm);
	    }
	    
	    @Override
	    public Fragment getItem(int index) {
	 
	        switch (index) {
	        case 0:
	            if (playerone == null)
	            	playerone = new PlayerOne();
	            return playerone;
	        case 1:
	            if (playertwo == null)
	            	playertwo = new PlayerTwo();
	            return playertwo;
	        }
	        // Any index other than 0 or 1 falls back to the second page.
	        return playertwo;
	    }
	 
	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        Fragment page = (Fragment) super.instantiateItem(container, position);
	        if (position == 0)
	        	playerone = (PlayerOne) page;
	        else
	        	playertwo = (PlayerTwo) page;
	        return page;
	    }
 
	    @Override
	    public int getCount() {
	        // get item count - equal to number of tabs
	        return 2;
	    }
	}
