/*
 * Static helpers with no state of their own. setMusic and setSound flip a boolean, save it in a
 * preferences file named after the setting, and swap the button background to match.
 * PutPicturePath and GetPicturePath store a path string under a file and a key that are both the
 * position in decimal. The rest are plain conversions: weekday and weather names to Chinese
 * labels, a digit check, a hex dump of a string's bytes, a regex containment test and an
 * index-to-voice-name lookup. There is also a blocking HTTP fetch that decodes an image into a
 * Bitmap.
 */
package DalroVan;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Button;

import com.TelvaVex.Puzzle.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
	

	/**
	 * Returns true only when File.exists reports true. Any exception, such as the
	 * NullPointerException that new File(null) throws, yields false.
	 */
	public static boolean fileIsExists(String filePath) {
		
		try {
			
			File f=new File(filePath);
			if(f.exists()) {
			
				return true;
			}
			
			
		
		
		}catch (Exception e) {
			
			return false;
		}
		return false;
		
	}
	
	/** 设置音乐 */
	public static boolean setMusic(boolean isMusic,Context context,Button bt_Music) {
		// The argument is the current state and the return value is the new one. For example,
		// passing true saves false under "music", shows the off drawable and returns false. commit
		// writes the change before the method returns.
		SharedPreferences preferences = context.getSharedPreferences("music", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		if (isMusic) {
			isMusic = false;
			editor.putBoolean("music", false);
			bt_Music.setBackgroundResource(R.drawable.btn_change_music_off);
			editor.commit();
			return isMusic;

		} else {
			isMusic = true;
			editor.putBoolean("music", true);
			bt_Music.setBackgroundResource(R.drawable.btn_change_music);
			editor.commit();
			return isMusic;

		}
	}
	
	/**
	 * Uses the same toggle as setMusic, with the "sound" file and key and the sound drawables.
	 * Passing false saves true, shows btn_change_sound and returns true.
	 */
	public static boolean setSound(boolean isSound,Context context,Button bt_Sound) {
		
		SharedPreferences preferences = context.getSharedPreferences("sound", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		if (isSound) {
			isSound = false;
			editor.putBoolean("sound", false);
			bt_Sound.setBackgroundResource(R.drawable.btn_change_sound_off);
			editor.commit();
			return isSound;

		} else {
			isSound = true;
			editor.putBoolean("sound", true);
			bt_Sound.setBackgroundResource(R.drawable.btn_change_sound);
			editor.commit();
			return isSound;

		}
	}
	
	/**保存图片信息到SharedPreferences*/
	public static void PutPicturePath(int iPos,String picturePath,Context context) {
		
		// Each position gets its own preferences file, named the same as its key, so position 3
		// reads and writes file "3", key "3".
		SharedPreferences preferences = context.getSharedPreferences(Integer.toString(iPos), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(Integer.toString(iPos), picturePath);
		editor.commit();
	}
	
	/**从SharedPreferences里面读取图片信息*/
	
	public static String GetPicturePath(int iPos,Context context) {
		
		SharedPreferences preferences = context.getSharedPreferences(Integer.toString(iPos), Context.MODE_PRIVATE);
		// Returns the empty string when nothing has been stored for this position.
		return preferences.getString(Integer.toString(iPos), "");
	
	}
	

	

	/**将英文星期转换为中文*/
	public static String week(String enWeek) {
		// Only the exact three-letter or full English names match, and the comparison is
		// case-sensitive. Anything else, including "mon", returns the empty string, and a null
		// argument throws NullPointerException.
		if(enWeek.equals("Mon")||enWeek.equals("Monday")) {
			return "星期一";
		}else if(enWeek.equals("Tue")||enWeek.equals("Tuesday")) {
			return "星期二";
		}else if(enWeek.equals("Wed")||enWeek.equals("Wednesday")) {
			return "星期三";
		}else if(enWeek.equals("Thu")||enWeek.equals("Thursday")) {
			return "星期四";
		}else if(enWeek.equals("Fri")||enWeek.equals("Friday")) {
			return "星期五";
		}else if(enWeek.equals("Sat")||enWeek.equals("Saturday")) {
			return "星期六";
		}else if(enWeek.equals("Sun")||enWeek.equals("Sunday")) {
			return "星期日";
		}else {
			return "";
		}
		
	}
	
	/** 验证是否为数字 */

	public static boolean isNumeric(String str) {
		
		// The * quantifier lets zero digits match. So "" and "123" return true, while "12a" and
		// "-1" return false, because matches() requires the whole string to fit.
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
		
		
	}
	
	/**将英文天气转化为中文*/
	
	public static String weather(String enWeather) {
		
			// Keys mix capitalised phrases and lower-case tokens, and all are compared exactly. An
			// unlisted key returns the empty string.
			if(enWeather.equals("Clear")) {
				return "晴";
			}else if(enWeather.equals("Mostly Sunny")) {
				return "以晴为主";
			}else if(enWeather.equals("Partly Sunny")||enWeather.equals("partly_cloudy")) {
				return "多云";
			}else if(enWeather.equals("Chance of Rain")) {
				return "晴转雨";
			}else if(enWeather.equals("storm")) {
				return "暴雨";
			}else if(enWeather.equals("thunderstorm")) {
					return "雷阵雨";
			}else if(enWeather.equals("fog")) {
				return "大雾";
			}else if(enWeather.equals("haze")) {
				return "有雾";
			}else if(enWeather.equals("rain")) {
				return "雨";
			}else if(enWeather.equals("heavyrain")) {
				return "大雨";
			}else if(enWeather.equals("lightrain")) {
				return "小雨";
			}else if(enWeather.equals("heavyrain")) {
				return "大雨";
			}else if(enWeather.equals("snow")) {
				return "有雪";
			}
			
			else { return "";}
	}
	
	/**从网络地址加载图片*/
	
	  public static Bitmap returnBitMap(String imgUrl) {
	        // Performs a blocking network request, and Android rejects such requests on the main
	        // thread.
	        URL myImgUrl = null;
	        Bitmap bitmap = null;
	        try {
	            myImgUrl = new URL(imgUrl);
	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	        }
	        // A malformed URL leaves myImgUrl null, so the method returns null without opening a
	        // connection.
	        if (myImgUrl == null) {
	            return bitmap;
	        }
	        try {
	            HttpURLConnection conn = (HttpURLConnection) myImgUrl.openConnection();
	            conn.setDoInput(true);
	            conn.connect();
	            InputStream is = conn.getInputStream();
	            // decodeStream returns null when the data cannot be decoded as an image, so
	            // callers get null from every failing path.
	            bitmap = BitmapFactory.decodeStream(is);
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        return bitmap;
	    }
	  
	  /**将字符串转换成十六进制字符*/
	  
	  public static String getCnASCII(String cnStr) {  
	         // Each byte is masked to 0..255 and written in hex without zero padding. For example,
	         // "AB" gives "4142", and a byte 0x0A becomes "a". The bytes come from the platform
	         // default charset.
	         StringBuffer strBuf = new StringBuffer();  
	         
	         byte[] bGBK = cnStr.getBytes(); 
	         for (int i = 0; i < bGBK.length; i++) {  
	             strBuf.append(Integer.toHexString(bGBK[i] & 0xff));  
	         }  
	         return strBuf.toString();  
	}
	  

		/**
		 * 判断文本中是否包含命令
		 */
		public static boolean IsCommand(String commandName,String rQuestion)
		{
			// commandName is compiled as a regular expression, so characters such as . or ( keep
			// their regex meaning. An invalid pattern or a null input lands in the catch and
			// returns false. Otherwise the result is true when at least one match is found.
			int nCount = 0;
			boolean bIsCommand = false;
			try{
				Pattern p = Pattern.compile(commandName);
				Matcher m = p.matcher(rQuestion);
				while(m.find()){
					nCount++;
				}
				if(nCount < 1)
				{
					bIsCommand = false;
				}else
				{
					bIsCommand = true;
				}
			}catch(Exception ex)
			{
				bIsCommand = false;
			}
			return bIsCommand;
		}
		
		
		/** 获得发音人角色 */

		public static String getVoiceName(int voiceIndex) {
			// Indices 0 to 9 each pick a fixed name. Any other index, negatives included, falls
			// through to the default "xiaoyan".
			String voice = "xiaoyan";
			switch (voiceIndex) {
			case 0:
				voice = "vixm";
				break;
			case 1:
				voice = "vixl";
				break;
			case 2:
				voice = "vixr";
				break;
			case 3:
				voice = "vixyun";
				break;
			case 4:
				voice = "vixk";
				break;
			case 5:
				voice = "vixqa";
				break;
			case 6:
				voice = "vixying";
				break;
			case 7:
				voice = "vixx";
				break;
			case 8:
				voice = "vinn";
				break;

			case 9:
				voice = "vils";
				break;
			}
			return voice;
		}

		
		}
