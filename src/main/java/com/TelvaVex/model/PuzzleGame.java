package com.TelvaVex.model;

import DalroVan.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.TelvaVex.Puzzle.OnePieceActivity;
import com.TelvaVex.Puzzle.R;

import java.util.Random;

/**
 * The puzzle screen. The picture is cut into n x n tiles, the last cell being the gap; a tap on a
 * tile beside the gap moves it. When solved, the coin code, the coins and the next key are saved
 * under the names that the launcher and the level grid read.
 */
public class PuzzleGame extends Activity {

	String num;
	int position;
	String picturePath;
	int n;
	// board[cell] is the tile shown in that cell; tile n*n-1 is the gap.
	int[] board;
	Bitmap[] tiles;
	int steps;
	int seconds;
	private TextView tvStep;
	private GridView gvGame;
	private BaseAdapter adapter;
	private Handler handler = new Handler();

	// Only "third" counts seconds: the timer ticks once a second until the board is solved.
	private Runnable timer = new Runnable() {

		@Override
		public void run() {
			seconds++;
			showStep();
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.puzzle_game);

		num = getIntent().getStringExtra("num");
		position = getIntent().getIntExtra("position", 0);
		ImageView ivPicTitle = (ImageView) findViewById(R.id.ivPicTitle);
		tvStep = (TextView) findViewById(R.id.tvStep);
		gvGame = (GridView) findViewById(R.id.gvGame);

		Bitmap picture;
		if (num.equals("fourth")) {
			picturePath = getIntent().getStringExtra("picturePath");
			picture = BitmapFactory.decodeFile(picturePath);
			ivPicTitle.setImageBitmap(picture);
		} else {
			picture = BitmapFactory.decodeResource(getResources(),
					getIntent().getIntExtra("pic", 0));
			ivPicTitle.setImageResource(getIntent().getIntExtra("picTitle", 0));
		}

		// 切图
		n = (num.equals("second") || num.equals("third")) ? 4 : 3;
		int w = picture.getWidth() / n;
		int h = picture.getHeight() / n;
		tiles = new Bitmap[n * n];
		board = new int[n * n];
		for (int i = 0; i < n * n; i++) {
			tiles[i] = Bitmap.createBitmap(picture, (i % n) * w, (i / n) * h, w, h);
			board[i] = i;
		}
		shuffle();

		gvGame.setNumColumns(n);
		adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return board.length;
			}

			@Override
			public Object getItem(int cell) {
				return board[cell];
			}

			@Override
			public long getItemId(int cell) {
				return cell;
			}

			@Override
			public View getView(int cell, View convertView, ViewGroup parent) {
				ImageView imageView = convertView == null ? new ImageView(
						PuzzleGame.this) : (ImageView) convertView;
				imageView.setAdjustViewBounds(true);
				imageView.setImageBitmap(board[cell] == n * n - 1 ? null
						: tiles[board[cell]]);
				return imageView;
			}
		};
		gvGame.setAdapter(adapter);
		gvGame.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int cell,
					long id) {
				if (move(cell)) {
					steps++;
					showStep();
					adapter.notifyDataSetChanged();
					if (isSolved()) {
						win();
					}
				}
			}
		});

		showStep();
		if (num.equals("third")) {
			handler.postDelayed(timer, 1000);
		}
	}

	/** Swaps the cell with the gap when the two are one step apart in a row or a column. */
	boolean move(int cell) {
		int gap = 0;
		while (board[gap] != n * n - 1) {
			gap++;
		}
		int rows = Math.abs(cell / n - gap / n);
		int cols = Math.abs(cell % n - gap % n);
		if (rows + cols != 1) {
			return false;
		}
		board[gap] = board[cell];
		board[cell] = n * n - 1;
		return true;
	}

	/** Random legal moves of the gap from the solved order, so the board can always be solved. */
	void shuffle() {
		Random random = new Random();
		do {
			for (int i = 0; i < n * n * 50; i++) {
				move(random.nextInt(n * n));
			}
		} while (isSolved());
	}

	boolean isSolved() {
		for (int i = 0; i < board.length; i++) {
			if (board[i] != i) {
				return false;
			}
		}
		return true;
	}

	void showStep() {
		if (num.equals("third")) {
			tvStep.setText("用时：" + seconds + "秒");
		} else {
			tvStep.setText("步数：" + steps);
		}
	}

	/** Saves the result under the names that the grid and the launcher read, then tells it. */
	void win() {
		handler.removeCallbacks(timer);
		boolean timed = num.equals("third");
		int score = timed ? seconds : steps;
		int limit = timed ? 60 : 50;
		String coinCode = score <= limit ? "30" : score <= limit * 2 ? "20" : "10";

		if (num.equals("first")) {
			Utils.PutPicturePath(position + 10, coinCode, this);
		} else if (num.equals("second")) {
			Utils.PutPicturePath(position + 20, coinCode, this);
		} else if (timed) {
			Utils.PutPicturePath(position + 30, coinCode, this);
		} else {
			Utils.PutPicturePath(position + 40, coinCode, this);
			Utils.PutPicturePath(position + 400, picturePath, this);
		}

		OnePieceActivity.myCode = getSharedPreferences("code", MODE_PRIVATE)
				.getInt("code", 0) + Integer.parseInt(coinCode);
		putInt("code", OnePieceActivity.myCode);

		// Only the newest open level (a key other than 100) opens the next one.
		int key = getIntent().getIntExtra("key", 100);
		int keyPass = getIntent().getIntExtra("keyPass", 100);
		if (!timed && key != 100) {
			putInt("keyTwo", key + 1);
			if (key + 1 == 10) {
				// 练习模式全部通过，解开无尽模式
				putInt("key", 1);
			}
		} else if (timed && keyPass != 100) {
			putInt("keyFour", keyPass + 1);
		}

		new AlertDialog.Builder(PuzzleGame.this).setTitle("恭喜过关！")
				.setMessage((timed ? "用时：" + seconds + "秒" : "步数：" + steps)
						+ "  获得金币：" + coinCode)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).setCancelable(false).show();
	}

	void putInt(String name, int value) {
		SharedPreferences preferences = getSharedPreferences(name, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(name, value);
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(timer);
		super.onDestroy();
	}
}
