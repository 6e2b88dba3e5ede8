/*
 * Checks the Moon's phase image, the predicted contact times of a total lunar eclipse and the
 * drawn eclipse trail. Each chart comes from a new main activity, and the geometry helpers are
 * borrowed from StarChartTest. litFraction measures how much of the phase image is lit.
 */
package jp.co.norvirel.MarsBook;

import static jp.co.norvirel.MarsBook.AstronomyTest.tokyo;
import static jp.co.norvirel.MarsBook.StarChartTest.angleDeg;
import static jp.co.norvirel.MarsBook.StarChartTest.drawnChart;
import static jp.co.norvirel.MarsBook.StarChartTest.inHorizonFrame;
import static jp.co.norvirel.MarsBook.StarChartTest.unit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoonTest {

	static StarChartGLSurfaceView chart() {
		return Robolectric.buildActivity(MarsBook.class).setup().get().chart;
	}

	/** Share of the disc brighter than the dark side (0.3 of the grey). */
	static double litFraction(Bitmap moon) {
		int lit = 0, disc = 0;
		// The radius is reduced by 3 px to leave out the anti-aliased rim, and the +0.5 tests
		// pixel centres.
		double r = moon.getWidth() / 2.0 - 3;
		for (int y = 0; y < moon.getHeight(); y++) {
			for (int x = 0; x < moon.getWidth(); x++) {
				if (Math.hypot(x + 0.5 - moon.getWidth() / 2.0, y + 0.5 - moon.getHeight() / 2.0) < r) {
					disc++;
					// A pixel counts as lit when its red channel is above 120.
					lit += Color.red(moon.getPixel(x, y)) > 120 ? 1 : 0;
				}
			}
		}
		return (double) lit / disc;
	}

	@Test
	public void contactsOfTheTotalLunarEclipseOf2018July27() {
		StarChartGLSurfaceView chart = chart();
		chart.setTime(tokyo(2018, 7, 27, 12, 0));
		// umbra first contact 18:24, total 19:30-21:13, greatest 20:22, last contact 22:19 UT
		int[][] published = { { 28, 3, 24 }, { 28, 4, 30 }, { 28, 5, 22 }, { 28, 6, 13 }, { 28, 7, 19 } };
		for (int i = 0; i < published.length; i++) {
			long expected = StarChartGLSurfaceView.calendarToEpoch(tokyo(2018, 7, published[i][0], published[i][1], published[i][2]), 9.0);
			long found = StarChartGLSurfaceView.calendarToEpoch(chart.eclipseContacts[i], 9.0);
			// The allowed error is 10 minutes, which is 600,000 ms.
			assertEquals("contact " + i, expected, found, 10 * 60000);
		}
	}

	@Test
	public void phaseImageIsHalfLitAtFirstQuarterAndFullyLitAtFullMoon() {
		StarChartGLSurfaceView chart = chart();
		chart.setTime(tokyo(2018, 7, 20, 4, 52));
		assertEquals(0.5, litFraction(chart.moonImage), 0.1);
		chart.setTime(tokyo(2018, 8, 26, 20, 56));
		assertTrue(litFraction(chart.moonImage) > 0.95);
	}

	@Test
	public void eclipsePathReachesOrbitTrailWhereTheMoonIs() {
		StarChartGLSurfaceView before = chart();
		before.setTime(tokyo(2018, 7, 27, 12, 0));
		StarChartGLSurfaceView chart = drawnChart(before.eclipseContacts[0]);
		// the first middle point of the trail is the Moon at first contact
		float[] trail = unit(chart.eclipseTrail.middleSegment.vertices, 0);
		float[] moon = inHorizonFrame(chart, chart.planets.bodySprites.get(Ephemeris.Body.MOON.index()).vertices);
		assertEquals(0, angleDeg(trail, moon), 0.3);
		// The middle segment holds segmentCount + 1 vertices, one for each eclipse path point.
		assertEquals(chart.moonRenderer.segmentCount + 1, chart.eclipseTrail.middleSegment.vertexCount);
		// points missing beside the ends are left out like the other missing ones
		CoordMath.HorizonCoord[] gaps = chart.eclipsePath.clone();
		gaps[1] = gaps[gaps.length - 2] = null;
		assertEquals(chart.moonRenderer.segmentCount - 1, new OrbitTrail(gaps).middleSegment.vertexCount);
	}
}
