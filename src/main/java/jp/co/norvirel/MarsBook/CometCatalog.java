/*
 * Finds a comet's place from its orbital elements. trueAnomaly solves the orbit for true anomaly
 * and radius. computePlace builds a heliocentric ecliptic vector from them and stores its angles
 * on the element record. It then rotates that vector to the equator and subtracts Earth's vector,
 * taken from an Ephemeris that must already be computed for the same instant.
 */
package jp.co.norvirel.MarsBook;

/**
 * OrbitCatalog の彗星を読み込み、軌道要素から指定時刻の位置を求める。
 */
public class CometCatalog extends OrbitCatalog {

	public CoordMath math = new CoordMath();

	/**
	 * e の位置を求める: state は地心の赤道座標 (今日の分点、距離 AU)、eclipticLongitude と
	 * eclipticLatitude は日心黄道座標 (J2000)。eph は同じ時刻 ms で位置計算済みのこと。
	 */
	public void computePlace(OrbitElements e, long ms, Ephemeris eph) {
		// Converting ms to days puts the time on the ephemeris day scale, so the difference counts
		// days from perihelion passage.
		double[] vr = trueAnomaly(e.perihelionDistance, e.eccentricity, ms / 86400000.0 - e.epochJulianDay);
		double u = vr[0] + e.argumentOfPerihelion;
		double cn = Math.cos(e.ascendingNode), sn = Math.sin(e.ascendingNode), ci = Math.cos(e.inclination);
		CoordMath.Vector3 ecliptic = math.vector(vr[1] * (cn * Math.cos(u) - sn * Math.sin(u) * ci),
				vr[1] * (sn * Math.cos(u) + cn * Math.sin(u) * ci), vr[1] * Math.sin(u) * Math.sin(e.inclination));
		CoordMath.Spherical heliocentric = math.toSpherical(ecliptic);
		e.eclipticLongitude = heliocentric.longitude;
		e.eclipticLatitude = heliocentric.latitude;
		CoordMath.Vector3 equatorial = math.rotate(eph.precessionMatrix, math.rotate(math.rotationX(-Math.toRadians(23.4392911)), ecliptic));
		// The Sun's auxPositions entry holds Earth's heliocentric vector, because computeBody
		// negates the geocentric Sun.
		CoordMath.Vector3 earth = math.toCartesian(eph.auxPositions[Ephemeris.Body.SUN.index()]);
		e.state = math.toSpherical(math.subtract(equatorial, earth));
	}

	/**
	 * 近放物線軌道の真近点角と動径 {v, r} (Meeus 35 章)。t は近日点通過からの日数。
	 */
	public double[] trueAnomaly(double q, double e, double t) {
		double q2 = 0.01720209895 * Math.sqrt((1 + e) / q) / (2 * q) * t;
		double g = (1 - e) / (1 + e);
		double s = 2 / (3 * Math.abs(q2));
		s = 2 / Math.tan(2 * Math.atan(Math.cbrt(Math.tan(Math.atan(s) / 2))));
		if (t < 0) {
			s = -s;
		}
		// At perihelion s is 0, so v is 0 and the radius below reduces to q(1 + e)/(1 + e) = q.
		if (t == 0) {
			s = 0;
		} else if (e != 1) {
			double s0;
			int l = 0;
			do {
				s0 = s;
				double y = s * s, g1 = -y * s, q3 = q2 + 2 * g * s * y / 3, f;
				int z = 1;
				do {
					z++;
					g1 = -g1 * g * y;
					f = (z - (z + 1) * g) / (2 * z + 1) * g1;
					q3 += f;
				} while (Math.abs(f) > 1e-12 && z < 50);
				double s1;
				do {
					s1 = s;
					// This is a Newton step for s³/3 + s = q3.
					s = (2 * s * s * s / 3 + q3) / (s * s + 1);
				} while (Math.abs(s - s1) > 1e-12);
			} while (Math.abs(s - s0) > 1e-12 && ++l < 50);
		}
		double v = 2 * Math.atan(s);
		return new double[] { v, q * (1 + e) / (1 + e * Math.cos(v)) };
	}
}
