/*
 * Opens the level grid, PuzzleMainView, for each mode under Robolectric and checks the map behind
 * each cell and the intents a tap sends. Unlock state comes from the keyTwo and keyFour
 * preferences and earned coins come from Utils slots, the same names PuzzleGame.win writes.
 * Seeding them before open therefore decides which cells are open and which coin picture each cell
 * shows.
 */
package com.TelvaVex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.TelvaVex.Puzzle.R;
import com.TelvaVex.model.PuzzleGame;

import DalroVan.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PuzzleMainViewTest {

	private static void save(String name, int value) {
		// Each number lives in a preferences file named like its key, matching PuzzleGame.putInt.
		RuntimeEnvironment.getApplication().getSharedPreferences(name, 0).edit().putInt(name, value).commit();
	}

	private static PuzzleMainView open(String num) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PuzzleMainView.class).putExtra("num", num);
		return Robolectric.buildActivity(PuzzleMainView.class, it).setup().get();
	}

	private static GridView grid(Activity activity) {
		return (GridView) activity.findViewById(R.id.gvPics);
	}

	private static Object item(Activity activity, int position, String key) {
		// Each adapter item is a map, and the tests read its "img" and "awardCoin" entries.
		return ((Map<?, ?>) grid(activity).getAdapter().getItem(position)).get(key);
	}

	private static Intent tap(Activity activity, int position) {
		grid(activity).performItemClick(null, position, position);
		// null means the tap started nothing, as for a locked cell or an empty own-picture slot.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void modeGridsShowOpenAndLockedLevels() throws Exception {
		// Two levels open in each mode: "second" counts keyTwo from 10, "third" counts keyFour.
		save("keyFour", 1);
		String[] modes = { "first", "second", "third" };
		int[] keys = { 1, 11, 0 };
		String[] titles = { "练习模式", "无尽模式", "最短时间过关吧" };
		int[] open = { R.drawable.aa1, R.drawable.ab1, R.drawable.ac1 };
		int[] coins = { R.drawable.coin_1, R.drawable.coin_2, R.drawable.coin_3 };
		int[] locks = { R.drawable.no, R.drawable.no3, R.drawable.no };
		for (int m = 0; m < modes.length; m++) {
			// keyTwo 0 for "third" shows that the timed mode's locks follow keyFour instead.
			save("keyTwo", keys[m]);
			// Mode m's cell 1 uses slot m*10 + 11, the position + 10, 20 or 30 slots PuzzleGame
			// writes, and gets the code 10, 20 or 30. Cell 1 then shows coin_1, coin_2 or coin_3,
			// while cell 0, with nothing saved, shows coin_0.
			Utils.PutPicturePath(m * 10 + 11, (m + 1) * 10 + "", RuntimeEnvironment.getApplication());
			Activity activity = open(modes[m]);
			assertEquals(titles[m], ((TextView) activity.findViewById(R.id.tvTitle)).getText());
			assertEquals(10, grid(activity).getAdapter().getCount());
			assertEquals(R.drawable.coin_0, item(activity, 0, "awardCoin"));
			assertEquals(open[m], item(activity, 1, "img"));
			assertEquals(coins[m], item(activity, 1, "awardCoin"));
			assertEquals(locks[m], item(activity, 2, "img"));
		}

		// The menu music can only play once SoundPool reports it loaded.
		Field field = PuzzleMainView.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		ShadowSoundPool sounds = shadowOf((SoundPool) field.get(open("first")));
		assertFalse(sounds.wasResourcePlayed(R.raw.menu_bg));
		sounds.notifyResourceLoaded(R.raw.menu_bg, true);
		assertTrue(sounds.wasResourcePlayed(R.raw.menu_bg));
	}

	@Test
	public void openLevelStartsTheGameWithItsKey() {
		save("keyTwo", 12);
		save("keyFour", 1);
		Activity activity = open("first");
		Intent it = tap(activity, 2);
		assertEquals(PuzzleGame.class.getName(), it.getComponent().getClassName());
		assertEquals(R.drawable.aa2, it.getIntExtra("pic", 0));
		assertEquals(R.drawable.aa2, it.getIntExtra("picTitle", 0));
		assertEquals(2, it.getIntExtra("position", -1));
		assertEquals("first", it.getStringExtra("num"));
		// Cell 2 is open in practice mode but gets key 100, so solving it makes PuzzleGame.win
		// change no key.
		assertEquals(100, it.getIntExtra("key", 0));

		activity = open("second");
		// In endless mode, keyTwo 12 gives cell 2 key 12, so a win there stores keyTwo 13. The
		// older cell 1 gets 100, and the locked cell 3 starts nothing.
		assertEquals(12, tap(activity, 2).getIntExtra("key", 0));
		assertEquals(100, tap(activity, 1).getIntExtra("key", 0));
		assertNull(tap(activity, 3));

		activity = open("third");
		// Timed mode passes keyFour as keyPass only to cell 1; cell 0 gets 100.
		assertEquals(1, tap(activity, 1).getIntExtra("keyPass", 0));
		assertEquals(100, tap(activity, 0).getIntExtra("keyPass", 0));
		assertNull(tap(activity, 2));
	}

	@Test
	public void ownPictureSlotsStartTheGameOrFetchAPicture() throws Exception {
		File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mine.png");
		FileOutputStream out = new FileOutputStream(saved);
		Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
		out.close();
		Utils.PutPicturePath(403, saved.getPath(), RuntimeEnvironment.getApplication());

		PuzzleMainView activity = open("fourth");
		assertEquals(16, grid(activity).getAdapter().getCount());
		// Slot 403 holds the 12-pixel file, so cell 3 shows it at that width, while the unsaved
		// cell 4 gets a 96-pixel-wide bitmap.
		assertEquals(12, ((Bitmap) item(activity, 3, "img")).getWidth());
		assertEquals(96, ((Bitmap) item(activity, 4, "img")).getWidth());
		Intent it = tap(activity, 3);
		assertEquals(saved.getPath(), it.getStringExtra("picturePath"));
		assertEquals(3, it.getIntExtra("position", -1));

		// An empty slot asks camera or album; the album's picture is cropped, then saved and played.
		assertNull(tap(activity, 5));
		// The negative button chooses the album, which starts ACTION_PICK.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/5");
		// receiveResult delivers the picked URI as the answer to the pick intent, and the grid
		// hands that same URI to the crop intent.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picked, crop.getData());
		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, cropped);
		it = shadowOf(activity).getNextStartedActivity();
		File file = new File(it.getStringExtra("picturePath"));
		// The file is named from the slot, 5 + 400 = 405, and is the same file the crop was told
		// to write through EXTRA_OUTPUT.
		assertEquals("405.jpg", file.getName());
		assertTrue(file.length() > 0);
		assertEquals(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), Uri.fromFile(file));
		assertEquals(5, it.getIntExtra("position", -1));
		assertEquals("fourth", it.getStringExtra("num"));
	}
}
