// Stand-in, under Robolectric, for Android's media scanner (MediaScannerConnection.scanFile).
// Robolectric's own shadow only records the paths; this one also enters each path into the media
// store stand-in (MediaStoreProvider) and calls the listener back later, on the main looper, with
// the file's content uri, as the phone's scanner does. Like it, it skips a file in a folder that
// holds a .nomedia file: nothing is entered and the uri is null. Named in robolectric.properties.
package host;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@Implements(MediaScannerConnection.class)
public class MediaScannerShadow extends ShadowMediaScannerConnection {
	@Implementation
	protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
			OnScanCompletedListener callback) {
		ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, null);
		for (String path : paths) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, path);
			Uri uri = new File(new File(path).getParentFile(), ".nomedia").exists() ? null
					: context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			if (callback != null) {
				new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, uri));
			}
		}
	}
}
