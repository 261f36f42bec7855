package hiig.com.android.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * The app's playback service. Clients bind to it through MusicUtils and control its player
 * through IMediaPlaybackService.
 */
public class MediaPlaybackService extends Service {
	private MediaPlayer mPlayer;

	private final IMediaPlaybackService.Stub mBinder = new IMediaPlaybackService.Stub() {
		@Override
		public boolean isPlaying() {
			return mPlayer.isPlaying();
		}

		@Override
		public void pause() {
			if (mPlayer.isPlaying()) {
				mPlayer.pause();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mPlayer = new MediaPlayer();
	}

	@Override
	public void onDestroy() {
		mPlayer.release();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
