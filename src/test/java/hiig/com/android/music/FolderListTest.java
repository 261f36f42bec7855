/*
 * Robolectric tests of the folder list: each builds folders on a temporary card, mounts it with
 * Phone.insertCard, launches the folder screen and compares the sorted rows that Phone.rows reads
 * back. The Card rule resets FolderPlayer's statics first, so nothing has played when the screen
 * opens.
 */
package hiig.com.android.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import host.Phone;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FolderListTest {
	@Rule
	public Card card = new Card();

	@Test
	public void storageNotMountedShowsToastAndFinishes() {
		// Phone.insertCard is not called, so external storage is never marked mounted for this
		// launch.
		FolderPlayer screen = Phone.launch().get();
		assertEquals(screen.getString(R.string.turnoff_usbstorage), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void listsEachMp3FolderAndCachesAlbumIdsForTheNextLaunch() throws Exception {
		card.folder("Rock", "1.mp3", "2.mp3", "cover.png");
		card.folder("Jazz", "3.mp3", "notes.txt");
		Phone.insertCard(card.getRoot());
		FolderPlayer screen = Phone.launch().get();
		// Phone.rows sorts, so Jazz comes before Rock; notes.txt is not counted, and only Rock's
		// cover.png gives art, which MediaStoreProvider serves for its album.
		List<String> rows = Arrays.asList("Jazz | 1 songs | no art", "Rock | 2 songs | art");
		assertEquals(rows, Phone.rows(screen));
		assertEquals(2, screen.getListView().getChildCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.nowplaying).getVisibility());
		// Nothing has played yet.
		assertEquals(View.GONE, screen.findViewById(R.id.icon).getVisibility());

		SharedPreferences songinfo = screen.getSharedPreferences("songinfo", Activity.MODE_PRIVATE);
		assertEquals(2, songinfo.getAll().size());
		for (Object albumId : songinfo.getAll().values()) {
			assertTrue((Long) albumId > 0);
		}
		// Clears the recorded scan paths so that the second launch can be shown to scan nothing
		// and still list the same rows from the cached ids.
		ShadowMediaScannerConnection.reset();
		FolderPlayer again = Phone.launch().get();
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
		assertEquals(rows, Phone.rows(again));
	}

	@Test
	public void folderAroundASubfolderIsOneRowAndAFolderTheScannerSkipsIsStillListed() throws Exception {
		File rock = card.folder("Rock", "1.mp3", "2.mp3");
		card.folder("Rock/Live", "3.mp3", ".nomedia");
		// Adds songs until Rock lists mp3 files both before and after Live.
		for (String[] names = rock.list(); names[0].equals("Live") || names[names.length - 1].equals("Live");
				names = rock.list()) {
			new File(rock, names.length + ".mp3").createNewFile();
		}
		Phone.insertCard(card.getRoot());
		// Live is its own row although its .nomedia makes the scanner enter nothing for it, and
		// Rock counts every entry but the Live folder.
		assertEquals(Arrays.asList("Live | 1 songs | no art", "Rock | " + (rock.list().length - 1)
				+ " songs | no art"), Phone.rows(Phone.launch().get()));
	}

	@Test
	public void noMp3AnywhereBuildsNoList() throws Exception {
		card.folder("Docs", "notes.txt");
		Phone.insertCard(card.getRoot());
		FolderPlayer screen = Phone.launch().get();
		// No adapter is set, and the now-playing bar stays hidden.
		assertNull(screen.getListAdapter());
		assertEquals(View.GONE, screen.findViewById(R.id.nowplaying).getVisibility());
	}
}
