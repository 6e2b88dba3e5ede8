/*
 * Checks astronomy results of the app's classes against fixed expected values, all computed for an
 * observer at latitude 35.7 and longitude 139.7 on a UTC+9 clock. The tests cover the Sun's place
 * through two separate renderer chains, the day Mars is closest, conjunction separations, Saturn's
 * ring texture choice and comet places. The static helpers tokyo, at and separationDeg are shared
 * here, and tokyo is also imported by MainScreenTest and MoonTest.
 */
package jp.co.norvirel.MarsBook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AstronomyTest {

	static final CoordMath MATH = new CoordMath();

	/** Tokyo wall-clock time (UTC+9), the time base every caller uses. */
	static Calendar tokyo(int year, int month, int day, int hour, int minute) {
		// clear() wipes the current instant, so the seconds and milliseconds of the moment the
		// test runs do not leak into the result.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+09:00"));
		c.clear();
		// Calendar months are 0-based, so a month argument of 6 is stored as field value 5.
		c.set(year, month - 1, day, hour, minute, 0);
		return c;
	}

	static Ephemeris at(Calendar c) {
		Ephemeris eph = new Ephemeris();
		eph.computePositions(StarChartGLSurfaceView.calendarToEpoch(c, 9.0), 35.7, 139.7);
		return eph;
	}

	static double separationDeg(CoordMath.Spherical a, CoordMath.Spherical b) {
		// Each position is rebuilt with radius 1, so both vectors have unit length and their dot
		// product is the cosine of the angle between them. Math.min clamps rounding just above 1,
		// which would make acos return NaN.
		CoordMath.Vector3 u = MATH.toCartesian(MATH.createSpherical(1, a.longitude, a.latitude));
		CoordMath.Vector3 v = MATH.toCartesian(MATH.createSpherical(1, b.longitude, b.latitude));
		return Math.toDegrees(Math.acos(Math.min(1, u.x * v.x + u.y * v.y + u.z * v.z)));
	}

	@Test
	public void sunPlaceFromSkyRendererChainMatchesPublishedAndMoonRendererChain() {
		// Each row holds the clock hour, the expected altitude and the expected azimuth, in
		// degrees.
		double[][] cases = { { 12, 77.2, 198.0 }, { 19, -0.8, 300.0 } }; // JST hour, altitude, azimuth
		for (double[] expected : cases) {
			Calendar c = tokyo(2018, 6, 21, (int) expected[0], 0);
			SkyRenderer sky = new SkyRenderer();
			sky.setup(new Ephemeris(), true, 480, 320, 1);
			sky.setLocation(35.7, 139.7, 9.0);
			// The sidereal angle is set by hand from the same calendar and longitude before
			// updateEphemeris reads the time.
			sky.siderealAngle = sky.siderealTime(c, 139.7);
			sky.updateEphemeris(c);
			// Rotating the Sun's direction by sky.forward puts it in the horizon frame, where the
			// asserts read latitude as altitude and longitude as azimuth.
			CoordMath.Spherical sun = MATH.toSpherical(MATH.rotate(sky.forward, MATH.toCartesian(sky.solarSystem.positions[0])));
			assertEquals(expected[1], Math.toDegrees(sun.latitude), 0.4);
			assertEquals(expected[2], Math.toDegrees(sun.longitude), 0.6);

			MoonRenderer moon = new MoonRenderer();
			moon.setState(new Ephemeris(), 0, 0, 35.7, 139.7, 9.0);
			moon.computeGeometry(c, true);
			CoordMath.HorizonCoord h = moon.projectToHorizon(moon.ephemeris.positions[0]);
			// The second chain goes through MoonRenderer.projectToHorizon. It must agree with the
			// first within 0.05°, much tighter than the 0.4° and 0.6° allowed against the
			// published values.
			assertEquals(Math.toDegrees(sun.latitude), Math.toDegrees(h.altitude), 0.05);
			assertEquals(Math.toDegrees(sun.longitude), Math.toDegrees(h.azimuth), 0.05);
		}
	}

	@Test
	public void marsSystemFindsTheClosestApproachOf2018() {
		MarsSystem mars = new MarsSystem(Bitmap.createBitmap(256, 64, Bitmap.Config.ARGB_8888));
		Ephemeris eph = new Ephemeris();
		float closest = Float.MAX_VALUE;
		int closestDay = 0;
		// The default Calendar is lenient, so days 32 to 37 roll over into the next month. For
		// example, day 32 of month 7 becomes day 1 of month 8.
		for (int day = 25; day <= 37; day++) {
			long ms = StarChartGLSurfaceView.calendarToEpoch(tokyo(2018, 7, day, 12, 0), 9.0);
			mars.setState(eph, ms, StarChartGLSurfaceView.localSiderealTime(ms, 139.7), 35.7, 1.0f);
			mars.updatePatch(0, 800, 480);
			// The strict comparison keeps the earlier day when two days give equal distances.
			if (mars.marsDistance < closest) {
				closest = mars.marsDistance;
				closestDay = day;
			}
		}
		assertEquals(31, closestDay);
		assertEquals(0.3849, closest, 0.002);
	}

	@Test
	public void conjunctionEventsBringTheirPlanetsTogether() {
		for (int index = 1; index <= 2; index++) {
			ConjunctionEvent event = new ConjunctionEvent(index);
			Ephemeris eph = at(event.eventTime);
			// Each event supplies its own time and the two body indices, so the separation is
			// measured at the instant the event names.
			double separation = separationDeg(eph.positions[event.planetAId], eph.positions[event.planetBId]);
			assertTrue("event " + index + ": " + separation, separation < 0.4);
		}
	}

	@Test
	public void saturnRingTiltPicksTheWidestOpenTextureIn2017() {
		Ephemeris eph = at(tokyo(2017, 10, 15, 21, 0));
		SaturnRingRenderer ring = new SaturnRingRenderer(Ephemeris.Body.SATURN.index(), eph);
		ring.setBody(eph, 1.0f);
		for (int i = 0; i < 9; i++) {
			// The fake handles 100 to 108 make the bound value show which of the nine textures was
			// picked; handle 100 is index 0.
			ring.ringTextures[i] = 100 + i;
		}
		int[] bound = { -1 };
		// The anonymous subclass records the texture instead of drawing, so no GL context is
		// needed. The ring.new syntax is required because RingMesh is an inner class of the
		// renderer.
		ring.ringMesh = ring.new RingMesh() {
			@Override
			public void draw(ShaderProgram.ShaderHandles h, int ringTexture) {
				bound[0] = ringTexture;
			}
		};
		ring.draw(null, eph);
		assertEquals(26.9, Math.toDegrees(eph.saturnPole().latitude), 0.3);
		assertEquals(100, bound[0]);
	}

	@Test
	public void cometPlacesFollowTheirPublishedOrbits() {
		CometCatalog catalog = new CometCatalog();
		catalog.loadComets();
		// C/2011 L4 (PANSTARRS) came closest to the Earth, 1.09 AU, on 2013-03-05.
		OrbitCatalog.OrbitElements panstarrs = catalog.comets.get(1);
		double[] distance = new double[3];
		for (int i = 0; i < 3; i++) {
			// Samples are taken 4 days apart at days 1, 5 and 9. The middle sample must be near
			// 1.09 and also the smallest of the three.
			Calendar c = tokyo(2013, 3, 1 + 4 * i, 9, 0);
			catalog.computePlace(panstarrs, StarChartGLSurfaceView.calendarToEpoch(c, 9.0), at(c));
			distance[i] = panstarrs.state.distance;
		}
		assertEquals(1.09, distance[1], 0.02);
		assertTrue(distance[1] < distance[0] && distance[1] < distance[2]);
		// C/2012 S1 (ISON) passed 0.0125 AU from the Sun at perihelion, 2013-11-28 18:15 UT.
		OrbitCatalog.OrbitElements ison = catalog.comets.get(0);
		// The UT time in the comment plus nine hours crosses midnight: 18:15 UT becomes 03:15 on
		// the next local day.
		Calendar perihelion = tokyo(2013, 11, 29, 3, 16);
		Ephemeris eph = at(perihelion);
		catalog.computePlace(ison, StarChartGLSurfaceView.calendarToEpoch(perihelion, 9.0), eph);
		assertTrue(separationDeg(ison.state, eph.positions[Ephemeris.Body.SUN.index()]) < 1.0);
	}
}
