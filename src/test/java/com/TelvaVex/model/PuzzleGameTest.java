/*
 * Plays PuzzleGame under Robolectric. Each game is built with the intent extras the level grid
 * sends; the tests then overwrite its package-visible board, steps and seconds fields and tap
 * cells through the GridView's item click. solve sets up a one-move finish, so a single tap runs
 * win. The tests then read the coin codes, the coin total and the level keys back from
 * SharedPreferences.
 */
package com.TelvaVex.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.TelvaVex.Puzzle.OnePieceActivity;
import com.TelvaVex.Puzzle.R;

import DalroVan.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PuzzleGameTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Starts the game as the grid does for a level. */
	private PuzzleGame play(String num, int position, String keyName, int key) {
		Intent it = new Intent(context, PuzzleGame.class).putExtra("num", num)
				.putExtra("position", position).putExtra("pic", R.drawable.aa3)
				.putExtra("picTitle", R.drawable.aa3).putExtra(keyName, key);
		return Robolectric.buildActivity(PuzzleGame.class, it).setup().get();
	}

	/** Sets the board one move from solved and taps the last tile into the gap. */
	private static void solve(PuzzleGame game) {
		int cells = game.board.length;
		for (int i = 0; i < cells; i++) {
			game.board[i] = i;
		}
		// Swapping the last two cells puts the gap next to the last cell in the same row. On 3 x 3
		// the board is {0..6, 8, 7}; tapping cell 8 slides tile 7 back, counts one step and solves
		// the board.
		game.board[cells - 2] = cells - 1;
		game.board[cells - 1] = cells - 2;
		tap(game, cells - 1);
	}

	private static void tap(PuzzleGame game, int cell) {
		((GridView) game.findViewById(R.id.gvGame)).performItemClick(null, cell, cell);
	}

	private int saved(String name) {
		// -1 marks a name never written; the last test relies on it to show that no key was
		// stored.
		return context.getSharedPreferences(name, 0).getInt(name, -1);
	}

	@Test
	public void shuffledBoardIsSolvableAndOnlyTilesBesideTheGapMove() {
		PuzzleGame game = play("first", 0, "key", 0);
		assertFalse(game.isSolved());
		// On a 3 x 3 board a solvable order has an even count of inversions among the tiles.
		int inversions = 0;
		// Sorting a copy checks that the board still holds each tile exactly once after shuffling.
		int[] sorted = game.board.clone();
		for (int i = 0; i < 9; i++) {
			for (int j = i + 1; j < 9; j++) {
				if (game.board[i] != 8 && game.board[j] != 8 && game.board[i] > game.board[j]) {
					inversions++;
				}
			}
		}
		Arrays.sort(sorted);
		assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 }, sorted);
		assertEquals(0, inversions % 2);

		// The gap in the top right corner: the gap itself, the next row's first cell, a diagonal
		// and a cell two steps away do not move.
		int[] board = { 0, 1, 8, 3, 4, 5, 6, 7, 2 };
		System.arraycopy(board, 0, game.board, 0, 9);
		// With the gap at cell 2, tapping cell 2 is 0 steps away, cell 3 is 1 row and 2 columns,
		// cell 4 is 1 and 1, and cell 0 is 2 columns. None of these sums to exactly 1, so move
		// rejects all four.
		for (int cell : new int[] { 2, 3, 4, 0 }) {
			tap(game, cell);
		}
		assertArrayEquals(board, game.board);
		tap(game, 5);
		assertArrayEquals(new int[] { 0, 1, 5, 3, 4, 8, 6, 7, 2 }, game.board);
		assertEquals("步数：1", ((TextView) game.findViewById(R.id.tvStep)).getText().toString());
	}

	@Test
	public void timedModeHasFourByFourAndCountsSeconds() {
		PuzzleGame game = play("third", 0, "keyPass", 0);
		assertEquals(16, game.board.length);
		// idleFor advances the clock three seconds, so the timer posted in onCreate ticks three
		// times.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("用时：3秒", ((TextView) game.findViewById(R.id.tvStep)).getText().toString());
	}

	@Test
	public void solvingSavesCoinsAndOpensTheNextLevel() {
		PuzzleGame game = play("first", 9, "key", 9);
		solve(game);
		// Position 9 in practice mode writes slot 19, and one step is within 50, giving "30". Key
		// 9 stores keyTwo 10, and because that reaches 10 it also stores key 1, which unlocks the
		// endless button in the menu.
		assertEquals("30", Utils.GetPicturePath(19, context));
		assertEquals(30, saved("code"));
		assertEquals(30, OnePieceActivity.myCode);
		assertEquals(10, saved("keyTwo"));
		assertEquals(1, saved("key"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());

		// An older level (key 100) changes no key.
		solve(play("second", 1, "key", 100));
		// The new coins are added to the stored total: 30 + 30 = 60.
		assertEquals("30", Utils.GetPicturePath(21, context));
		assertEquals(60, saved("code"));
		assertEquals(10, saved("keyTwo"));

		solve(play("third", 2, "keyPass", 2));
		// Timed mode uses slot position + 30 and stores keyFour as keyPass + 1.
		assertEquals("30", Utils.GetPicturePath(32, context));
		assertEquals(3, saved("keyFour"));
	}

	@Test
	public void ownPictureKeepsItsSlot() throws Exception {
		File file = new File(context.getFilesDir(), "405.jpg");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, out);
		out.close();
		Intent it = new Intent(context, PuzzleGame.class).putExtra("num", "fourth")
				.putExtra("position", 5).putExtra("picturePath", file.getPath());
		PuzzleGame game = Robolectric.buildActivity(PuzzleGame.class, it).setup().get();
		assertEquals(9, game.board.length);
		solve(game);
		assertEquals(file.getPath(), Utils.GetPicturePath(405, context));
		// Position 5 stores the file path in slot 405 and the coin code in slot 45. No key extra
		// means the default 100, so keyTwo stays unset.
		assertEquals("30", Utils.GetPicturePath(45, context));
		assertEquals(-1, saved("keyTwo"));
	}

	@Test
	public void coinTiersFollowMovesOrSeconds() {
		int[] moves = { 49, 50, 99, 100 };
		int[] seconds = { 60, 61, 120, 121 };
		String[] codes = { "30", "20", "20", "10" };
		for (int i = 0; i < codes.length; i++) {
			PuzzleGame game = play("first", 0, "key", 100);
			// The tap in solve adds one step before scoring, so 49, 50, 99 and 100 become 50, 51,
			// 100 and 101 against the limits 50 and 100, giving 30, 20, 20 and 10. A tap leaves
			// seconds unchanged and the clock is not advanced, so 60, 61, 120 and 121 meet the
			// limits 60 and 120 directly.
			game.steps = moves[i];
			solve(game);
			assertEquals(codes[i], Utils.GetPicturePath(10, context));

			game = play("third", 0, "keyPass", 100);
			game.seconds = seconds[i];
			solve(game);
			assertEquals(codes[i], Utils.GetPicturePath(30, context));
		}
	}
}
