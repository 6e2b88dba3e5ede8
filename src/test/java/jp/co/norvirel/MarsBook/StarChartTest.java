/*
 * Robolectric tests that launch the MarsBook activity, draw one frame of its star chart at a fixed
 * Tokyo time, and check the geometry that frame built. Helpers take the first vertex of a sprite
 * or label buffer as a unit direction, rotate it into the horizon frame with the chart's own
 * matrix, and measure angles between directions.
 */
package jp.co.norvirel.MarsBook;

import static jp.co.norvirel.MarsBook.AstronomyTest.tokyo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.opengl.Matrix;

import java.nio.FloatBuffer;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StarChartTest {

	/** The chart of MarsBook drawn through one frame at the given time. */
	static StarChartGLSurfaceView drawnChart(Calendar time) {
		StarChartGLSurfaceView chart = Robolectric.buildActivity(MarsBook.class).setup().get().chart;
		chart.setTime(time);
		// The GL callbacks get a null GL and are called by hand in created, changed, draw order,
		// so the frame reflects the time set above.
		chart.onSurfaceCreated(null, null);
		chart.onSurfaceChanged(null, 800, 480);
		chart.onDrawFrame(null);
		return chart;
	}

	static float[] unit(FloatBuffer buffer, int vertex) {
		// Vertices are packed three floats each, and w is 0 so the vector is treated as a
		// direction.
		float[] v = { buffer.get(vertex * 3), buffer.get(vertex * 3 + 1), buffer.get(vertex * 3 + 2), 0 };
		float length = Matrix.length(v[0], v[1], v[2]);
		return new float[] { v[0] / length, v[1] / length, v[2] / length, 0 };
	}

	/** An equatorial sprite vertex turned into the chart's horizon frame. */
	static float[] inHorizonFrame(StarChartGLSurfaceView chart, FloatBuffer sprite) {
		float[] v = new float[4];
		Matrix.multiplyMV(v, 0, StarChartGLSurfaceView.toGl(chart.equatorToHorizonGl()), 0, unit(sprite, 0), 0);
		return v;
	}

	static double angleDeg(float[] a, float[] b) {
		// Rounding can push the dot product of unit vectors just above 1, where acos would return
		// NaN.
		return Math.toDegrees(Math.acos(Math.min(1, a[0] * b[0] + a[1] * b[1] + a[2] * b[2])));
	}

	@Test
	public void frameDrawsMarsSpriteInMarsDirectionAtTheCentreOfView() {
		StarChartGLSurfaceView chart = drawnChart(tokyo(2018, 7, 31, 23, 0));
		int mars = Ephemeris.Body.MARS.index();
		float[] sprite = inHorizonFrame(chart, chart.planets.bodySprites.get(mars).vertices);
		CoordMath.HorizonCoord h = chart.horizon(chart.ephemeris.positions[mars]);
		// Altitude 0 and azimuth 0 give (-1, 0, 0), and azimuth 90° gives (0, 0, -1).
		float[] expected = { (float) (-Math.cos(h.altitude) * Math.cos(h.azimuth)), (float) Math.sin(h.altitude),
				(float) (-Math.cos(h.altitude) * Math.sin(h.azimuth)), 0 };
		assertEquals(0, angleDeg(sprite, expected), 0.05);
		float[] eye = new float[4];
		Matrix.multiplyMV(eye, 0, chart.view, 0, sprite, 0);
		// An eye-space z of -1 for a unit vector puts it straight down the view axis.
		assertEquals(-1, eye[2], 1e-3);
		assertNotNull(chart.marsPathLine.line);
		assertEquals(chart.marsPath.length, chart.marsPathLine.line.vertexCount);
	}

	@Test
	public void everyHourLineOfTheGridLiesOnItsSphere() {
		SkyGridRenderer.GridLine line = (SkyGridRenderer.GridLine) new SkyGridRenderer().segments.get(0);
		for (int i = 0; i < line.vertexCount; i++) {
			assertEquals(10, Matrix.length(line.vertices.get(i * 3), line.vertices.get(i * 3 + 1), line.vertices.get(i * 3 + 2)), 1e-3);
		}
	}

	@Test
	public void sunSetsBetweenTheWestAndNorthwestLabels() {
		StarChartGLSurfaceView chart = drawnChart(tokyo(2018, 6, 21, 19, 0));
		float[] sun = inHorizonFrame(chart, chart.planets.bodySprites.get(Ephemeris.Body.SUN.index()).vertices);
		assertEquals(0, sun[1], 0.03);
		// labels S, SW, W, NW, N, NE, E, SE
		double west = angleDeg(sun, unit(((CompassRenderer.DirectionLabel) chart.compass.labels.get(2)).vertexBuffer, 0));
		double northwest = angleDeg(sun, unit(((CompassRenderer.DirectionLabel) chart.compass.labels.get(3)).vertexBuffer, 0));
		// West and northwest are 45° apart, so a sum of 45 places the sun on the arc between them.
		assertEquals(45, west + northwest, 1.0);
		assertEquals(15, northwest, 3.0);
	}
}
