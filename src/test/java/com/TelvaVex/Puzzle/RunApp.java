package com.TelvaVex.Puzzle;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric, which stands in for Android here: opens the launcher through
 * its whole lifecycle, as the launcher icon does, and prints what the menu shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() {
		ActivityController<OnePieceActivity> controller = Robolectric
				.buildActivity(OnePieceActivity.class).setup();
		OnePieceActivity activity = controller.get();
		System.out.println("版本: " + text(activity, R.id.tv_versionName));
		System.out.println("金币: " + text(activity, R.id.tv_myCode));
		int[] buttons = { R.id.btMusic, R.id.btSound, R.id.btOne, R.id.btTwo, R.id.btThree,
				R.id.btFour, R.id.btCode, R.id.btHelp, R.id.btShare, R.id.btExit };
		for (int id : buttons) {
			System.out.println("按钮: " + text(activity, id));
		}
		System.out.println("音乐: " + (activity.music ? "开" : "关"));
		System.out.println("音效: " + (activity.sound ? "开" : "关"));
		controller.pause().stop().destroy();
	}

	private static String text(OnePieceActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString().trim();
	}
}
