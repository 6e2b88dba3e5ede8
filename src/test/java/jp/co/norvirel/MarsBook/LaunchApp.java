/*
 * Starts the app under Robolectric as a user would, from splash to main screen, turns on the
 * telescope view through the settings dialog, then renders the window and the image views to PNG
 * files. The helper draw lays a view out at a fixed 800 x 480 and paints it into a bitmap, and
 * save writes any bitmap as a PNG.
 */
package jp.co.norvirel.MarsBook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn test -Dtest=LaunchApp): starts the app as a user would and
 * saves what MarsBook's views show under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class LaunchApp {

	@Test
	public void run() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advancing the main looper 50 ms runs whatever the splash queued, before its started
		// intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		MarsBook main = Robolectric.buildActivity(MarsBook.class, shadowOf(splash).getNextStartedActivity()).setup().get();

		// Settings: telescope view on, then back.
		main.findViewById(R.id.buttonSettings).performClick();
		// The same request intent is used to build the dialog and is then handed to receiveResult,
		// so the main screen sees the dialog's reply as the answer to its own request.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		SettingsDialog settings = Robolectric.buildActivity(SettingsDialog.class, request).setup().get();
		settings.mTelescopeViewOn.performClick();
		// The back key ends the dialog, which is where the result intent read on the next line is
		// taken from.
		settings.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(settings).getResultIntent());

		File dir = new File("target/screens");
		// mkdirs reports false when the directory already exists, and the result is ignored.
		dir.mkdirs();
		save(draw(main.getWindow().getDecorView()), new File(dir, "main.png"));
		save(bitmapOf(main.telescopeImage), new File(dir, "telescope.png"));
		save(bitmapOf(main.compassImage), new File(dir, "compass.png"));
		save(main.chart.moonImage, new File(dir, "moon.png"));
		main.findViewById(R.id.buttonObjects).performClick();
		save(draw(main.getWindow().getDecorView()), new File(dir, "object_list.png"));
		System.out.println("MarsBook: " + main.coordinateText.getText() + "; screens saved in " + dir.getAbsolutePath());
	}

	private static Bitmap bitmapOf(ImageView view) {
		// This assumes the view holds a BitmapDrawable; any other drawable throws
		// ClassCastException.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static Bitmap draw(View view) {
		// 800 x 480 px matches the w800dp-h480dp qualifiers, since mdpi maps one dp to one pixel.
		view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 800, 480);
		Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void save(Bitmap bitmap, File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
