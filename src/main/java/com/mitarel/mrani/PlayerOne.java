/*
 * Right-channel player page: a list of music folders where a tap opens the folder's songs and a
 * further tap plays one. onActivityCreated scans the media store through MediaFiles, wires the
 * buttons and shows the folder list, or rebuilds the list still kept in the static current.
 * StartNewSong starts the trial once, replaces the player, chains completion to the next song and
 * starts a one-second tick that moves the seek bar. Main calls back for the back key and release
 * when the trial ends, on exit or on a theme change.
 */
package com.mitarel.mrani;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

public class PlayerOne extends Fragment implements AdapterView.OnItemClickListener,FragmentBackListener {
	private ImageButton play_pause;
	private ImageButton next;
	private ImageButton prev;
	
    private TextView track;
    private SeekBar bar;
    private TextView duration;
    private TextView position;
	/**
	 * Static, like songsShown, so the shown list and its mode survive the fragment being
	 * recreated. release() clears current; songsShown keeps matching the list still shown, so that
	 * a song tap after the trial stays a song tap.
	 */
	private static MyArrayAdapter current;
	
    private String lastfolder;
    int currentsong;
    private MediaFiles mediafiles;
    private ArrayList<String> folders;
    private ListView list;
    private MediaPlayer media;
    /**
     * Tells onItemClick and back whether a row position indexes folders or songs of lastfolder.
     */
    private static boolean songsShown = false; //true : songs else dossiers
    private Runnable notification;
    @Override
    public boolean back(FragmentActivity activity) { //activity used for the arrayadapter
      boolean status;
      if(songsShown){
    	status=true;
        folders = mediafiles.getAllDossier();
        current = new MyArrayAdapter(activity, folders);
        list.setAdapter(current);
        songsShown=false;
      }
      else {
    	status=false;
    	if (media!= null)media.release();
      }
      return status;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player_one, container, false);
    }
    /**
     * Needs the views to exist, so it is called from onActivityCreated; every view but track is
     * looked up through the whole activity.
     */
    public void prepareView(){
    	list = (ListView) getActivity().findViewById(R.id.listView1);
        duration = (TextView) getActivity().findViewById(R.id.textView2);
        position = (TextView) getActivity().findViewById(R.id.textView1); 
    	play_pause = (ImageButton) getActivity().findViewById(R.id.imageButton2);
    	next = (ImageButton) getActivity().findViewById(R.id.imageButton3);
    	prev = (ImageButton) getActivity().findViewById(R.id.imageButton1);
        bar = (SeekBar) getActivity().findViewById(R.id.seekBar1);
    	track = (TextView) getView().findViewById(R.id.track1);
    }
    public void getConfiguration(){
    	
    }
    /**
     * Created on the main thread, so progress ticks run there and can update the seek bar.
     */
    final private Handler handler = new Handler();
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
       super.onActivityCreated(savedInstanceState);
       // Kept when the activity is recreated, so the page keeps its player, folder and song.
       setRetainInstance(true);
       mediafiles = new MediaFiles(getActivity().getApplicationContext());
       prepareView();
       // A row tap goes to onItemClick, where the current mode decides between opening a folder
       // and playing.
       list.setOnItemClickListener(this);

    	play_pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            // After expiry this button opens the purchase dialog instead of controlling
	            // playback.
	            if (Main.trialdone)
	        		((Main)getActivity()).showAlertBox();
	            else{
	            	if (media != null){
						if (media.isPlaying()){
							media.pause();
							play_pause.setImageResource(android.R.drawable.ic_media_play); 
						}
						else{
							media.start();
							// Ticks repost only while the player is playing, so they are restarted
							// on resume.
							startPlayProgressUpdater();
							play_pause.setImageResource(android.R.drawable.ic_media_pause);
						}
			         }
	            }
			}
		});
    	next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// A player only exists after a song was chosen, so lastfolder is set when next
					// or prev builds an index.
					if (media != null)
						StartNewSong(currentsong + 1);
			}
		});
    	prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					if (media != null)
						StartNewSong(currentsong - 1);
			}
		});
       folders = mediafiles.getAllDossier();
       // current is null on first creation and after release, and then the folder list is shown.
       if (current == null){
	       current = new MyArrayAdapter(getActivity(), folders);
	       songsShown = false;
       }
       else current = new MyArrayAdapter(getActivity(), current.values); // rows inflate with this activity
       list.setAdapter(current);
		}
		public void StartNewSong(int pos){
			// trialstart is static and set right after the timer is posted, so the timer is posted
			// once per process.
			if (!Main.trialstart){
				((Main)getActivity()).trial();
				Main.trialstart = true;
			}
			else {
				((Main)getActivity()).showAlertBox();
			}
			// Once the trial has fired, no new song starts.
			if (!Main.trialdone){
				int size = mediafiles.songs_dans_dossier(lastfolder).size();
				// Wraps the index so prev and next cycle: with 5 songs, pos -1 gives ((-1 % 5) +
				// 5) % 5 = 4 and pos 5 gives 0.
				int i = ((pos % size) + size) % size; //wrap around in both directions
	            // Entries are relative to lastfolder, so lastfolder plus the first field rebuilds
	            // the full path, for example "/m/" plus "a.mp3".
	            String file = mediafiles.songs_dans_dossier(lastfolder).get(i).split("\\^\\|")[0];
	            String artist = mediafiles.songs_dans_dossier(lastfolder).get(i).split("\\^\\|")[1];
	            String title = mediafiles.songs_dans_dossier(lastfolder).get(i).split("\\^\\|")[2];
	            try{
					// Set before the player is built, so next and prev step from this song even
					// when it fails to play.
					currentsong = i;
					if(media != null) {
						media.release();
					}
					// Channel 1 sets volume 0 on the left and 1 on the right. The player is
					// prepared synchronously, and null comes back instead of an exception when the
					// file fails.
					media= MediaFiles.getPlayer(1,lastfolder+file);
					if (media == null) {
						// The file cannot be played: nothing is playing now, so the tick and the
						// seek bar stop using the released player.
						handler.removeCallbacks(notification);
						bar.setOnSeekBarChangeListener(null);
						play_pause.setImageResource(android.R.drawable.ic_media_play);
						// Caught below and only printed, so the method ends with no player
						// running.
						throw new IOException("Cannot play " + lastfolder + file);
					}
					Toast.makeText(getActivity().getApplicationContext(), "Right earphone : " + artist, Toast.LENGTH_LONG).show();
					media.start();
					track.setText(artist + " - " + title);
					// Each finished song starts the next, wrapping, so the folder plays in a loop.
					media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							StartNewSong(currentsong + 1);
						}
					});
					play_pause.setImageResource(android.R.drawable.ic_media_pause);
					// Duration and position are both in milliseconds, so the bar's progress maps
					// straight to a seek target.
					bar.setMax(media.getDuration());
					bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// Seeks to where the user let go, then restarts the ticks in case they
							// had stopped.
							media.seekTo(bar.getProgress());
							startPlayProgressUpdater();
						}
	
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}
	
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
							// Runs for user drags and for the tick's setProgress alike, so the
							// time text follows the bar.
							position.setText(MediaFiles.DurationString(seekBar.getProgress()));
						}
					});
					duration.setText(MediaFiles.DurationString(media.getDuration()));
					startPlayProgressUpdater();
				}
				catch(IllegalArgumentException e){
					e.printStackTrace();
				}
				catch(SecurityException e){
					e.printStackTrace();
				}
				catch(IllegalStateException e){
					e.printStackTrace();
				}
				catch(IOException e){
					e.printStackTrace();
				}
			}
	    }
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
			String path;
	        // Folder rows match folders because both come from getAllDossier. Song rows match
	        // songs_dans_dossier(lastfolder), which gives the same order each time.
	        if(!songsShown){
	            path = folders.get(position);
	            lastfolder= path;
	            current = new MyArrayAdapter(getActivity(),mediafiles.songs_dans_dossier(path));
	            list.setAdapter(current);
	            songsShown=true;
	          }
	          else{
	        	  StartNewSong(position);
	          }
	          return;
		}
		/**
		 * Each run shows the position and, while playing, schedules itself one second later. The
		 * newest task is kept in notification so removeCallbacks can cancel it. An
		 * IllegalStateException from the player ends the chain.
		 */
		public void startPlayProgressUpdater() {
			try{
			  bar.setProgress(media.getCurrentPosition());
			  position.setText(MediaFiles.DurationString(media.getCurrentPosition()));
			  if (media.isPlaying()) {
			    notification = new Runnable() { 
		            public void run() {
		                startPlayProgressUpdater(); 
		            }
		        };
		        handler.postDelayed(notification,1000); //wait for one sec to call the startPlayProgressUpdater()
			  }
			}
			catch(IllegalStateException e){}
	    }
		@Override
		public void release() {
			if (media != null) {
				// The pending tick is dropped before release, and the seek bar let go after it, so
				// neither uses a released player.
				handler.removeCallbacks(notification);
				media.release();
				bar.setOnSeekBarChangeListener(null);
				
			}
			// Makes the next onActivityCreated show the folder list rather than rebuild the old
			// one.
			current = null;
			play_pause.setImageResource(android.R.drawable.ic_media_play);
		}

}
