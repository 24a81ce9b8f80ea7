/*
 * Checks the static helpers in Utils under Robolectric by calling them directly and asserting on
 * what they return, the SharedPreferences they write and the backgrounds they give a button. The
 * tests share only the application context; the bitmap test starts a local HTTP server so the
 * download goes over a real socket.
 */
package DalroVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Button;

import com.TelvaVex.Puzzle.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void picturePathReadsBackAndFilesAreChecked() throws IOException {
		// Slot 403 is the name PuzzleGame writes for the own-picture level at position 3 (position
		// + 400). A slot never written, like 404, reads back as an empty string.
		Utils.PutPicturePath(403, "/x/403.jpg", context);
		assertEquals("/x/403.jpg", Utils.GetPicturePath(403, context));
		assertEquals("", Utils.GetPicturePath(404, context));

		File file = File.createTempFile("pic", ".jpg");
		file.deleteOnExit();
		assertTrue(Utils.fileIsExists(file.getPath()));
		// The temp file exists, the same path with a suffix does not, and a null path gives false
		// rather than throwing.
		assertFalse(Utils.fileIsExists(file.getPath() + ".gone"));
		assertFalse(Utils.fileIsExists(null));
	}

	@Test
	public void musicAndSoundFlipTheSettingAndPicture() {
		Button button = new Button(context);
		// The argument is the current value and the call flips it: true in, false stored and
		// returned, and the button gets the off picture. setSound repeats this on its own
		// preferences file.
		assertFalse(Utils.setMusic(true, context, button));
		assertFalse(context.getSharedPreferences("music", 0).getBoolean("music", true));
		assertEquals(R.drawable.btn_change_music_off, shadowOf(button.getBackground()).getCreatedFromResId());
		assertTrue(Utils.setMusic(false, context, button));
		assertTrue(context.getSharedPreferences("music", 0).getBoolean("music", false));
		assertEquals(R.drawable.btn_change_music, shadowOf(button.getBackground()).getCreatedFromResId());

		assertFalse(Utils.setSound(true, context, button));
		assertFalse(context.getSharedPreferences("sound", 0).getBoolean("sound", true));
		assertEquals(R.drawable.btn_change_sound_off, shadowOf(button.getBackground()).getCreatedFromResId());
		assertTrue(Utils.setSound(false, context, button));
		assertTrue(context.getSharedPreferences("sound", 0).getBoolean("sound", false));
		assertEquals(R.drawable.btn_change_sound, shadowOf(button.getBackground()).getCreatedFromResId());
	}

	@Test
	public void weekAndWeatherTranslateKnownNamesOnly() {
		assertEquals("星期一", Utils.week("Mon"));
		assertEquals("星期日", Utils.week("Sunday"));
		// Lookups are exact: lower-case "mon" and "Rain" have no entry and give an empty string,
		// while short and long day names both map.
		assertEquals("", Utils.week("mon"));
		assertEquals("以晴为主", Utils.weather("Mostly Sunny"));
		assertEquals("多云", Utils.weather("partly_cloudy"));
		assertEquals("", Utils.weather("Rain"));
	}

	@Test
	public void numericAndCommandChecks() {
		assertTrue(Utils.isNumeric("0123"));
		assertTrue(Utils.isNumeric(""));
		assertFalse(Utils.isNumeric("-1"));
		// The first argument lists alternatives split by "|" and matches when any of them appears
		// inside the text. "(" tested against itself still gives false, so the pattern is not
		// compared as plain text.
		assertTrue(Utils.IsCommand("开始|start", "please start now"));
		assertFalse(Utils.IsCommand("stop", "please start now"));
		assertFalse(Utils.IsCommand("(", "("));
	}

	@Test
	public void cnAsciiIsUnpaddedHex() {
		// Each character becomes its code in hex with no zero padding: "A" is 0x41 and "B" is
		// 0x42, giving "4142", while the newline 0x0a gives only "a".
		assertEquals("4142", Utils.getCnASCII("AB"));
		assertEquals("a41", Utils.getCnASCII("\nA"));
	}

	@Test
	public void voiceNameForIndexOrDefault() {
		assertEquals("vixm", Utils.getVoiceName(0));
		assertEquals("vils", Utils.getVoiceName(9));
		// Index 10 lies past the named voices at 0 and 9 and yields the fallback name.
		assertEquals("xiaoyan", Utils.getVoiceName(10));
	}

	@Test
	public void bitmapLoadsFromUrlOrNull() throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(5, 7, BufferedImage.TYPE_INT_RGB), "png", png);
		final byte[] body = png.toByteArray();
		// Port 0 lets the system pick a free port, read back through getAddress. The handler
		// answers each request with the 5 x 7 PNG and its exact length.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pic.png", new HttpHandler() {

			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		try {
			Bitmap bitmap = Utils.returnBitMap("http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png");
			assertEquals(5, bitmap.getWidth());
			assertEquals(7, bitmap.getHeight());
		} finally {
			server.stop(0);
		}

		assertNull(Utils.returnBitMap("not a url"));
		// Binding port 0 and then closing the socket leaves a port nothing listens on, so the
		// request fails and returnBitMap gives null, as it does for a string that is not a URL.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		assertNull(Utils.returnBitMap("http://127.0.0.1:" + closedPort + "/pic.png"));
	}
}
