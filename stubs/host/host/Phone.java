// The phone's part, under Robolectric, for a try of the app (see README): external storage is the
// folder named by -Dmusic=DIR, and mounted; its mp3 files play (ShadowMediaPlayer media info);
// the launcher starts the app, and what the folder screen shows is printed. The tests start the
// app the same way.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import hiig.com.android.music.FolderPlayer;
import hiig.com.android.music.MusicBrowserActivity;
import hiig.com.android.music.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Phone {
	/** How long each mp3 plays, in milliseconds. */
	public static final int TRACK_MS = 60000;

	/** Mounts the folder as external storage, with a media store, and lets its mp3 files play. */
	public static void insertCard(File dir) throws IOException {
		ShadowEnvironment.setExternalStorageDirectory(dir.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		try (Stream<Path> paths = Files.walk(dir.toPath())) {
			paths.filter(p -> p.toString().endsWith("mp3")).forEach(p -> ShadowMediaPlayer.addMediaInfo(
					DataSource.toDataSource(p.toString()), new ShadowMediaPlayer.MediaInfo(TRACK_MS, 0)));
		}
	}

	/** Starts the launcher activity, then the screen that it opens, and lets the main looper run. */
	public static ActivityController<FolderPlayer> launch(Intent intent) {
		MusicBrowserActivity launcher = Robolectric.buildActivity(MusicBrowserActivity.class, intent)
				.setup().get();
		ActivityController<FolderPlayer> screen = Robolectric.buildActivity(FolderPlayer.class,
				shadowOf(launcher).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	public static ActivityController<FolderPlayer> launch() {
		return launch(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
	}

	/** The list's rows as shown: folder name, count text and whether it shows art, sorted. */
	public static List<String> rows(FolderPlayer screen) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = screen.getListAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, screen.getListView());
			Drawable art = ((ImageView) row.findViewById(R.id.row_album_art)).getDrawable();
			rows.add(((TextView) row.findViewById(R.id.folderName)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.songCount)).getText() + " | "
					+ (art instanceof BitmapDrawable && ((BitmapDrawable) art).getBitmap() != null
							? "art" : "no art"));
		}
		Collections.sort(rows);
		return rows;
	}

	@Test
	public void start() throws IOException {
		String music = System.getProperty("music");
		if (music == null) {
			throw new IllegalArgumentException("name the music folder: -Dmusic=DIR");
		}
		insertCard(new File(music).getAbsoluteFile());
		FolderPlayer screen = launch().get();
		for (String row : rows(screen)) {
			System.out.println(row);
		}
		System.out.println("now-playing bar "
				+ (screen.findViewById(R.id.nowplaying).getVisibility() == View.VISIBLE
						? "shown" : "hidden"));
	}
}
