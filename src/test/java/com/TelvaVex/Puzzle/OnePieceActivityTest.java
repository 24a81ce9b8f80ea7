/*
 * Drives the launcher menu, OnePieceActivity, through Robolectric. Each test builds the menu with
 * setup(), clicks its buttons or sends keys, and checks the intents it starts, the dialogs it
 * shows, the SharedPreferences it writes and the sounds it plays. Preferences are seeded through
 * save before start, because the menu reads them when it is created. One test feeds an activity
 * result to reach PuzzleGame.
 */
package com.TelvaVex.Puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.TextView;

import com.TelvaVex.model.PuzzleGame;
import com.TelvaVex.view.PuzzleMainView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class OnePieceActivityTest {

	/**
	 * Each setting lives in a preferences file named like its own key, the layout
	 * PuzzleGame.putInt writes. Only Boolean and Integer values are handled; any other type fails
	 * the cast.
	 */
	private static void save(String name, Object value) {
		Context context = RuntimeEnvironment.getApplication();
		if (value instanceof Boolean) {
			context.getSharedPreferences(name, 0).edit().putBoolean(name, (Boolean) value).commit();
		} else {
			context.getSharedPreferences(name, 0).edit().putInt(name, (Integer) value).commit();
		}
	}

	private static OnePieceActivity start() {
		// setup() runs create, start and resume, so the menu has read its preferences and built
		// its views before the test touches it.
		return Robolectric.buildActivity(OnePieceActivity.class).setup().get();
	}

	private static ShadowSoundPool sounds(OnePieceActivity activity) throws Exception {
		// soundPool is private, so it is read by reflection to reach Robolectric's shadow, which
		// records the resources played and can fire the load callback.
		Field field = OnePieceActivity.class.getDeclaredField("soundPool");
		field.setAccessible(true);
		return shadowOf((SoundPool) field.get(activity));
	}

	private static int background(OnePieceActivity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static void pressBack(OnePieceActivity activity) {
		// A full back press is a down event followed by an up event, as the system delivers it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void menuShowsVersionCoinsAndPlaysMusic() throws Exception {
		OnePieceActivity activity = start();
		assertEquals("V1.0", ((TextView) activity.findViewById(R.id.tv_versionName)).getText());
		// Nothing is saved yet, so the coin count shows zero, and the shown text keeps a trailing
		// space.
		assertEquals("0 ", ((TextView) activity.findViewById(R.id.tv_myCode)).getText().toString());
		// The track can only play once SoundPool reports it loaded.
		assertFalse(sounds(activity).wasResourcePlayed(R.raw.menu_bg));
		sounds(activity).notifyResourceLoaded(R.raw.menu_bg, true);
		assertTrue(sounds(activity).wasResourcePlayed(R.raw.menu_bg));
		assertEquals("fonts/hydytj.ttf", shadowOf(((TextView) activity.findViewById(R.id.tv_myCode))
				.getTypeface()).getFontDescription().getFamilyName());

		// "code" is the name PuzzleGame.win adds coins to, so a fresh menu started after saving 30
		// shows that total.
		save("code", 30);
		activity = start();
		assertEquals("30 ", ((TextView) activity.findViewById(R.id.tv_myCode)).getText().toString());
	}

	@Test
	public void savedOffSettingsShowOffPicturesAndNoMusic() throws Exception {
		save("music", false);
		save("sound", false);
		OnePieceActivity activity = start();
		sounds(activity).notifyResourceLoaded(R.raw.menu_bg, true);
		assertFalse(sounds(activity).wasResourcePlayed(R.raw.menu_bg));
		assertEquals(R.drawable.btn_change_music_off, background(activity, R.id.btMusic));
		assertEquals(R.drawable.btn_change_sound_off, background(activity, R.id.btSound));
	}

	@Test
	public void musicButtonFlipsSettingPictureAndSound() throws Exception {
		OnePieceActivity activity = start();
		activity.findViewById(R.id.btMusic).performClick();
		assertFalse(activity.getSharedPreferences("music", 0).getBoolean("music", true));
		assertEquals(R.drawable.btn_change_music_off, background(activity, R.id.btMusic));

		// clearPlayed drops earlier records, so the final assertion sees only the play started by
		// turning music back on.
		sounds(activity).clearPlayed();
		activity.findViewById(R.id.btMusic).performClick();
		assertTrue(activity.getSharedPreferences("music", 0).getBoolean("music", false));
		assertEquals(R.drawable.btn_change_music, background(activity, R.id.btMusic));
		assertTrue(sounds(activity).wasResourcePlayed(R.raw.menu_bg));
	}

	@Test
	public void soundButtonFlipsSettingAndPicture() {
		OnePieceActivity activity = start();
		activity.findViewById(R.id.btSound).performClick();
		assertFalse(activity.getSharedPreferences("sound", 0).getBoolean("sound", true));
		assertEquals(R.drawable.btn_change_sound_off, background(activity, R.id.btSound));
		activity.findViewById(R.id.btSound).performClick();
		assertTrue(activity.getSharedPreferences("sound", 0).getBoolean("sound", false));
		assertEquals(R.drawable.btn_change_sound, background(activity, R.id.btSound));
	}

	@Test
	public void modeButtonsOpenTheGridAndEndlessWaitsForTheKey() {
		OnePieceActivity activity = start();
		int[] buttons = { R.id.btOne, R.id.btThree, R.id.btFour };
		String[] modes = { "first", "third", "fourth" };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			// getNextStartedActivity removes the intent it returns, so each pass of the loop sees
			// only the intent from its own click.
			Intent it = shadowOf(activity).getNextStartedActivity();
			assertEquals(PuzzleMainView.class.getName(), it.getComponent().getClassName());
			assertEquals(modes[i], it.getStringExtra("num"));
		}

		// With the "key" preference unset, the endless button starts nothing and shows a hint
		// instead. PuzzleGame.win stores key as 1 once a practice key reaches 10; save imitates
		// that here.
		activity.findViewById(R.id.btTwo).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("只有通过了练习模式，才能解开无尽模式哦", latestMessage());

		save("key", 1);
		activity = start();
		activity.findViewById(R.id.btTwo).performClick();
		assertEquals("second", shadowOf(activity).getNextStartedActivity().getStringExtra("num"));
	}

	@Test
	public void exitAndBackAskFirst() {
		OnePieceActivity activity = start();
		activity.findViewById(R.id.btExit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.btExit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work posted by the dialog click before the finishing
		// state is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());

		activity = start();
		// The first back press only opens the confirmation, and its negative button keeps the menu
		// open. The second press, confirmed with the positive button, finishes it.
		pressBack(activity);
		assertFalse(activity.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(activity.isFinishing());
		pressBack(activity);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void coinsButtonShowsTheHint() {
		OnePieceActivity activity = start();
		activity.findViewById(R.id.btCode).performClick();
		assertEquals("获取更多免费金币请到官网下载积分版本！", latestMessage());
	}

	@Test
	public void helpOpensTheWebPage() {
		OnePieceActivity activity = start();
		activity.findViewById(R.id.btHelp).performClick();
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, it.getAction());
		assertEquals("http://www.puzzlestudio.example/pintubattle", it.getDataString());
	}

	@Test
	public void shareOffersTheTextThroughAChooser() {
		OnePieceActivity activity = start();
		activity.findViewById(R.id.btShare).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual send intent in EXTRA_INTENT, and that intent's text
		// begins with the game title.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("智力拼图大作战"));
	}

	@Test
	public void pickedPictureOpensTheOwnPictureGame() {
		OnePieceActivity activity = start();
		// The media provider answers the picture's file path in its DATA column.
		ContentValues values = new ContentValues();
		// The relative path puts the stored file under DCIM. The check below therefore looks for
		// /DCIM/ and allows anything between "7" and ".jpg".
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "7.jpg");
		values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/");
		Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		// Request code 1 with RESULT_OK and the inserted row's URI plays the role of the picture
		// chooser's answer. The menu then starts PuzzleGame in the own-picture mode at position 1.
		shadowOf(activity).callOnActivityResult(1, OnePieceActivity.RESULT_OK, new Intent().setData(picked));
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals(PuzzleGame.class.getName(), it.getComponent().getClassName());
		assertTrue(it.getStringExtra("picturePath").matches(".*/DCIM/7.*\\.jpg"));
		assertEquals("fourth", it.getStringExtra("num"));
		assertEquals(1, it.getIntExtra("position", 0));
	}
}
