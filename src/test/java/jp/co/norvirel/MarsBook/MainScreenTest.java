/*
 * Drives the main activity through its buttons, list rows and settings dialog, then checks the
 * chart's state, the coordinate text and the pixels of the rendered images. Each test gets a new
 * activity from start(). The helpers clickRow, telescopeRow and settingsRoundTrip stand in for
 * user taps, and bitmapOf reads an ImageView's bitmap.
 */
package jp.co.norvirel.MarsBook;

import static jp.co.norvirel.MarsBook.AstronomyTest.tokyo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

	MarsBook main;

	@Before
	public void start() {
		// A new activity per test keeps settings and chart state from carrying over between tests.
		main = Robolectric.buildActivity(MarsBook.class).setup().get();
	}

	/** Clicks a row of the list that a button opened, as the user would. */
	void clickRow(int button, int position) {
		main.findViewById(button).performClick();
		// The adapter builds the row view (with no view to reuse), and clicking it fires that
		// row's own click handler.
		main.adapter.getView(position, null, main.objectList).performClick();
	}

	int telescopeRow(String name) {
		for (int i = 0; i < main.adapter.getCount(); i++) {
			if (main.adapter.names[i].equals(name)) {
				return i;
			}
		}
		// Failing with the name makes a missing telescope entry show up plainly in the test
		// report.
		throw new AssertionError(name);
	}

	/** Opens the settings, lets the dialog change them and returns its result to the main screen. */
	Intent settingsRoundTrip(int... clicks) {
		main.findViewById(R.id.buttonSettings).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		SettingsDialog dialog = Robolectric.buildActivity(SettingsDialog.class, request).setup().get();
		for (int id : clicks) {
			dialog.findViewById(id).performClick();
		}
		dialog.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
		return request;
	}

	static Bitmap bitmapOf(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void objectListCentresTheChartOnTheChosenBody() {
		// Object rows are indexed like the bodies, so a body's index doubles as its row position.
		clickRow(R.id.buttonObjects, Ephemeris.Body.MOON.index());
		assertEquals(Ephemeris.Body.MOON.index(), main.chart.targetIndex);
		clickRow(R.id.buttonObjects, Ephemeris.Body.MARS.index());
		assertEquals(View.GONE, main.objectList.getVisibility());
		assertEquals(Ephemeris.Body.MARS.index(), main.chart.targetIndex);
		CoordMath.Spherical mars = main.chart.ephemeris.positions[Ephemeris.Body.MARS.index()];
		// Right ascension in hours is degrees divided by 15. For example, 262.5° gives 17.5 h,
		// shown as 17h 30.0m; the declination keeps its sign through %+.
		double hours = Math.toDegrees(mars.longitude) / 15;
		assertEquals(String.format(Locale.US, "Mars  RA %02dh %04.1fm  Dec %+.1f°", (int) hours, (hours - (int) hours) * 60,
				Math.toDegrees(mars.latitude)), main.coordinateText.getText().toString());
	}

	@Test
	public void eventRowSetsTheTimeToTheEvent() {
		// The row two past Pluto's maps to events[1].
		clickRow(R.id.buttonObjects, Ephemeris.Body.PLUTO.index() + 2);
		Calendar expected = main.events[1].eventTime;
		assertEquals(StarChartGLSurfaceView.calendarToEpoch(expected, 9.0), main.chart.timeMillis);
		assertEquals(Ephemeris.Body.MARS.index(), main.chart.targetIndex);
		assertTrue(main.coordinateText.getText().toString().startsWith(main.events[1].title));
	}

	@Test
	public void telescopeListSetsTheFieldOfViewOfTheCircles() {
		main.findViewById(R.id.buttonTelescopes).performClick();
		clickRow(R.id.buttonTelescopes, telescopeRow("C14 SCT OTA"));
		// 52 × 20 / 3910 ≈ 0.266 is the expected field of view.
		assertEquals(52.0f * 20.0f / 3910.0f, main.chart.fieldOfView, 1e-4);
		assertEquals(2, main.flip());
		clickRow(R.id.buttonTelescopes, telescopeRow("ASCOT ZR7X50(Binoculars)"));
		assertEquals(6.4f, main.chart.fieldOfView, 1e-4);
		// Row 0 closes the list and leaves the last field of view (6.4) in place.
		clickRow(R.id.buttonTelescopes, 0);
		assertEquals(View.GONE, main.objectList.getVisibility());
		assertEquals(6.4f, main.chart.fieldOfView, 1e-4);
		// Creating the surface and drawing one frame with null GL arguments copies the field of
		// view into both circle sets.
		main.chart.onSurfaceCreated(null, null);
		main.chart.onDrawFrame(null);
		assertEquals(6.4f, main.chart.fieldCircles.angles[0], 1e-4);
		assertEquals(6.4f, main.chart.targetCircles.angles[0], 1e-4);
	}

	@Test
	public void settingsRoundTripAppliesEachReturnedValue() {
		Intent request = settingsRoundTrip(R.id.segment1r, R.id.segment4l, R.id.segment5r, R.id.segment2l, R.id.segment3l);
		// The request extras hold the values sent to the dialog, not the ones it returned, so
		// NightVision is still false here.
		assertFalse(request.getBooleanExtra("NightVision", true));
		assertEquals(1, request.getIntExtra("IxEnglish", -1));
		assertTrue(main.chart.nightVision);
		assertFalse(main.chart.guideLine);
		assertTrue(main.chart.telescopeView);
		assertEquals(View.VISIBLE, main.telescopeImage.getVisibility());
		assertTrue(main.coordinateText.getText().toString().contains("Alt"));
		assertEquals(0, main.chart.gridLines);
	}

	@Test
	public void helpLinkOpensTheHelpPageInTheWebView() {
		main.findViewById(R.id.buttonSettings).performClick();
		SettingsDialog dialog = Robolectric.buildActivity(SettingsDialog.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		dialog.findViewById(R.id.textView6).performClick();
		SbglWebView web = Robolectric.buildActivity(SbglWebView.class, shadowOf(dialog).getNextStartedActivity()).setup().get();
		assertEquals("file:///android_asset/help_en.html", shadowOf(web.webView).getLastLoadedUrl());
		assertEquals("Help", web.getTitle().toString());
	}

	@Test
	public void telescopeViewShowsMarsDiscAtTheCentre() {
		main.chart.setTime(tokyo(2018, 7, 31, 23, 0));
		main.findViewById(R.id.buttonTelescopes).performClick();
		clickRow(R.id.buttonTelescopes, telescopeRow("C14 SCT OTA"));
		settingsRoundTrip(R.id.segment5r);
		Bitmap eyepiece = bitmapOf(main.telescopeImage);
		int centre = eyepiece.getPixel(eyepiece.getWidth() / 2, eyepiece.getHeight() / 2);
		// SecondaryColorTable fills every cell with R 200, G 95, B 55, so this colour at the
		// centre means the Mars art was drawn there. The pixel 20 px up and left must be the plain
		// sky colour.
		assertEquals(Color.rgb(200, 95, 55), centre);
		assertEquals(Color.rgb(0x0a, 0x33, 0x66), eyepiece.getPixel(eyepiece.getWidth() / 2 - 20, eyepiece.getHeight() / 2 - 20));
	}

	@Test
	public void skyRendererDrawsUranusAtItsMinimumSize() {
		main.chart.setTime(tokyo(2018, 7, 31, 23, 0));
		CoordMath.HorizonCoord uranus = main.chart.horizon(main.chart.ephemeris.positions[Ephemeris.Body.URANUS.index()]);
		main.skyRenderer.setLocation(main.chart.latitude, main.chart.longitude, main.chart.timeZone);
		// The sky is rendered aimed straight at Uranus's azimuth and altitude, so its disc lands
		// in the frame.
		Bitmap sky = main.skyRenderer.renderFlipped(main.chart.time, Math.toDegrees(uranus.azimuth), Math.toDegrees(uranus.altitude), 0, 1.0f, 0, 0);
		int disc = 0;
		for (int y = 0; y < sky.getHeight(); y++) {
			for (int x = 0; x < sky.getWidth(); x++) {
				// Only pixels of exactly this colour count toward the disc; more than 20 of them
				// are required.
				disc += sky.getPixel(x, y) == Color.rgb(160, 160, 255) ? 1 : 0;
			}
		}
		assertTrue(disc > 20);
	}

	@Test
	public void skyBitmapPaintsOnlyTheLabelsOfItsOwnFrame() {
		main.skyRenderer.renderBitmap(0, 0, 35.7, 139.7, 9, 0, 1.0f);
		// A second render with a different first argument must replace the labels, not add to
		// them, so Uranus is listed exactly once.
		main.skyRenderer.renderBitmap(6, 0, 35.7, 139.7, 9, 0, 1.0f);
		int uranus = 0;
		for (SkyRenderer.Label label : main.skyRenderer.labels) {
			uranus += label.label.equals(Ephemeris.Body.URANUS.localizedName(main.language)) ? 1 : 0;
		}
		assertEquals(1, uranus);
	}

	@Test
	public void nightVisionReachesEveryPart() {
		settingsRoundTrip(R.id.segment1r, R.id.segment5r);
		main.findViewById(R.id.buttonObjects).performClick();
		// In night vision the object list holds just 3 rows.
		assertEquals(3, main.adapter.getCount());
		assertTrue(main.chart.nightVision);
		Bitmap eyepiece = bitmapOf(main.telescopeImage);
		int sky = eyepiece.getPixel(eyepiece.getWidth() / 2 - 20, eyepiece.getHeight() / 2 - 20);
		// Zero green and blue leaves only red in both the eyepiece sky and the compass.
		assertEquals(0, Color.green(sky) + Color.blue(sky));
		int compass = bitmapOf(main.compassImage).getPixel(4, 4);
		assertEquals(0, Color.green(compass) + Color.blue(compass));
	}
}
