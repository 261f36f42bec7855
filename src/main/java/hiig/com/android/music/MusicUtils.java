package hiig.com.android.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.view.View;

public class MusicUtils {

	/** One binding to MediaPlaybackService, handed back to unbindFromService. */
	public static class ServiceToken {
		private final Context mContext;
		private final ServiceConnection mConnection;

		ServiceToken(Context context, ServiceConnection connection) {
			mContext = context;
			mConnection = connection;
		}
	}

	public static ServiceToken bindToService(Context context, ServiceConnection callback) {
		if (context.bindService(new Intent(context, MediaPlaybackService.class), callback,
				Context.BIND_AUTO_CREATE)) {
			return new ServiceToken(context, callback);
		}
		return null;
	}

	/** Unbinds the token's binding; a null token, from a bind that failed, is left alone. */
	public static void unbindFromService(ServiceToken token) {
		if (token == null) {
			return;
		}
		token.mContext.unbindService(token.mConnection);
	}

	/** Marks the tab with the given id as the current one of the activity's button bar. */
	public static void updateButtonBar(Activity a, int highlight) {
		View tab = a.findViewById(highlight);
		if (tab != null) {
			tab.setSelected(true);
		}
	}
}
