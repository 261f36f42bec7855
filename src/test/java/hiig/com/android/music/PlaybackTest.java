/*
 * Robolectric tests of playback from the folder list: each test mounts Rock with two tracks and
 * Jazz with one, launches through Phone, then taps rows, clicks options menu items 0 (shuffle) and
 * 1 (repeat), and moves the main looper's clock ahead by Phone.TRACK_MS to end a track. Assertions
 * read the now-playing title and icons, notification id 1, each row's play indicator, the service
 * bindings and FolderPlayer.mediaPlayer directly. Within one test FolderPlayer's statics carry
 * over between launches; the Card rule resets them before the next test.
 */
package hiig.com.android.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import host.Phone;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	@Rule
	public Card card = new Card();

	private ActivityController<FolderPlayer> controller;
	private FolderPlayer screen;
	/** Rock's tracks in the order they play: the last path of the folder's list first. */
	private final List<String> rockTracks = new ArrayList<>();

	@Before
	public void launch() throws Exception {
		File rock = card.folder("Rock", "1.mp3", "2.mp3");
		card.folder("Jazz", "3.mp3");
		Phone.insertCard(card.getRoot());
		// Putting each file at index 0 reverses listFiles order: [1.mp3, 2.mp3] gives [2.mp3,
		// 1.mp3], the order the tests expect playback in.
		for (File track : rock.listFiles()) {
			rockTracks.add(0, track.getName());
		}
		controller = Phone.launch();
		screen = controller.get();
	}

	/**
	 * Matches the folderName text of the laid-out rows; tap uses the child index as the adapter
	 * position, which holds while every row is laid out from the top, as with these two rows.
	 */
	private int row(String folder) {
		ListView list = screen.getListView();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (folder.equals(((TextView) list.getChildAt(i).findViewById(R.id.folderName)).getText())) {
				return i;
			}
		}
		throw new AssertionError(folder + " not listed");
	}

	private void tap(String folder) {
		ListView list = screen.getListView();
		int position = row(folder);
		list.performItemClick(list.getChildAt(position), position, position);
		// Runs the work the click posted to the main looper before any assertion reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ImageView indicator(String folder) {
		return (ImageView) screen.getListView().getChildAt(row(folder)).findViewById(R.id.play);
	}

	private String title() {
		return ((TextView) screen.findViewById(R.id.title)).getText().toString();
	}

	private Notification notification() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	/**
	 * ShadowMediaPlayer was given TRACK_MS as each mp3's length, so moving the clock this far ends
	 * the current track.
	 */
	private void finishTrack() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Phone.TRACK_MS));
	}

	private int shownIcon(int id) {
		// Gives the resource id the shown drawable was made from, so icons compare against
		// R.drawable ids.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tappingRowPlaysItsTracksLastPathFirstUntilTheEnd() {
		tap("Rock");
		assertTrue(FolderPlayer.mediaPlayer.isPlaying());
		assertEquals(rockTracks.get(0), title());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.icon).getVisibility());
		assertEquals(R.drawable.ic_mp_shuffle_off_btn, shownIcon(R.id.isshuffle));
		assertEquals(R.drawable.ic_mp_repeat_off_btn, shownIcon(R.id.isrepeat));
		Notification notification = notification();
		assertEquals(rockTracks.get(0), notification.tickerText.toString());
		assertEquals(MusicBrowserActivity.class.getName(), shadowOf(notification.contentIntent)
				.getSavedIntent().getComponent().getClassName());
		assertEquals(View.VISIBLE, indicator("Rock").getVisibility());
		assertNotNull(indicator("Rock").getAnimation());
		assertEquals(View.GONE, indicator("Jazz").getVisibility());

		// The first track's end starts the second; the second's end, with repeat off, stops
		// playback and hides Rock's indicator.
		finishTrack();
		assertEquals(rockTracks.get(1), title());
		assertTrue(FolderPlayer.mediaPlayer.isPlaying());
		assertEquals(View.VISIBLE, indicator("Rock").getVisibility());
		finishTrack();
		assertFalse(FolderPlayer.mediaPlayer.isPlaying());
		assertEquals(View.GONE, indicator("Rock").getVisibility());
	}

	@Test
	public void tappingARowAfterTheServiceWentStillPlays() {
		// Drops the service connection by hand; a tap must still play, which shows playback here
		// does not go through the bound service.
		screen.osc.onServiceDisconnected(null);
		tap("Rock");
		assertTrue(FolderPlayer.mediaPlayer.isPlaying());
	}

	@Test
	public void tappingThePlayingRowPausesAndThenResumes() {
		tap("Rock");
		// A second tap on the playing row pauses: the notification is gone and the indicator stays
		// but loses its animation; a third tap resumes the same track.
		tap("Rock");
		assertFalse(FolderPlayer.mediaPlayer.isPlaying());
		assertNull(notification());
		assertEquals(View.VISIBLE, indicator("Rock").getVisibility());
		assertNull(indicator("Rock").getAnimation());
		tap("Rock");
		assertTrue(FolderPlayer.mediaPlayer.isPlaying());
		assertEquals(rockTracks.get(0), title());
	}

	@Test
	public void shuffleAndRepeatToggleOnlyOnceATrackHasPlayed() {
		// Before any track has played, both menu items leave the flags false.
		shadowOf(screen).clickMenuItem(0);
		shadowOf(screen).clickMenuItem(1);
		assertFalse(FolderPlayer.isShuffle || FolderPlayer.isRepeat);

		tap("Rock");
		shadowOf(screen).clickMenuItem(0);
		assertEquals(R.drawable.ic_mp_shuffle_on_btn, shownIcon(R.id.isshuffle));
		shadowOf(screen).clickMenuItem(0);
		assertEquals(R.drawable.ic_mp_shuffle_off_btn, shownIcon(R.id.isshuffle));
		shadowOf(screen).clickMenuItem(1);
		assertEquals(R.drawable.ic_mp_repeat_all_btn, shownIcon(R.id.isrepeat));

		// Shuffle was switched back off and repeat is on, so after both tracks end play starts
		// again at the first one.
		finishTrack();
		finishTrack();
		assertTrue(FolderPlayer.mediaPlayer.isPlaying());
		assertEquals(rockTracks.get(0), title());
	}

	@Test
	public void openingTheScreenFromTheNotificationShowsWhatPlays() {
		tap("Rock");
		shadowOf(screen).clickMenuItem(0);
		// Relaunches with the notification's own intent; the statics set by the tap and the
		// shuffle click are what the new screen must show.
		screen = Phone.launch(shadowOf(notification().contentIntent).getSavedIntent()).get();
		assertEquals(rockTracks.get(0), title());
		assertEquals(R.drawable.ic_mp_shuffle_on_btn, shownIcon(R.id.isshuffle));
		assertEquals(R.drawable.ic_mp_repeat_off_btn, shownIcon(R.id.isrepeat));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.icon).getVisibility());
	}

	@Test
	public void pausingTheScreenUnbindsTheServiceAndResumingBindsItAgain() {
		// One binding after launch; each pause must drop it and the resume must add one back, and
		// the second pause checks the new binding is dropped too.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		controller.pause();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
		controller.resume();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
		controller.pause();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
	}
}
