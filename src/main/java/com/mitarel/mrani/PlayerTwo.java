/*
 * Shows a list of folders from MediaFiles and plays one folder's songs on its own MediaPlayer.
 * Tapping a folder swaps the list to that folder's songs. Tapping a song, the next or previous
 * button, or the end of a song all go through StartNewSong, which replaces the player and rewires
 * the seek bar and the once-a-second progress refresh. A back press first returns from songs to
 * folders, and the next one releases the player. The static adapter and mode flag outlive this
 * instance, and Main's static trial flags decide whether anything plays.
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

/**
 * Left-channel player page, the twin of PlayerOne (whose comments tell how it works). It has its own
 * layout, views, static list and mode, so that both pages work side by side, and plays through the left
 * channel only.
 */
public class PlayerTwo extends Fragment implements AdapterView.OnItemClickListener,FragmentBackListener {
	private ImageButton play_pause;
	private ImageButton next;
	private ImageButton prev;
	
    private TextView track;
    private SeekBar bar;
    private TextView duration;
    private TextView position;
	/**
	 * Static, so it outlives this fragment instance, and a recreated page rebuilds its list from
	 * these values; release() sets it to null.
	 */
	private static MyArrayAdapter current;
	
    /**
     * The folder tapped last: a song's path is this plus the first field of its entry, and next,
     * previous and completion all walk this folder's songs.
     */
    private String lastfolder;
    /**
     * Index of the loaded song in lastfolder's list, always already wrapped into range by
     * StartNewSong.
     */
    int currentsong;
    private MediaFiles mediafiles;
    private ArrayList<String> folders;
    private ListView list;
    private MediaPlayer media;
    /**
     * Static like current: true while the list shows a folder's songs, so a tap plays a song
     * instead of opening a folder.
     */
    private static boolean songsShown = false; //true : songs else dossiers
    /**
     * The runnable posted last by startPlayProgressUpdater, kept so a failed load and release()
     * can take it off the handler.
     */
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
    	// Leaving the page stops its song, which would otherwise go on playing.
    	if (media!= null)media.release();
      }
      return status;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player_two, container, false);
    }
    public void prepareView(){
    	// Views come from the activity except the track line, which comes from this fragment's own
    	// view, so this must run after onCreateView.
    	list = (ListView) getActivity().findViewById(R.id.listView2);
        duration = (TextView) getActivity().findViewById(R.id.textView4);
        position = (TextView) getActivity().findViewById(R.id.textView3); 
    	play_pause = (ImageButton) getActivity().findViewById(R.id.imageButton5);
    	next = (ImageButton) getActivity().findViewById(R.id.imageButton6);
    	prev = (ImageButton) getActivity().findViewById(R.id.imageButton4);
        bar = (SeekBar) getActivity().findViewById(R.id.seekBar2);
    	track = (TextView) getView().findViewById(R.id.track2);
    }
    /**
     * Runs the progress refresh on the thread that created the fragment.
     */
    final private Handler handler = new Handler();
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
       super.onActivityCreated(savedInstanceState);
       // Keeps this instance, with its player, folder and song index, when the activity is
       // recreated; prepareView then finds the new views.
       setRetainInstance(true);
       mediafiles = new MediaFiles(getActivity().getApplicationContext());
       prepareView();
       list.setOnItemClickListener(this);

    	play_pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	            // Once the trial is over, the button only shows Main's dialog.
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
       // First page in this process shows the folders; otherwise the adapter is rebuilt on the new
       // activity from the retained values, songs or folders as songsShown says.
       if (current == null){
	       current = new MyArrayAdapter(getActivity(), folders);
	       songsShown = false;
       }
       else current = new MyArrayAdapter(getActivity(), current.values);
       list.setAdapter(current);
		}
		public void StartNewSong(int pos){
			// The first song starts Main's trial; every later song shows Main's dialog but still
			// plays while the trial runs.
			if (!Main.trialstart){
				((Main)getActivity()).trial();
				Main.trialstart = true;
			}
			else {
				((Main)getActivity()).showAlertBox();
			}
			if (!Main.trialdone){
				int size = mediafiles.songs_dans_dossier(lastfolder).size();
				// Example with 3 songs: pos -1 gives (-1 + 3) % 3 = 2, the last song, and pos 3
				// gives (0 + 3) % 3 = 0, the first.
				int i = ((pos % size) + size) % size; //wrap around in both directions
	            // An entry's fields are split on the two characters ^|: the file name, then two
	            // texts shown in the toast and as "first - second".
	            String file = mediafiles.songs_dans_dossier(lastfolder).get(i).split("\\^\\|")[0];
	            String artist = mediafiles.songs_dans_dossier(lastfolder).get(i).split("\\^\\|")[1];
	            String title = mediafiles.songs_dans_dossier(lastfolder).get(i).split("\\^\\|")[2];
	            try{
					currentsong = i;
					// The old player is released before a new one is asked for, so the old song
					// stops even when the new file fails.
					if(media != null) {
						media.release();
					}
					media= MediaFiles.getPlayer(0,lastfolder+file);
					// With no player, the refresh and the seek bar would still act on the released
					// one, so both are cut off; media stays null, so play, next and previous do
					// nothing until a song is tapped.
					if (media == null) {
						handler.removeCallbacks(notification);
						bar.setOnSeekBarChangeListener(null);
						play_pause.setImageResource(android.R.drawable.ic_media_play);
						throw new IOException("Cannot play " + lastfolder + file);
					}
					Toast.makeText(getActivity().getApplicationContext(), "Left earphone : " + artist, Toast.LENGTH_LONG).show();
					media.start();
					track.setText(artist + " - " + title);
					// When a song ends, the next one starts, wrapping from the last to the first.
					media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							StartNewSong(currentsong + 1);
						}
					});
					play_pause.setImageResource(android.R.drawable.ic_media_pause);
					// The bar counts in milliseconds, the same unit as the player's position and
					// duration.
					bar.setMax(media.getDuration());
					bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// Seeks only when the finger lifts, then restarts the refresh, which
							// stops by itself while paused.
							media.seekTo(bar.getProgress());
							startPlayProgressUpdater();
						}
	
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}
	
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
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
	        // In folder mode a tap opens the folder; in song mode the row position is the song
	        // index.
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
		 * Puts the player's position on the bar and the text, then reposts itself after 1000 ms
		 * while playing; once paused it stops reposting. A released player throws
		 * IllegalStateException, which is dropped so a late post ends quietly.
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
				handler.removeCallbacks(notification);
				media.release();
				bar.setOnSeekBarChangeListener(null);
				
			}
			// With the static adapter cleared, the next creation of the page starts at the folder
			// list.
			current = null;
			play_pause.setImageResource(android.R.drawable.ic_media_play);
		}

}
