/*
 * Runs the launch menu. It loads the stored music, sound and code values and builds a SoundPool
 * holding a background track and a click effect. The menu buttons open PuzzleMainView with a "num"
 * extra, show dialogs, open a web page or share text. The music and sound fields mirror the
 * "music" and "sound" preference files, and setMusic and setSound flip both together. onStart
 * re-reads the unlock value each time the menu appears and rebinds the second button. onDestroy
 * stops the track and releases the pool.
 */
package com.TelvaVex.Puzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.TelvaVex.model.PuzzleGame;
import com.TelvaVex.view.PuzzleMainView;

import java.util.HashMap;

public class OnePieceActivity extends Activity {

	/**
	 * Used by every click handler through playSound. It is created in onCreate and released in
	 * onDestroy.
	 */
	private SoundPool soundPool;
	/**
	 * Stream ID of the background track. setMusic, playSound and onDestroy pass it to stop.
	 */
	int mPresentPlayId;
	private Button bt_Music;
	private Button bt_Sound;
	private Button bt_One;
	private Button bt_Two;
	private Button bt_Three;
	private Button bt_Four;
	private Button bt_Exit;
	private Button bt_Code;
	private Button bt_Help;
	private Button bt_Share;
	private TextView tv_code;
	private TextView tv_versionName;

	/**
	 * Cached copy of the stored "music" flag. The load listener reads it to decide whether to
	 * start the track.
	 */
	boolean music;

	boolean sound;

	/**
	 * Read by getKey from the "key" file, defaulting to 0. Only the value 1 unlocks the second
	 * mode in onStart.
	 */
	int key;
	int keyPass;
	/**
	 * Public static copy of the stored "code" value. onCreate sets it from getCode, and onStart
	 * shows it again.
	 */
	public static int myCode;
	
	/**
	 * Request code checked in onActivityResult, which handles only results for request 1.
	 */
	private static int RESULT_LOAD_IMAGE = 1;


	HashMap<Integer, Integer> spMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch);

		// The preferences field is reused for both reads. Both defaults are true, so with nothing
		// stored, music and sound start on.
		preferences = getSharedPreferences("music", MODE_PRIVATE);
		music = preferences.getBoolean("music", true);
		preferences = getSharedPreferences("sound", MODE_PRIVATE);
		sound = preferences.getBoolean("sound", true);

		// At most 2 streams play at once, on the music stream.
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 5);
		// Sounds load in the background, so the background track starts once sound 1 has loaded.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// Only the load of sample 1 starts playback, and only while music is on. Loop
				// count 0 plays the track once.
				if (sampleId == 1 && music) {
					mPresentPlayId = soundPool.play(1, 1, 1, 0, 0, 1);
				}
			}
		});
		// Load order fixes the sample IDs the code relies on: menu_bg becomes 1 and music_move
		// becomes 2.
		soundPool.load(OnePieceActivity.this, R.raw.menu_bg, 1);
		soundPool.load(OnePieceActivity.this, R.raw.music_move, 1);

		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/hydytj.ttf");

		bt_Music = (Button) findViewById(R.id.btMusic);
		bt_Sound = (Button) findViewById(R.id.btSound);
		bt_One = (Button) findViewById(R.id.btOne);
		bt_Two = (Button) findViewById(R.id.btTwo);
		bt_Three = (Button) findViewById(R.id.btThree);
		bt_Four = (Button) findViewById(R.id.btFour);
		bt_Exit = (Button) findViewById(R.id.btExit);
		bt_Code = (Button) findViewById(R.id.btCode);
		bt_Help = (Button) findViewById(R.id.btHelp);
		bt_Share = (Button) findViewById(R.id.btShare);

		tv_code = (TextView) findViewById(R.id.tv_myCode);
		tv_versionName = (TextView) findViewById(R.id.tv_versionName);

		// getPackageInfo can throw NameNotFoundException, and any failure shows the fallback text
		// instead of the version.
		try {
			tv_versionName.setText("V"
					+ this.getPackageManager().getPackageInfo(
							this.getPackageName(), 0).versionName);
		} catch (Exception e) {
			tv_versionName.setText("Copy right");
		}
		
		// Appending a space turns the int into a String. A bare int passed to setText would be
		// read as a resource ID.
		tv_code.setText(getCode() + " ");

		myCode = getCode();


		tv_code.setTypeface(typeFace);
		bt_One.setTypeface(typeFace);
		bt_Two.setTypeface(typeFace);
		bt_Three.setTypeface(typeFace);
		bt_Four.setTypeface(typeFace);

		bt_Music.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {

				// The stored value decides the toggle direction, not the music field. setMusic
				// receives the current state and flips it.
				SharedPreferences preferences = getSharedPreferences("music",
						MODE_PRIVATE);
				playSound(false);
				setMusic(preferences.getBoolean("music", true));
			}
		});

		bt_Sound.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {

				SharedPreferences preferences = getSharedPreferences("sound",
						MODE_PRIVATE);

				// setSound plays the click itself, but only when switching sound on, so switching
				// off is silent.
				setSound(preferences.getBoolean("sound", true));
			}
		});
		

		bt_One.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				// Passing true also stops the background track before the puzzle screen opens.
				playSound(true);
				Intent it = new Intent(OnePieceActivity.this,
						PuzzleMainView.class);
				// The "num" extra names the mode that PuzzleMainView receives: "first", "second",
				// "third" or "fourth".
				it.putExtra("num", "first");
				OnePieceActivity.this.startActivity(it);

			}
		});

		// onStart always follows onCreate and replaces this listener, so the key check there
		// decides what this button does.
		bt_Two.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				playSound(true);
				Intent it = new Intent(OnePieceActivity.this,
						PuzzleMainView.class);
				it.putExtra("num", "second");
				OnePieceActivity.this.startActivity(it);

			}
		});

		bt_Three.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {

				playSound(true);
				Intent it = new Intent(OnePieceActivity.this,
						PuzzleMainView.class);
				it.putExtra("num", "third");
				OnePieceActivity.this.startActivity(it);

			}
		});

		bt_Four.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {

				playSound(true);
				Intent it = new Intent(OnePieceActivity.this,
						PuzzleMainView.class);
				it.putExtra("num", "fourth");
				OnePieceActivity.this.startActivity(it);

			}
		});

		bt_Exit.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				playSound(false);
				Dialog dialog = new AlertDialog.Builder(OnePieceActivity.this)
						.setTitle("确定退出？").setMessage("  不和小伙伴比赛了？")
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {

							
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								playSound(false);
								dialog.dismiss();

							}
						}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

							
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirming stops the background track through playSound(true)
								// before finish closes the menu.
								playSound(true);
								finish();
							}
						}).create();
				dialog.show();
			}
		});

		bt_Code.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {

				playSound(false);

				Dialog dialog = new AlertDialog.Builder(OnePieceActivity.this)
						.setTitle("友情提示").setMessage("获取更多免费金币请到官网下载积分版本！")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								playSound(false);

								dialog.dismiss();
							}
						}).create();
				dialog.show();

			}
		});

		bt_Help.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {

				playSound(false);

				Intent intent = new Intent();
				// If no app handles the VIEW action, startActivity throws
				// ActivityNotFoundException.
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri
						.parse("http://www.puzzlestudio.example/pintubattle");
				intent.setData(content_url);
				startActivity(intent);

			}
		});

		bt_Share.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				playSound(false);

				Intent intent = new Intent(android.content.Intent.ACTION_SEND);

				intent.setType("image/*");

				intent.putExtra(Intent.EXTRA_SUBJECT, "拼图大作战分享");
				intent.putExtra(Intent.EXTRA_TEXT,
						"智力拼图大作战，可以选择自己的照片拼图！  " + "http://puzzlestudio.example/pintubattle");

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, getTitle()));

			}
		});

		// mPresentPlayId stays 0 while music is off. Only a stream started by the load listener or
		// in setMusic can later be stopped.
		if (music) {

		} else {

			bt_Music.setBackgroundResource(R.drawable.btn_change_music_off);
		}

		if (sound) {

		} else {

			bt_Sound.setBackgroundResource(R.drawable.btn_change_sound_off);

		}
	}

	/**
	 * Runs each time the menu becomes visible. Returning from a game therefore re-reads key and
	 * refreshes the code label before the second button is rebound.
	 */
	protected void onStart() {
		getKey();
		tv_code.setText(myCode + " ");

		// A key of 1 starts the second mode. A key of 0 or any other value shows the locked notice
		// instead.
		if (key == 1) {

			bt_Two.setOnClickListener(new View.OnClickListener() {

				
				@Override
				public void onClick(View v) {
					playSound(true);
					Intent it = new Intent(OnePieceActivity.this,
							PuzzleMainView.class);
					it.putExtra("num", "second");
					OnePieceActivity.this.startActivity(it);

				}
			});

		} else {

			bt_Two.setOnClickListener(new View.OnClickListener() {

				
				@Override
				public void onClick(View v) {
					playSound(false);
					Dialog dialog = new AlertDialog.Builder(
							OnePieceActivity.this).setTitle("友情提示")
							.setMessage("只有通过了练习模式，才能解开无尽模式哦")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									playSound(false);
									dialog.dismiss();

								}
							}).create();
					dialog.show();
				}
			});

		}
		super.onStart();
	}

	/**
	 * Used only by onCreate for its first reads. setMusic and setSound declare their own locals
	 * with the same name.
	 */
	SharedPreferences preferences;

	/**
	 * isMusic is the current state. True turns music off by stopping mPresentPlayId, and false
	 * turns it on and stores the new stream ID. The change is committed after either branch.
	 */
	public void setMusic(boolean isMusic) {

		SharedPreferences preferences = getSharedPreferences("music",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		if (isMusic) {

			music = false;
			editor.putBoolean("music", false);
			bt_Music.setBackgroundResource(R.drawable.btn_change_music_off);
			soundPool.stop(mPresentPlayId);

		} else {
			music = true;
			editor.putBoolean("music", true);
			bt_Music.setBackgroundResource(R.drawable.btn_change_music);
			// Restarts sample 1 from its beginning and plays it once, since loop is 0.
			mPresentPlayId = soundPool.play(1, 1, 1, 0, 0, 1);

		}
		editor.commit();
	}

	/**
	 * Follows the same pattern as setMusic, using the "sound" file. Turning sound on plays sample
	 * 2 once; turning it off plays nothing.
	 */
	public void setSound(boolean isSound) {

		SharedPreferences preferences = getSharedPreferences("sound",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		if (isSound) {

			sound = false;
			editor.putBoolean("sound", false);
			bt_Sound.setBackgroundResource(R.drawable.btn_change_sound_off);

		} else {

			sound = true;
			editor.putBoolean("sound", true);
			bt_Sound.setBackgroundResource(R.drawable.btn_change_sound);
			soundPool.play(2, 1, 1, 0, 0, 1);

		}
		editor.commit();
	}

	/**
	 * Reads two ints, each from its own preferences file named after its key. Each defaults to 0
	 * when nothing has been saved.
	 */
	public void getKey() {
		SharedPreferences pref = getSharedPreferences("key", MODE_PRIVATE);
		key = pref.getInt("key", 0);

		SharedPreferences passPref = getSharedPreferences("keyPass", MODE_PRIVATE);
		keyPass = passPref.getInt("keyPass", 0);
	}

	/**
	 * The click plays only while sound is on. The stop requested by isStartActivity happens
	 * whatever the sound setting, so leaving for a game silences the music even with effects
	 * muted.
	 */
	public void playSound(boolean isStartActivity) {

		if (sound) {

			soundPool.play(2, 1, 1, 0, 0, 1);

		}

		if (isStartActivity) {

			soundPool.stop(mPresentPlayId);

		}

	}

	/**
	 * Back shows a confirm-then-finish dialog like bt_Exit's. Returning true keeps the default
	 * back handling from closing the activity, and other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:

			playSound(false);
			Dialog dialog = new AlertDialog.Builder(OnePieceActivity.this)
					.setTitle("确定退出？").setMessage("  还和宝宝比赛吗？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							playSound(false);
							dialog.dismiss();

						}
					}).setPositiveButton("不比赛了", new DialogInterface.OnClickListener() {

						
						@Override
						public void onClick(DialogInterface dialog, int which) {

							playSound(true);
							finish();
						}
					}).create();
			dialog.show();

			return true;

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created on the main thread during construction, so messages are handled there. msg.what
	 * carries the new code value, which is both shown and saved.
	 */
	Handler han = new Handler() {

		public void handleMessage(Message msg) {

			tv_code.setText(msg.what + " ");

			putCode(msg.what);
			super.handleMessage(msg);
		};

	};

	/**
	 * Writes the file and key "code", which getCode reads back. commit blocks until the value is
	 * written.
	 */
	public void putCode(int code) {
		SharedPreferences preferences = getSharedPreferences("code",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("code", code);
		editor.commit();
	}

	/**
	 * Returns 0 when no code has been saved.
	 */
	public int getCode() {

		SharedPreferences preferences = getSharedPreferences("code",
				MODE_PRIVATE);
		int code = preferences.getInt("code", 0);
		return code;

	}

	/**
	 * Stops the music stream before release. Once released, the pool's samples are freed and it
	 * can no longer play.
	 */
	protected void onDestroy() {

		soundPool.stop(mPresentPlayId);
		soundPool.release();
		super.onDestroy();
	}
	/**
	 * Acts only on request RESULT_LOAD_IMAGE with an OK result and non-null data. It reads the
	 * file path from the DATA column of the returned content Uri.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK
				&& null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();

			// Hands the path to PuzzleGame with the same "fourth" mode extra that bt_Four sends,
			// and position 1.
			Intent it = new Intent(this, PuzzleGame.class);
			it.putExtra("picturePath", picturePath);
			it.putExtra("position", 1);
			it.putExtra("num", "fourth");
			startActivity(it); 
		}

		
	}
}
