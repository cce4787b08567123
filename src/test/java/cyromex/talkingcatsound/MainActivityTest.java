/*
 * Drives MainActivity under Robolectric through clicks and touches on its real views, and checks
 * what each control leaves behind: the picture shown, sounds started or stopped, the wallpaper, a
 * shared file and a ringtone setting. launch() runs before every test; it installs media player
 * hooks that collect each new player's shadow into players, so lastPlayer() always reads the
 * newest player. Thumbnails are reached by position in the scrolling row, so the tests depend on
 * the view nesting that row() walks and on the order kept in THUMBNAILS.
 */
package cyromex.talkingcatsound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.WallpaperManager;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Expected thumbnail drawables in row order, index 0 to 19; hising appears at both 9 and 14,
	 * so those two thumbnails must show the same image.
	 */
	private static final int[] THUMBNAILS = { R.drawable.aging, R.drawable.adob, R.drawable.angry,
			R.drawable.askig, R.drawable.cat, R.drawable.bread, R.drawable.eating, R.drawable.cat1,
			R.drawable.happy, R.drawable.hising, R.drawable.cat2, R.drawable.young, R.drawable.yeling,
			R.drawable.american, R.drawable.hising, R.drawable.remind, R.drawable.pleading,
			R.drawable.kitten2, R.drawable.mad, R.drawable.kitten };

	/**
	 * Filled oldest first by the create listener set in launch(); JUnit makes a new instance for
	 * each test, so every test starts with an empty list.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void launch() {
		// Every source reports a 500 ms duration with no preparation delay, which is why one test
		// idles 600 ms to get past the end of playback.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Starts the app as a device's launcher would: through the manifest's MAIN/LAUNCHER entry.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("cyromex.talkingcatsound");
		// Fails at once if the launcher entry names another activity; if the package had no
		// launcher entry, launch would be null and this line would throw NullPointerException.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// setup() takes the activity through create, start and resume and makes it visible, so
		// views are laid out; the height check on thumbnails relies on that.
		controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		activity = controller.get();
	}

	private void assertShows(int resource, Drawable drawable) {
		// Each getDrawable call returns a new object, so two drawables are compared by constant
		// state, which drawables loaded from the same resource share.
		assertEquals(activity.getDrawable(resource).getConstantState(), drawable.getConstantState());
	}

	private ViewGroup row() {
		// Takes linearlayout's first child, named scroll here, and then that view's first child,
		// which is the row of thumbnails.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.linearlayout))
				.getChildAt(0);
		return (ViewGroup) scroll.getChildAt(0);
	}

	private void pick(int item) {
		row().getChildAt(item).performClick();
	}

	private void touch(View view, int action) {
		// A touch at (0, 0) with zero down and event times and no meta state; only the action
		// varies between calls.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	private void touchPicture() {
		touch(activity.findViewById(R.id.imageView1), MotionEvent.ACTION_DOWN);
	}

	private ShadowMediaPlayer lastPlayer() {
		// Throws IndexOutOfBoundsException while no player exists yet, so tests call it only after
		// a touch has created one.
		return players.get(players.size() - 1);
	}

	@Test
	public void startsFullScreenWithPictureAndTwentyThumbnails() {
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertNotEquals(0, activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertShows(R.drawable.aging1, activity.findViewById(R.id.imageView1).getBackground());
		assertEquals(20, row().getChildCount());
		for (int i = 0; i < 20; i++) {
			assertShows(THUMBNAILS[i], row().getChildAt(i).getBackground());
			// A height above zero shows the thumbnail was laid out, not only inflated.
			assertTrue(row().getChildAt(i).getHeight() > 0);
		}
	}

	@Test
	public void pickingThumbnailShowsItsPictureAndStopsSound() {
		// The touch creates a playing player first, so the pick that follows has something to
		// release.
		touchPicture();
		pick(5);
		assertShows(R.drawable.breed1, activity.findViewById(R.id.imageView1).getBackground());
		assertEquals(State.END, lastPlayer().getState());
	}

	@Test
	public void touchingPicturePlaysSelectedSoundAndRestarts() {
		// Item 3 is the askig thumbnail; its sound is checked below as R.raw.asking.
		pick(3);
		touchPicture();
		ShadowMediaPlayer first = lastPlayer();
		assertEquals(R.raw.asking, first.getSourceResId());
		assertEquals(State.STARTED, first.getState());
		// A second touch must release the first player and start a new one, not replay the old
		// one.
		touchPicture();
		assertEquals(State.END, first.getState());
		assertEquals(State.STARTED, lastPlayer().getState());
		// 600 ms is past the 500 ms duration set in launch(), so playback completes and the
		// finished player is expected to be released.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(State.END, lastPlayer().getState());
	}

	@Test
	public void soundButtonMutesAndUnmutes() {
		ImageButton vol = activity.findViewById(R.id.imgbtnvol);
		touchPicture();
		vol.performClick();
		assertShows(R.drawable.mute, vol.getDrawable());
		assertEquals(State.END, lastPlayer().getState());
		touchPicture();
		// While muted, a touch creates no player, so the list still holds only the one from the
		// first touch.
		assertEquals(1, players.size());
		vol.performClick();
		assertShows(R.drawable.vol, vol.getDrawable());
		touchPicture();
		assertEquals(State.STARTED, lastPlayer().getState());
	}

	@Test
	public void aboutShowsDialogClosedByOk() {
		activity.findViewById(R.id.btnabout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Cat Sound", shadowOf(dialog).getTitle());
		assertShows(R.drawable.about_us, shadowOf(dialog).getView().getBackground());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs pending main-looper tasks so that any work the click posted has happened before the
		// dialog is checked.
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void buttonsAndThumbnailsDimWhilePressed() {
		// Item 7 of the row stands in for all thumbnails; each view is pressed and then cancelled
		// rather than released, so no click fires while alpha is read.
		for (View view : new View[] { activity.findViewById(R.id.btnwall),
				activity.findViewById(R.id.btnring), activity.findViewById(R.id.btnshare),
				activity.findViewById(R.id.btnabout), activity.findViewById(R.id.imgbtnvol),
				row().getChildAt(7) }) {
			touch(view, MotionEvent.ACTION_DOWN);
			assertEquals(0.6f, view.getAlpha(), 0.001f);
			touch(view, MotionEvent.ACTION_CANCEL);
			assertEquals(1f, view.getAlpha(), 0.001f);
		}
	}

	@Test
	public void leavingScreenStopsSound() {
		touchPicture();
		// Pausing alone, without stopping, must already release the playing sound.
		controller.pause();
		assertEquals(State.END, lastPlayer().getState());
	}

	@Test
	public void wallpaperIsSelectedFullSizePicture() {
		pick(5);
		activity.findViewById(R.id.btnwall).performClick();
		WallpaperManager wallpaper = WallpaperManager.getInstance(activity);
		// For item 5, breed1 is the full picture and bread the thumbnail, so the wallpaper must
		// come from the large picture.
		assertTrue(wallpaper.hasResourceWallpaper(R.drawable.breed1));
		assertFalse(wallpaper.hasResourceWallpaper(R.drawable.bread));
		assertEquals("Wallpaper Set Successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareWritesPictureAndStartsChooser() throws Exception {
		pick(5);
		activity.findViewById(R.id.btnshare).performClick();
		// The click is expected to have written this file before returning, inside the folder that
		// ShareProvider.folder() serves.
		File file = new File(Environment.getExternalStorageDirectory(), "Share Image/cat.png");
		assertEquals(320, BitmapFactory.decodeFile(file.getPath()).getWidth());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share Image", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpeg", share.getType());
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		// Reading through the content resolver checks that the URI in the share intent leads back
		// to the written picture.
		try (InputStream picture = activity.getContentResolver().openInputStream(stream)) {
			assertEquals(320, BitmapFactory.decodeStream(picture).getWidth());
		}
	}

	@Test
	public void ringtoneSavesSelectedSoundAndBecomesDefault() throws Exception {
		pick(3);
		// Without leave to modify system settings, the user is sent to grant it and nothing is set.
		AppOpsManager ops = activity.getSystemService(AppOpsManager.class);
		shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
				activity.getPackageName(), AppOpsManager.MODE_ERRORED);
		activity.findViewById(R.id.btnring).performClick();
		Intent grant = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, grant.getAction());
		assertEquals("package:cyromex.talkingcatsound", grant.getDataString());
		// No toast at all shows the refused click reported no success.
		assertNull(ShadowToast.getTextOfLatestToast());
		shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(),
				activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
		activity.findViewById(R.id.btnring).performClick();
		File file = new File(Environment.getExternalStorageDirectory(),
				"media/audio/ringtones/ourringtone.mp3");
		try (InputStream sound = activity.getResources().openRawResource(R.raw.asking)) {
			// Byte-for-byte equality shows item 3's raw sound was copied whole into the ringtones
			// file.
			assertArrayEquals(sound.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
		assertEquals("Ringtone Set Successfully", ShadowToast.getTextOfLatestToast());
		// Only the first insert is read, so the ringtone row must be the first insert the activity
		// made.
		InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
		assertTrue(insert.getContentValues().getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity,
				RingtoneManager.TYPE_RINGTONE);
		// The default ringtone must point at the inserted row: appending its id to the insert's
		// URI must give the same URI back.
		assertEquals(ContentUris.withAppendedId(insert.getUri(), ContentUris.parseId(ringtone)),
				ringtone);
	}
}
