package hiig.com.android.music;

import android.app.Activity;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

public class FolderPlayer extends ListActivity {
	static MediaPlayer mediaPlayer;
	private static ArrayList<String> tracks;
	private static int trackNo = 0;
	private static int clickedPosition = -1;
	private ArrayList<Music> musics4Adapter;
	private ArrayList<String> cd;
	private ArrayList<String> copiedCd;
	private ArrayList<ArrayList<String>> cds;
	
	private int scannedCdCount = 0;
	private ArrayList<String> cdRack = new ArrayList<String>();
	private static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
	private ArrayList<Bitmap> albumArts = new ArrayList<Bitmap>();
	private int cdCount = 0;
	
	private AdView adView;
	private static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	private static String songTitle4Notification;
	private MusicUtils.ServiceToken mToken;
	
    private IMediaPlaybackService mService = null;
    
	Notification notification;
	NotificationManager mNotificationManager;
	private int totalTrackNo = -1;
	
	static boolean isOnPause = false;
	
	static boolean isShuffle = false;
	
	static boolean isRepeat = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
		{
			Toast.makeText(this, getString(R.string.turnoff_usbstorage), Toast.LENGTH_LONG).show();
			finish();
		}
		
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
        mToken = MusicUtils.bindToService(this, osc);
        
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		setContentView(R.layout.media_picker_activity);	

        MusicUtils.updateButtonBar(this, R.id.foldertab);	
               
        // Create the adView
        adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);

        LinearLayout layout = (LinearLayout)findViewById(R.id.mainLayout);
        
        // Add the adView to it
        layout.addView(adView);

        // Start loading the ad in the background.
        adView.loadAd(new AdRequest());
		
        cds = new ArrayList<ArrayList<String>>();
		File dir = Environment.getExternalStorageDirectory();
		check_mp3(dir);
		// Adds the last open cd. If no mp3 was found, cd is still null, so cds holds a single null
		// entry and no list is built.
		cds.add(cd);		
		
		// Skips the album art scan when no mp3 folder was found.
		if(cds.get(0) != null) {
			loadAlbumArt();			
		}
		
	} // end of onCreate
	
	@Override
	public void onResume() {
		// Binds again after onPause unbound.
		if (mToken == null) mToken = MusicUtils.bindToService(this, osc);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		// Restores the now-playing title and toggles after the activity returns, in the natural
		// rotation only.
		if (display.getRotation() == Surface.ROTATION_0 && songTitle4Notification != null) {
			TextView tv = (TextView) this
					.findViewById(R.id.title);
			tv.setText(songTitle4Notification);
			tv.setSelected(true);			
					
			ImageView isshuffle = (ImageView) this.findViewById(R.id.isshuffle);
			ImageView isrepeat = (ImageView) this.findViewById(R.id.isrepeat);
			isshuffle.setVisibility(View.VISIBLE);
			isrepeat.setVisibility(View.VISIBLE);
			
			if (isShuffle) {
				isshuffle.setImageResource(R.drawable.ic_mp_shuffle_on_btn);
			} else {
				isshuffle.setImageResource(R.drawable.ic_mp_shuffle_off_btn);
			}
			if (isRepeat) {
				isrepeat.setImageResource(R.drawable.ic_mp_repeat_all_btn);
			} else {
				isrepeat.setImageResource(R.drawable.ic_mp_repeat_off_btn);
			}
		}
		// Nothing has played yet, so the now-playing icon stays hidden.
		if(songTitle4Notification == null) {
			ImageView iv = (ImageView) this.findViewById(R.id.icon);
			iv.setVisibility(View.GONE);
		}
		super.onResume();		
	}
	
	/*
	 * load the album art of the current cd from the cached album id,
	 * or scan its last track when no album id is cached yet
	 */
	private void loadAlbumArt() {
		ArrayList<String> al;		
		//get the current cd's track paths
		al = cds.get(cdCount);
		SharedPreferences sp = getSharedPreferences("songinfo", Activity.MODE_PRIVATE);
		// The album id is cached under the path of the cd's last track, and -1 means not cached. A
		// cd whose scan found no album id caches -1, so it is scanned again on the next launch.
		if(sp != null && sp.getLong(al.get(al.size()-1), -1) != -1) {
			getAlbumArtWithoutScan(sp.getLong(al.get(al.size()-1), -1));			
		}
		else {		
			scanFile(al.get(al.size()-1));
		}	
	}
	
	/**
	* @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	*/
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuItem item = menu.add(Menu.NONE, 0,
                Menu.NONE, getString(R.string.shuffle));
		item.setIcon(R.drawable.ic_mp_shuffle_off_btn);
		
		item = menu.add(Menu.NONE, 1,
              Menu.NONE, getString(R.string.repeat));
		item.setIcon(R.drawable.ic_mp_repeat_off_btn);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	* @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  
		// Shuffle and repeat only toggle once a track has played, since their icons stay hidden
		// until then. Ids 0 and 1 come from onCreateOptionsMenu.
		if (songTitle4Notification != null) {
			if (item.getItemId() == 0) { 
				if(!isShuffle) {				
					isShuffle = true;
					ImageView isshuffle = (ImageView) this.findViewById(R.id.isshuffle);
					isshuffle.setImageResource(R.drawable.ic_mp_shuffle_on_btn);
				} else {
					isShuffle = false;
					ImageView isshuffle = (ImageView) this.findViewById(R.id.isshuffle);
					isshuffle.setImageResource(R.drawable.ic_mp_shuffle_off_btn);
				}
	        }
			else if (item.getItemId() == 1) {
				if(!isRepeat) {				
					isRepeat = true;
					ImageView isrepeat = (ImageView) this.findViewById(R.id.isrepeat);
					isrepeat.setImageResource(R.drawable.ic_mp_repeat_all_btn);
				} else {
					isRepeat = false;
					ImageView isrepeat = (ImageView) this.findViewById(R.id.isrepeat);
					isrepeat.setImageResource(R.drawable.ic_mp_repeat_off_btn);
				}
			} 
		}
	  return super.onOptionsItemSelected(item);
	}

	/**
	 * if there is an mp3 file in the directory, add path information to ArrayList
	 * @param f the directory to look into
	 */
	private void check_mp3(File f) {
		File[] files = f.listFiles();
		if (files == null)	return;
		// Files come before subfolders, so a folder's mp3 files all go into one cd before its
		// subfolders open theirs.
		Arrays.sort(files, Comparator.comparing(File::isDirectory));
		
		for (File file : files)
		{
			if (file.isDirectory()) {
				check_mp3(file);    
			}
			if (file.isFile() && file.getName().endsWith("mp3"))
			{
				if(cdRack.isEmpty()) {
					cdRack.add(f.getAbsolutePath());
					cd = new ArrayList<String>();
				} else {
					// A folder change closes the open cd into cds. The cd still open when the walk
					// ends is never added here, so the caller must add it.
					if(!f.getAbsolutePath().equals(cdRack.get(cdRack.size()-1))) {
						cdRack.add(f.getAbsolutePath());
						cds.add(cd);
						cd = new ArrayList<String>();
					}
				}
				cd.add(file.getAbsolutePath());
			}
		}
	}
	
	@Override
	public void onListItemClick(ListView parent, View v, int position, long id) {   		
		// if playback service is playing, pause it
		try {
			// Pauses the bound service's playback so only this player sounds. mService is null
			// while the service is not bound, and then the service is left alone.
			if(mService != null && mService.isPlaying()){
				mService.pause();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		isOnPause = false;
		
		((MusicAdapter) getListAdapter()).notifyDataSetChanged();
		// A new row starts a fresh player from the first track. Clicking the playing row again
		// toggles pause and resume instead.
		if(clickedPosition != position) {
			trackNo = 0;
			if(mediaPlayer != null && mediaPlayer.isPlaying()) {
				//if other cd's music is playing stop it
				mediaPlayer.stop();
			}			
			if(mediaPlayer != null) mediaPlayer.release();
			
			copiedCd = cds.get(position);
			tracks = new ArrayList<String>();
			//add the path from the last of the array
			for(int i=copiedCd.size()-1;i>=0;i--)
			tracks.add(copiedCd.get(i));
			totalTrackNo = copiedCd.size();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new OnCompletionListener(){
				@Override
				public void onCompletion(MediaPlayer mp) {
					mNotificationManager.cancel(1);
					// Keeps going while tracks remain, or forever with repeat on.
					if(isRepeat || trackNo < tracks.size()) {
						playMusic();						
					}
					// Past the last track without repeat, the row loses its play indicator.
					else {
						clickedPosition = -1;
						((MusicAdapter) getListAdapter()).notifyDataSetChanged();
					}
				}            
			});
			
			playMusic();
		}
		else {
			if(mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				mNotificationManager.cancel(1);
				// While paused, rows keep the indicator but stop its animation.
				isOnPause = true;
			} else { //when pause
				mediaPlayer.start();
			}
		}
		
		// Static, like mediaPlayer, tracks and trackNo, so the playing cd survives the activity
		// being recreated.
		clickedPosition = position;
	} // end of onListItemClick
	

	private void scanFile(String path) {
		// The scan result arrives in a callback, possibly off the UI thread. That is why the list
		// is built through runOnUiThread.
		MediaScannerConnection.scanFile(this,
	            new String[] { path }, null,
	            new MediaScannerConnection.OnScanCompletedListener() {
	                @Override
	                public void onScanCompleted(String path, Uri uri) {
	            		// cdCount must move on before getAlbumArt and the next loadAlbumArt.
	            		// Otherwise the same cd would be scanned again.
	            		cdCount++;
	            		getAlbumArt(path, uri);
	            		if(cdCount < cds.size()) 
	            			loadAlbumArt();
	                }
	            });
	}
	
	//when already get the albumID from preference
	private void getAlbumArtWithoutScan(long albumid) {
		Bitmap bm = null;
		
		try {
			//uri for album arts
			
				Uri uri = ContentUris.withAppendedId(sArtworkUri, albumid);
				ParcelFileDescriptor pfd = getContentResolver()
						.openFileDescriptor(uri, "r");
			
				if (pfd != null) {
					FileDescriptor fd = pfd.getFileDescriptor();
					bm = BitmapFactory.decodeFileDescriptor(fd);
					pfd.close();
				}
		} catch (IllegalStateException ex) {

		} catch (IOException ex) {
		}
		
		albumArts.add(bm);
		cdCount++;		
		// Recurses straight into the next cd when its id is cached. With every cd cached, the call
		// depth equals the number of cds.
		if(cdCount < cds.size()) {
			loadAlbumArt();
		}
		// The cached path finishes here, by count of cds handled. The scanned path finishes in
		// getAlbumArt, by count of arts added.
		if (cdCount == cdRack.size()) {			
			runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                make_list();
	            }    	                
	        });
			
		}
	}  
	
	/**
	 * read the album id of a scanned song, cache it in the preferences
	 * and add the matching album art (or null) to the album art list
	 * @param path of the song 
	 * @param uri media store uri of the scanned song
	 */
	private void getAlbumArt(String path, Uri uri) {
		scannedCdCount++;
		
		String[] mCursorCols = new String[] {
				"_id",
				"artist",
				"title",
				"album",
				"album_id"
		}; 
		
		// The uri is null when the scan failed.
		Cursor cur = uri == null ? null : getContentResolver().query(uri, mCursorCols, null, null, null);
		// Stays -1 when there is no cursor or it has no row. If several rows come back, the last
		// row's album_id wins.
		int albumid = -1;
		if (cur != null && cur.moveToFirst()) {
			int albumColumn = cur.getColumnIndex(
					"album_id");
			do {
				albumid = Integer.parseInt(cur.getString(
						albumColumn));
			} while (cur.moveToNext());
		}
		if (cur != null) cur.close();
		
		//sharedpreference has only one instance, just a map name as "songinfo"
		SharedPreferences sp = getSharedPreferences("songinfo", Activity.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();  //editor to the instance
		// Cached so later launches can skip the media scan for this cd.
		ed.putLong(path, albumid);
		ed.commit();
		
		Bitmap bm = null;
		
		try {
			//uri for album arts
			
				Uri uri2 = ContentUris.withAppendedId(sArtworkUri, albumid);
				ParcelFileDescriptor pfd = getContentResolver()
						.openFileDescriptor(uri2, "r");
			
				if (pfd != null) {
					FileDescriptor fd = pfd.getFileDescriptor();
					bm = BitmapFactory.decodeFileDescriptor(fd);
					pfd.close();
				}
		} catch (IllegalStateException ex) {

		} catch (IOException ex) {
		}
		albumArts.add(bm);

		// All cds have an entry, null where no art was found, so the list rows can be built by
		// index.
		if (albumArts.size() == cdRack.size()) { //all album arts are added to arraylist
			runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
	                make_list();
	            }
		    });
			
		}
	} //end of getAlbumArt()
	

	/**
	 * This method works only after scanning all the files using scanFile() and getting all album art using getAlbumArt()
	 * Make folder name by spliting the path and make list using MusicAdapter
	 */
	public void make_list(){
		// Rows are built by index i across cdRack, albumArts and cds. The folder name is the last
		// path segment, for example "/mnt/sdcard/Music/Rock" gives "Rock".
		musics4Adapter = new ArrayList<Music>();
		for(int i=0;i<cdRack.size();i++) {
			String [] tmp = cdRack.get(i).split("/");
			musics4Adapter.add(new Music(tmp[tmp.length-1], albumArts.get(i), cds.get(i).size()));
		}
		MusicAdapter m = new MusicAdapter(this, R.layout.row, musics4Adapter);
		
	    setListAdapter(m);
	    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
	    if (display.getRotation() == Surface.ROTATION_0) {
		    View nowplaying = this.findViewById(R.id.nowplaying);
		    nowplaying.setVisibility(LinearLayout.VISIBLE);
	    }
	}
	
	/**
	 * if tracks is set by user's onListItemClick(), play the current track
	 * then autoplay the next tracks of the clicked cd
	 * with repeat on, start again from the first track after the last one
	 */
	public void playMusic(){
		// Plays tracks.get(trackNo) and then advances trackNo. The completion listener calls this
		// again for the next track.
		mediaPlayer.reset();
		Random generator = new Random();
		try {
			// Repeat wraps to the first track only once every track has been counted. Without
			// repeat, the listener stops calling before trackNo reaches tracks.size().
			if (trackNo == tracks.size() && isRepeat) {
				trackNo = 0;
			}
			String s = tracks.get(trackNo);		
			String [] tmp = s.split("/");
			songTitle4Notification = tmp[tmp.length-1];
			// Shuffle replaces the sequential pick with a random index in [0, size). trackNo still
			// advances by one, so a 5-track cd plays 5 random picks, possibly with repeats, then
			// stops unless repeat is on.
			if (isShuffle) {
				int number = generator.nextInt(tracks.size());
				Log.i("random", "number: "+number);
				if(number > -1) {
					s = tracks.get(number);						
					tmp = s.split("/");
					songTitle4Notification = tmp[tmp.length-1];
				}				
			}
			mediaPlayer.setDataSource(s);
			// Advanced before prepare, so a track that fails to prepare is still counted as
			// played.
			trackNo++;
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IllegalArgumentException e) {						
		} catch (IllegalStateException e) {						
		} catch (IOException e) {						
		} 
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		// The title and shuffle/repeat views are updated only in the natural rotation.
		if (display.getRotation() == Surface.ROTATION_0) {
			TextView tv = (TextView) this
					.findViewById(R.id.title);
			tv.setText(songTitle4Notification);
			tv.setSelected(true);			
					
			ImageView isshuffle = (ImageView) this.findViewById(R.id.isshuffle);
			isshuffle.setVisibility(View.VISIBLE);
			ImageView isrepeat = (ImageView) this.findViewById(R.id.isrepeat);
			isrepeat.setVisibility(View.VISIBLE);
			
			if (isShuffle) {
				isshuffle.setImageResource(R.drawable.ic_mp_shuffle_on_btn);
			} else {
				isshuffle.setImageResource(R.drawable.ic_mp_shuffle_off_btn);
			}
			if (isRepeat) {
				isrepeat.setImageResource(R.drawable.ic_mp_repeat_all_btn);
			} else {
				isrepeat.setImageResource(R.drawable.ic_mp_repeat_off_btn);
			}
			
			ImageView iv = (ImageView) this.findViewById(R.id.icon);
			iv.setVisibility(View.VISIBLE);
		}
		
		// The notification is posted only when playback really started. Id 1 is the same id the
		// completion listener and pause cancel.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			notification = new Notification(R.drawable.stat_notify_musicplayer, 
					songTitle4Notification, System.currentTimeMillis());
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			Intent notificationIntent = new Intent(this, MusicBrowserActivity.class);

		    PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
		        notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);
		    
			notification.setLatestEventInfo(this, "HIIG Folder Player", songTitle4Notification, contentIntent);
			mNotificationManager.notify(1, notification);
		}
	} // end of playMusic
	
	
	@Override
	public void onPause(){
		adView.destroy();
		MusicUtils.unbindFromService(mToken);
		mToken = null;
		mService = null;
		super.onPause();
	}
		
	public ServiceConnection osc = new ServiceConnection() {  
        @Override
        public void onServiceConnected(ComponentName classname, IBinder obj) {  
            mService = IMediaPlaybackService.Stub.asInterface(obj);
        }

		@Override
		public void onServiceDisconnected(ComponentName classname) {  
            mService = null;  
        } 
    }; // end of ServiceConnection

	/**
	 * MusicAdapter class manages list view by using two ImageViews (album_art, play)
	 * Each row has album art and folder name for better design using row.xml
	 */
	private class MusicAdapter extends ArrayAdapter<Music> {
		   
        private ArrayList<Music> items;               
                
        public MusicAdapter(Context context, int textViewResourceId, ArrayList<Music> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) { 
                View v = convertView;
                Log.i("status","get view");
                
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.row, null);                            
                }
                
                Music m = items.get(position);
                if (m != null) {
                        ImageView imageview = (ImageView) v.findViewById(R.id.row_album_art);
                        TextView tt = (TextView) v.findViewById(R.id.folderName);
                        TextView count = (TextView) v.findViewById(R.id.songCount);
                        
                        //play indicator, animated on the row of the clicked cd
                        ImageView iv = (ImageView) v.findViewById(R.id.play);  
                        
                        Animation anim = AnimationUtils.loadAnimation(FolderPlayer.this, R.anim.myanimation);
               		 	iv.setAnimation(anim);
                        
                        if (tt != null) {
                                      tt.setText(m.getFolderName());                           
                        }
                        if(imageview != null)
                        	imageview.setImageBitmap(m.getAlbumArt());
                        
                        if(count != null) {
                        	count.setText(m.getCount() + " " + getString(R.string.song));
                        }
                        
                        // Only the row of the clicked cd shows the animated play icon.
                        if(clickedPosition == position) {
                        	tt.setSelected(true);
                        	iv.startAnimation(anim);                           	
                        	iv.setVisibility(View.VISIBLE);
                        } else {
                        	tt.setSelected(false);
                        	iv.clearAnimation();                           	
                        	iv.setVisibility(View.GONE);
                        }
                        // Pause stops the animation and title marquee but leaves the icon visible.
                        if (isOnPause) {
                        	tt.setSelected(false);
                        	iv.clearAnimation();
                        }
                }
                return v;
        }
	}// end of MusicAdapter
	
	private class Music {
	        private String folderName;
	        private Bitmap albumArt;
	        private int count;
	        
	        public Music(String _folderName, Bitmap _albumArt, int _count) {
	                folderName = _folderName;
	                albumArt = _albumArt;
	                count = _count;
	        }
	        
	        public String getFolderName() {
	                return folderName;
	        }
	        public Bitmap getAlbumArt() {
	                return albumArt;
	        }
	        public int getCount() {
	        	return count;
	        }
	} // End of Music class
	
	
}
