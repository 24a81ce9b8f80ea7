/*
 * Shows a grid of puzzle pictures for one of four modes chosen by the "num" intent extra, and
 * starts PuzzleGame for the tapped cell. onStart reads the unlock counters key and keyPass from
 * shared preferences, then initAdepter rebuilds list (what each cell shows, either the picture or
 * a locked placeholder, plus a coin badge) and list2 (the real picture for each cell) from
 * drawable fields found by reflection. The click listener reads the same lists and counters by
 * grid position, so both lists must stay index-aligned. In the fourth mode cells show picture
 * files instead, and an empty slot is filled by a camera or gallery pick, a crop and a save before
 * the game starts.
 */
package com.TelvaVex.view;

import DalroVan.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.TelvaVex.Puzzle.R;
import com.TelvaVex.model.PuzzleGame;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PuzzleMainView extends Activity {
	/**
	 * Rows bound to the grid in the first three modes; each map holds "img" (the drawable id
	 * shown) and, for unlocked cells only, "awardCoin".
	 */
	private List<Map<String, Integer>> list = new ArrayList<>();
	/**
	 * Parallel to list: the real drawable id of every cell, passed to PuzzleGame as "pic" while
	 * list may hold a placeholder at the same index.
	 */
	private List<Map<String, Integer>> list2 = new ArrayList<>();
	GridView gridView;
	private SimpleAdapter simpleAdapter;
	/**
	 * Mode name from the launching intent; it must be set, because initAdepter and the click
	 * handler call equals on it.
	 */
	String num;
	/**
	 * Unlock counter from the preference file "keyTwo", reread in every onStart.
	 */
	int key;
	/**
	 * Unlock counter for the third mode, from the preference file "keyFour".
	 */
	int keyPass;
	//获取reflection包下的Field类，用来访问drawable下的图片
	public static Field[] field;
	private SoundPool soundPool;
	/**
	 * Stream id of the menu music; it is stopped before a game starts and again in onDestroy.
	 */
	int mPresentPlayId;
	/**
	 * Menu music switch from the "music" preference, on by default.
	 */
	boolean MUSIC;
    private TextView tvTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		//创建SoundPool对象
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
		// Sounds load in the background, so the menu music starts once sample 1 has loaded.
		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				if (sampleId == 1 && MUSIC) {
					// Sample 1 at full volume on both channels, priority 0, no loop, normal rate.
					mPresentPlayId = soundPool.play(1, 1, 1, 0, 0, 1);
				}
			}
		});
		//将声音文件加载到soundPool中
		soundPool.load(this, R.raw.menu_bg, 1);
		// Loaded second, so the click handler plays it as sample 2.
		soundPool.load(this, R.raw.music_move, 1);

        Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/hydytj.ttf");
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setTypeface(typeFace);
		gridView = (GridView) findViewById(R.id.gvPics);
		num = getIntent().getStringExtra("num");
		Log.i("oooo", num + "num");
		SharedPreferences sharedPreferences = getSharedPreferences("music",
				Activity.MODE_PRIVATE);
		MUSIC = sharedPreferences.getBoolean("music", true);

	}

	@Override
	protected void onStart() {
		// Counters are read before initAdepter because it compares indexes with them; rerunning
		// this in onStart lets a level unlocked in PuzzleGame show on return.
		getKey();
		// Both lists are cleared because initAdepter only appends; without this the grid would
		// repeat its cells after each return.
		list.clear();
		list2.clear();

		// Reflection failures are only printed, leaving simpleAdapter as an earlier run set it.
		try {
			initAdepter();
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		} catch (IllegalAccessException e) {

			e.printStackTrace();
		}

		// In the fourth mode list and list2 stay empty, since that adapter is built on its own row
		// list.
		gridView.setAdapter(simpleAdapter);
		gridView.setOnItemClickListener(new onClickImage());

		super.onStart();
	}
	//初始化SimpleAdapter

	public void initAdepter() throws IllegalArgumentException,
			IllegalAccessException {

		// Only the first 10, 20 or 30 entries of this array are scanned, by mode, and an entry is
		// kept only when its name has the mode's prefix.
		field = R.drawable.class.getDeclaredFields();
		if (num.equals("first")) {
			getWindow().setBackgroundDrawableResource(R.drawable.bg);

			// With key = 3, matching fields at indexes 0 to 3 show their picture and coin, and
			// matching fields after that show R.drawable.no.
			for (int i = 0; i < 10; i++) {

				if (field[i].getName().startsWith("aa")) {
					Log.i("oooo", "aoa的值" + field[i].getName());
					Map<String, Integer> map = new HashMap<String, Integer>();
					Map<String, Integer> map2 = new HashMap<String, Integer>();

					// The unlock test uses the field index i, not the cell's position in list.
					if (i <= key && i < 10) {
						Log.i("oooo", "aoa的值里面的 值" + field[i].getName());
						map.put("img", field[i].getInt(R.drawable.class));
						// The badge comes from the string Utils.GetPicturePath returns for index
						// i+10: "10", "20" and "30" pick coin_1 to coin_3, and anything else picks
						// coin_0.
						String coinCode = Utils.GetPicturePath(i+10,this);
						if(coinCode.equals("10")){
							map.put("awardCoin", R.drawable.coin_1);
						}else if(coinCode.equals("20")){
							map.put("awardCoin", R.drawable.coin_2);
						}else if(coinCode.equals("30")){
							map.put("awardCoin", R.drawable.coin_3);
						}else{
							map.put("awardCoin", R.drawable.coin_0);
						}
						list.add(map);

					} else {
						if (i < 10) {
							// Locked cells carry no "awardCoin" entry.
							map.put("img", R.drawable.no);

							list.add(map);
						}
					}
					// list2 gets the real picture for every matching field, locked or not, so it
					// grows in step with list.
					if (field[i].getName().startsWith("aa")) {
						Log.i("oooo", "aoa有进来么");
						map2.put("img", field[i].getInt(R.drawable.class));
						list2.add(map2);
					}
				}
			}

			// Each pic_list row binds "img" to ivPic and "awardCoin" to ivAwardCoin; SimpleAdapter
			// sets Integer values on an ImageView as resource ids.
			simpleAdapter = new SimpleAdapter(this, list, R.layout.pic_list,
					new String[] {"img","awardCoin"},
					new int[] {R.id.ivPic,R.id.ivAwardCoin});

		} else if (num.equals("second")) {
			getWindow().setBackgroundDrawableResource(R.drawable.bg_2);
            tvTitle.setText("无尽模式");
			Log.i("oooo", num + "two");
			// Same build as the first mode, over the first 20 fields with prefix "ab" and
			// placeholder no3, with the coin still looked up at index i+10.
			for (int i = 0; i < 20; i++) {
				if (field[i].getName().startsWith("ab")) {

					Map<String, Integer> map = new HashMap<String, Integer>();
					Map<String, Integer> map2 = new HashMap<String, Integer>();
					if (i <= key && i < 20) {
						map.put("img", field[i].getInt(R.drawable.class));
						String coinCode = Utils.GetPicturePath(i+10,this);
						if(coinCode.equals("10")){
							map.put("awardCoin", R.drawable.coin_1);
						}else if(coinCode.equals("20")){
							map.put("awardCoin", R.drawable.coin_2);
						}else if(coinCode.equals("30")){
							map.put("awardCoin", R.drawable.coin_3);
						}else{
							map.put("awardCoin", R.drawable.coin_0);
						}
						list.add(map);

					} else {
						if (i < 20) {
							map.put("img", R.drawable.no3);
							list.add(map);
						}
					}
					if (field[i].getName().startsWith("ab")) {
						map2.put("img", field[i].getInt(R.drawable.class));
						list2.add(map2);

					}
				}
			}
			simpleAdapter = new SimpleAdapter(this, list, R.layout.pic_list,
					new String[] {"img","awardCoin"},
					new int[] {R.id.ivPic,R.id.ivAwardCoin});

		} else if (num.equals("third")) {
			getWindow().setBackgroundDrawableResource(R.drawable.bg_3);
            tvTitle.setText("最短时间过关吧");
			// Scans the first 30 fields with prefix "ac"; the bound is keyPass + 20, so with
			// keyPass 0 any matching field at an index up to 20 is unlocked.
			for (int i = 0; i < 30; i++) {

				if (field[i].getName().startsWith("ac")) {
					Log.i("oooo", "aoa的值" + field[i].getName());
					Map<String, Integer> map = new HashMap<String, Integer>();
					Map<String, Integer> map2 = new HashMap<String, Integer>();

					if (i <= keyPass + 20 && i < 30) {
						Log.i("oooo", "aoa的值里面的 值" + field[i].getName());
						map.put("img", field[i].getInt(R.drawable.class));
						String coinCode = Utils.GetPicturePath(i+10,this);
						if(coinCode.equals("10")){
							map.put("awardCoin", R.drawable.coin_1);
						}else if(coinCode.equals("20")){
							map.put("awardCoin", R.drawable.coin_2);
						}else if(coinCode.equals("30")){
							map.put("awardCoin", R.drawable.coin_3);
						}else{
							map.put("awardCoin", R.drawable.coin_0);
						}


						list.add(map);

					} else {
						if (i < 30) {

							int k;
							// A locked cell looks for a drawable named "no_" plus the picture's
							// field name; when getField finds none it throws, and the generic no
							// placeholder is used.
							try {
								Field mfield = R.drawable.class.getField(
										"no_" + field[i].getName());
								k = mfield.getInt(R.drawable.class);
							} catch (Exception e) {
								k = R.drawable.no;
								Log.e("ERROR", "PICTURE NOT　FOUND！");
							}
							map.put("img", k);


							list.add(map);

						}
					}
					if (field[i].getName().startsWith("ac")) {
						Log.i("oooo", "aoa有进来么");
						map2.put("img", field[i].getInt(R.drawable.class));
						list2.add(map2);
					}
				}
			}

			simpleAdapter = new SimpleAdapter(this, list, R.layout.pic_list,
					new String[] {"img","awardCoin"},
					new int[] {R.id.ivPic,R.id.ivAwardCoin});

		} else if (num.equals("fourth")) {
			getWindow().setBackgroundDrawableResource(R.drawable.bg_4);

            tvTitle.setText("自由选图选关吧");
			Log.i("oooo", num + "four");
			// Rows here hold Bitmaps instead of ids, which is why a ViewBinder is set below.
			ArrayList<HashMap<String, Object>> listItemImage = new ArrayList<HashMap<String, Object>>();

			// Sixteen custom slots; the file path of slot i comes from
			// Utils.GetPicturePath(i+400), the same index the click handler checks.
			for(int i = 0;i<16;i++){
				Bitmap imageBitmap;
				Bitmap imageBitmapCoin;
				String filePath =Utils.GetPicturePath(i+400,this);
				Log.i("o", i+ "-filePath-" + filePath);
				HashMap<String, Object> map = new HashMap<String, Object>();
				// A slot without a file shows no_photo, and tapping it opens the camera or gallery
				// choice.
				if(Utils.fileIsExists(filePath)){
					imageBitmap = BitmapFactory.decodeFile(filePath);
				}else{
					imageBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.no_photo);
				}

				// Badge string for slot i comes from index i+40 and maps to coin_0 to coin_3 as in
				// the other modes.
				String coinCode = Utils.GetPicturePath(i+40,this);
				if(coinCode.equals("10")){
					imageBitmapCoin = BitmapFactory.decodeResource(getResources(),R.drawable.coin_1);
				}else if(coinCode.equals("20")){
					imageBitmapCoin = BitmapFactory.decodeResource(getResources(),R.drawable.coin_2);
				}else if(coinCode.equals("30")){
					imageBitmapCoin = BitmapFactory.decodeResource(getResources(),R.drawable.coin_3);
				}else{
					imageBitmapCoin = BitmapFactory.decodeResource(getResources(),R.drawable.coin_0);
				}

				map.put("img", imageBitmap);
				map.put("coin", imageBitmapCoin);

				listItemImage.add(map);
			}
			simpleAdapter = new SimpleAdapter(this, listItemImage, R.layout.pic_list
					, new String[] {"img","coin"}, new int[] {R.id.ivPic,R.id.ivAwardCoin});

			// Bitmap 数据需要手动绑定到 ImageView
			simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
				
				@Override
				public boolean setViewValue(View view, Object data,
						String textRepresentation) {
					
					// The non-short-circuit & evaluates both instanceof tests; returning false
					// hands any other value to SimpleAdapter's default binding.
					if((view instanceof ImageView) & (data instanceof Bitmap)) {  
						 ImageView imageView = (ImageView) view;
						 imageView.setImageBitmap((Bitmap)data);  
						 return true;  
						}else
				  {
					  return false;
				  }
				}
			});

		}

	}
	//获取各种数据的钥匙
	public void getKey() {
		// Each counter lives in its own preference file named like its key and defaults to 0 on a
		// fresh install.
		SharedPreferences spKey = getSharedPreferences("keyTwo",
				Activity.MODE_PRIVATE);
		key = spKey.getInt("keyTwo", 0);

		SharedPreferences spKeyPass = getSharedPreferences("keyFour",
				Activity.MODE_PRIVATE);
		keyPass = spKeyPass.getInt("keyFour", 0);
	}

	@Override
	protected void onDestroy() {
		// The music stream is stopped before release frees the pool's samples and streams.
		soundPool.stop(mPresentPlayId);
		soundPool.release();
		super.onDestroy();
	}

	/**
	 * Starts a level for the tapped cell; in the first three modes taps past the unlock counter
	 * are ignored apart from the sound.
	 */
	class onClickImage implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Saved in a field because onActivityResult, which runs after the picker returns,
			// needs the slot number.
			pos = position;
			SharedPreferences spPlay = getSharedPreferences("sound",
					Activity.MODE_PRIVATE);
			// Sample 2 is the move sound loaded second in onCreate; the "sound" preference
			// defaults to on.
			boolean Play = spPlay.getBoolean("sound", true);
			if (Play) {
				// 播放音乐
				soundPool.play(2, 1, 1, 0, 0, 1);
			}

			if (num.equals("first")) {            // 选择关卡

				// Cells up to key start a game; with key 3, positions 0 to 3 pass.
				if (position <= key) {
					soundPool.stop(mPresentPlayId);
					Intent it = new Intent(PuzzleMainView.this,
							PuzzleGame.class);
					it.putExtra("pic", list2.get(position).get("img"));         //列表里面的关关图
					it.putExtra("picTitle", list.get(position).get("img"));
					it.putExtra("position", position);
					it.putExtra("num", num);
					// Only the newest unlocked level gets the real key; any earlier level sends
					// 100 in its place.
					if (key == position) {
						it.putExtra("key", key);
					} else {
						it.putExtra("key", 100);
					}
					startActivity(it);
				}

			} else if (num.equals("second")) {

				// Here the bound is key - 10; with key 12, positions 0 to 2 start a game.
				if (position <= key - 10) {
					soundPool.stop(mPresentPlayId);
					Intent it = new Intent(PuzzleMainView.this,
							PuzzleGame.class);
					it.putExtra("pic", list2.get(position).get("img"));
					it.putExtra("picTitle", list.get(position).get("img"));
					it.putExtra("position", position);
					it.putExtra("num", num);
					if (key - 10 == position) {
						it.putExtra("key", key);
					} else {
						it.putExtra("key", 100);
					}
					startActivity(it);
				}

			} else if (num.equals("third")) {

				// Same launch as the other level modes, but bounded by keyPass and sending it as
				// "keyPass".
				if (position <= keyPass) {
					soundPool.stop(mPresentPlayId);
					Intent it = new Intent(PuzzleMainView.this,
							PuzzleGame.class);
					it.putExtra("pic", list2.get(position).get("img"));
					it.putExtra("picTitle", list.get(position).get("img"));
					it.putExtra("position", position);
					it.putExtra("num", num);
					if (keyPass == position) {
						it.putExtra("keyPass", keyPass);
					} else {
						it.putExtra("keyPass", 100);
					}
					startActivity(it);
				}

			} else {                            // 自选图片
				// The menu music stops on any tap in this mode, even when a picker is shown
				// instead of a game.
				soundPool.stop(mPresentPlayId);

				// The slot's file is checked again here because the grid cell only holds a Bitmap.
				String picturePath = Utils.GetPicturePath(position + 400,PuzzleMainView.this);
				if (Utils.fileIsExists(picturePath)) {
					Intent it = new Intent(PuzzleMainView.this,
							PuzzleGame.class);
					it.putExtra("picturePath",picturePath);
					it.putExtra("position", position);
					it.putExtra("num", num);
					startActivity(it);


				} else {         //如果图片不存在，拍照或者到相册检索
					// 创建文件夹
					fileNameFullPath = ALBUM_PATH + Integer.toString(pos+400) + ".jpg";
					// The target path uses pos+400, so slot 3 becomes 403.jpg in ALBUM_PATH; the
					// folder is made and an empty file created for the camera and crop to write
					// to.
					fileOutputImage = new File(ALBUM_PATH);
					try {
						if (!fileOutputImage.exists()) {
							fileOutputImage.mkdir();
						}

						fileOutputImage = new File(fileNameFullPath);
						fileOutputImage.createNewFile();

					} catch (IOException e) {
						e.printStackTrace();
					}
					// Kept in a field because the camera and crop results arrive later in
					// onActivityResult.
					imageUri = Uri.fromFile(fileOutputImage);


					// The positive button opens the camera writing to the slot file and the
					// negative one opens the gallery picker; both answers come back to
					// onActivityResult.
					new AlertDialog.Builder(PuzzleMainView.this).setTitle("选择拼图照片")
							.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileOutputImage));
							startActivityForResult(intent, TAKE_PHOTO);
							}
						    }).setNegativeButton("相册", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(intent, GALLERY_PHOTO);
							}
						}).show();

				}
			}

		}

	}

	/**
	 * Set by the click handler before any picker starts; the crop result is saved here and passed
	 * to the game.
	 */
	private String fileNameFullPath;
	File fileOutputImage;
	private Uri imageUri;
	/**
	 * Folder on external storage for picked pictures, one file per custom slot.
	 */
	private final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/com.TelvaVex.Puzzle/";
	/**
	 * Request codes: the gallery and camera results each lead to a CROP_PHOTO request, whose
	 * result starts the game.
	 */
	public static final int GALLERY_PHOTO = 0;
	public static final int TAKE_PHOTO = 1;
	public static final int CROP_PHOTO = 2;
	/**
	 * Slot of the last tapped cell, read when the picker chain ends.
	 */
	int pos=1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed step ends the chain with a toast, and no game starts.
		if (resultCode != RESULT_OK) {
			Toast.makeText(this, "ActivityResult resultCode error", Toast.LENGTH_SHORT).show();
			return;
		}
		Bitmap bmpImage;
		switch (requestCode) {
		case GALLERY_PHOTO: // 相册


			// The picked image's uri is cropped to 250 by 250 into imageUri.
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}

			break;
		case TAKE_PHOTO:  //拍照
			// The photo already written to imageUri is cropped back into the same uri at 640 by
			// 640 with a 1:1 ratio; the scan broadcast lets the media store index the new file.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(imageUri, "image/*");
			intent.putExtra("scale", true);

			// 设置宽高比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);

			// 设置裁剪图片宽高
			intent.putExtra("outputX", 640);
			intent.putExtra("outputY", 640);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

			// 发送广播通知更新数据库
			Intent intentBcTake = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intentBcTake.setData(imageUri);
			this.sendBroadcast(intentBcTake);

			startActivityForResult(intent, CROP_PHOTO);
			break;
		case CROP_PHOTO:  //裁剪到sd中
			// 拿到剪切数据
			if (data != null) {
				// When the crop returns a bitmap in the "data" extra, it is saved as PNG over
				// fileNameFullPath; the quality value 90 has no effect on PNG.
				bmpImage = null;
				Bundle extras = data.getExtras();
				if (extras != null) {
					bmpImage = extras.getParcelable("data");
				}
				if (bmpImage != null) {
					try {
						// 保存图片
						FileOutputStream outCrop = new FileOutputStream(
								fileNameFullPath);

						bmpImage.compress(Bitmap.CompressFormat.PNG, 90, outCrop);
						outCrop.flush();
						outCrop.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}

							// The game starts whether or not a bitmap was saved, using the path
							// and slot from the click handler and mode "fourth".
							Intent it = new Intent(PuzzleMainView.this,
						PuzzleGame.class);
					it.putExtra("picturePath",fileNameFullPath);
					it.putExtra("position", pos);
					it.putExtra("num", "fourth");
					startActivity(it);
			break;
		default:
			break;
		}
	}


	/**
	 * Used for gallery picks; unlike the camera branch it sets "crop" to "true" and asks for 250
	 * by 250 output written to imageUri.
	 */
	private void crop(Uri uri) {
		Intent intentCrop = new Intent("com.android.camera.action.CROP");
		intentCrop.setDataAndType(uri, "image/*");
		intentCrop.putExtra("crop", "true");

		// 设置宽高比例
		intentCrop.putExtra("aspectX", 1);
		intentCrop.putExtra("aspectY", 1);

		// 设置裁剪图片宽高
		intentCrop.putExtra("outputX", 250);
		intentCrop.putExtra("outputY", 250);

		intentCrop.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

		// 发送广播通知更新数据库
		Intent intentBcCrop = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intentBcCrop.setData(imageUri);
		this.sendBroadcast(intentBcCrop);

		startActivityForResult(intentCrop, CROP_PHOTO);
	}

}
