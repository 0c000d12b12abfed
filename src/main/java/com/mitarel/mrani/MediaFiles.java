package com.mitarel.mrani;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.provider.MediaStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * Class MediaFiles
 *  class static used to count calculate scan information depending on the full path of the file
 *  we use String value with this Format "full path to the folder^|song title^|artist"
 */
public class MediaFiles {
  private Context con;
  private ArrayList<String> dossiers;//name:List<"full path to the folder"> dossier:a folder having a song inside
  private ArrayList<String> allsongs;//name:List<"full path to the folder^|song title^|artist"> all songs
	  public MediaFiles(Context con){
		  dossiers=new ArrayList<String>();
		  allsongs=new ArrayList<String>();
	    this.con=con;
	    Lister_dossier_sons();
	  }
	  public ArrayList<String> getAllDossier(){
	    return this.dossiers;
	  }
	  public ArrayList<String> getAllsongs(){
	    return this.allsongs;
	  }
  /**
   * Fills both lists from MediaStore music entries, skipping duplicates. Any exception, including
   * a null cursor, ends the scan and keeps the lists as filled so far.
   */
  private void Lister_dossier_sons(){
    try{
     
      String selection="is_music != 0";
      String[] projection=new String[6];
      projection[0]=MediaStore.Audio.Media._ID;
      projection[1]=MediaStore.Audio.Media.ARTIST;
      projection[2]=MediaStore.Audio.Media.TITLE;
      projection[3]=MediaStore.Audio.Media.DATA;
      projection[4]=MediaStore.Audio.Media.DISPLAY_NAME;
      projection[5]=MediaStore.Audio.Media.DURATION;
      
      Cursor ct = this.con.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,projection,selection,null,null);
      while(ct.moveToNext()){
    	  // The folder is DATA with its trailing DISPLAY_NAME removed, keeping the slash:
    	  // /sdcard/Music/a.mp3 gives /sdcard/Music/.
    	  if (!this.dossiers.contains(ct.getString(3).replaceAll(Pattern.quote(ct.getString(4))+"$",""))){//If the path is not in the dossiers
    		  this.dossiers.add(ct.getString(3).replaceAll(Pattern.quote(ct.getString(4))+"$",""));//add it
    	  }
    	  // Entry layout is full file path, then title, then artist, joined by "^|".
    	  if (!this.allsongs.contains(ct.getString(3)+"^|"+ct.getString(2)+"^|"+ct.getString(1))){//if it's not inside the allsongs list add it
    		  this.allsongs.add(ct.getString(3)+"^|"+ct.getString(2)+"^|"+ct.getString(1));
    	  }
      }
      ct.close();
    }
    catch(Exception e){}
  }
  public ArrayList<String> songs_dans_dossier(String chemin){
	  try{
		  ArrayList<String> res = new ArrayList<String>(); //Create ArrayList of String
		  Iterator<String> it = this.allsongs.iterator();
		  while(it.hasNext()){
			  String temp= it.next();
			  // Keeps only entries directly inside the folder, because no slash may remain in the
			  // file part once the folder path is removed. With folder /m/, /m/a.mp3^|T^|A becomes
			  // a.mp3^|T^|A, but /m/sub/b.mp3 is left out. Title and artist may hold slashes.
			  if (temp.contains(chemin) && temp.replaceAll(Pattern.quote(chemin), "").split("\\^\\|")[0].indexOf("/") < 0)
				  res.add(temp.replaceAll(Pattern.quote(chemin), ""));//add it to the list without the path until that folder
		  }
		  return res;
	  }
	  catch(Exception e){ return null;
	}
  }
  /**
   * Example: 3725000 ms is 3725 s, which gives 01:02:05. Hours are also taken modulo 60.
   */
  public static String DurationString(long duration) { //formats milliseconds as hh:mm:ss
	    String durationsong = null;
	    try{
	      durationsong = "";
	      String hours ="00";
	      String minutes = "00";
	      String seconds = "00";
	      long dureesecond = duration/1000; //total seconds
	      seconds=Integer.toString((int)(dureesecond%60));
	      if(seconds.length()==1)
		  seconds="0"+seconds;
	      if(dureesecond>0){
		long hasil = (dureesecond/60);
		minutes=Integer.toString((int)(hasil%60));
		if(minutes.length()==1)
		  minutes="0"+minutes;
		if(hasil>0){
		  long jam = (hasil/60);
		  hours=Integer.toString((int)(jam%60));
		  if(hours.length()==1)
		    hours="0"+hours;
		}
	      }
	      durationsong = hours+":"+minutes+":"+seconds;

	    }
	    catch(Exception e){
	    }
	    return durationsong;
	  }
	  /**
	   * A channel of 0 plays on the left only, and any other value plays on the right only.
	   * Returns a prepared player, or null if the source cannot be set or prepared.
	   */
	  public static MediaPlayer getPlayer(int rightorleft,String full_path) throws IllegalArgumentException,SecurityException,IllegalStateException,IOException{
	    MediaPlayer res= null;
	    try{
	      res=new MediaPlayer();
	      res.setDataSource(full_path);
	      if(rightorleft==0) {
	    	  res.setVolume(1, 0);
	      }
	      else {
	    	  res.setVolume(0, 1);
	      }
	      res.prepare();
	    }
	    catch(Exception e){
	      if (res != null) res.release();
	      res = null;
	    }
	    return res;
	  }
}
