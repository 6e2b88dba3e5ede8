/*
 * Checks that the splash screen starts the main activity, finishes itself and stores a true
 * startup flag in preferences. It also checks that the main screen opens showing a coordinate line
 * that begins with "Mars".
 */
package jp.co.norvirel.MarsBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void splashStartsMainScreenAndFinishes() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MarsBook.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// The default is false, so this passes only if the splash actually wrote true.
		assertTrue(splash.getSharedPreferences("StarBookGLStartUp", 0).getBoolean("StartUp", false));
		MarsBook main = Robolectric.buildActivity(MarsBook.class, next).setup().get();
		assertTrue(main.coordinateText.getText().toString().startsWith("Mars"));
	}
}
