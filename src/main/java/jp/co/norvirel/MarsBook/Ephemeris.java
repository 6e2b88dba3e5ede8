/*
 * Computes low-precision places for the Sun, Moon, planets and Pluto, plus rotation, pole
 * orientation and lunar libration. computePositions sets the time and observer through update,
 * then runs computeBody for each body. In computeBody, orbit and perturbation give
 * ecliptic-of-date vectors, toEquator and precessionMatrix turn them to the equator, and the
 * observer offset makes them topocentric. computeJupiterSystem runs last and fills jupiterMoons.
 * rotationAngle is shared: computeJupiterSystem and computeMarsRotation both overwrite it, so the
 * last call wins.
 */
package jp.co.norvirel.MarsBook;

/**
 * 太陽・月・惑星・冥王星の位置と、木星の衛星、木星と火星の自転、極の向き、土星の環の傾き、
 * 月の秤動。公表されている低精度の級数で計算する: 軌道要素と摂動項は P. Schlyter
 * "How to compute planetary positions"、木星の衛星と中央子午線は Meeus 43・44 章の簡易法、
 * 月の秤動と自転軸の位置角は Meeus 53 章、極の向きと火星の自転は IAU の自転要素。
 * 時刻は MJD 0 からの世界時ミリ秒。positions は観測地からの赤道座標 (今日の分点、距離 AU)。
 */
public class Ephemeris extends CoordMath {

	public enum Body {
		SUN, MOON, MERCURY, VENUS, MARS, JUPITER, SATURN, URANUS, NEPTUNE, PLUTO, END;

		/**
		 * Indexed by ordinal, so the column order must match the enum; END maps to an empty name.
		 */
		private static final String[][] NAMES = {
				{ "太陽", "月", "水星", "金星", "火星", "木星", "土星", "天王星", "海王星", "冥王星", "" },
				{ "Sun", "Moon", "Mercury", "Venus", "Mars", "Jupiter", "Saturn", "Uranus", "Neptune", "Pluto", "" } };

		public int index() {
			return ordinal();
		}

		public static Body fromIndex(int i) {
			return values()[i];
		}

		/** 0 は日本語、それ以外は英語。 */
		public String localizedName(int language) {
			return NAMES[language == 0 ? 0 : 1][ordinal()];
		}
	}

	private static final double AU_KM = 149597870.7;
	/**
	 * Earth's equatorial radius in AU, about 4.26e-5, used for the observer offset and to scale
	 * the Moon's Earth-radius distance.
	 */
	private static final double EARTH_RADIUS_AU = 6378.14 / AU_KM;
	private static final double JUPITER_RADIUS_AU = 71492.0 / AU_KM;
	private static final double OBLIQUITY = Math.toRadians(23.4392911);
	private static final double DEG = Math.PI / 180.0;

	/** Schlyter の軌道要素: N, i, w, a, e, M (度、a は AU、月は地球半径) とその日変化。黄道と分点は今日のもの。 */
	private static final double[][] ELEMENTS = {
			{ 0, 0, 0, 0, 282.9404, 4.70935E-5, 1.0, 0, 0.016709, -1.151E-9, 356.0470, 0.9856002585 },
			{ 125.1228, -0.0529538083, 5.1454, 0, 318.0634, 0.1643573223, 60.2666, 0, 0.054900, 0, 115.3654, 13.0649929509 },
			{ 48.3313, 3.24587E-5, 7.0047, 5.00E-8, 29.1241, 1.01444E-5, 0.387098, 0, 0.205635, 5.59E-10, 168.6562, 4.0923344368 },
			{ 76.6799, 2.46590E-5, 3.3946, 2.75E-8, 54.8910, 1.38374E-5, 0.723330, 0, 0.006773, -1.302E-9, 48.0052, 1.6021302244 },
			{ 49.5574, 2.11081E-5, 1.8497, -1.78E-8, 286.5016, 2.92961E-5, 1.523688, 0, 0.093405, 2.516E-9, 18.6021, 0.5240207766 },
			{ 100.4542, 2.76854E-5, 1.3030, -1.557E-7, 273.8777, 1.64505E-5, 5.20256, 0, 0.048498, 4.469E-9, 19.8950, 0.0830853001 },
			{ 113.6634, 2.38980E-5, 2.4886, -1.081E-7, 339.3939, 2.97661E-5, 9.55475, 0, 0.055546, -9.499E-9, 316.9670, 0.0334442282 },
			{ 74.0005, 1.3978E-5, 0.7733, 1.9E-8, 96.6612, 3.0565E-5, 19.18171, -1.55E-8, 0.047318, 7.45E-9, 142.5905, 0.011725806 },
			{ 131.7806, 3.0173E-5, 1.7700, -2.55E-7, 272.8461, -6.027E-6, 30.05826, 3.313E-8, 0.008606, 2.15E-9, 260.2471, 0.005995147 } };

	/** IAU の自転軸 (J2000): α0, α0 の世紀変化, δ0, δ0 の世紀変化 (度) */
	private static final double[][] POLES = {
			{ 317.68143, -0.1061, 52.88650, -0.0609 },
			{ 268.056595, -0.006499, 64.495303, 0.002413 },
			{ 40.589, -0.036, 83.537, -0.004 } };

	/**
	 * One slot per body from SUN to PLUTO: positions are topocentric equatorial and auxPositions
	 * heliocentric equatorial, both after precessionMatrix.
	 */
	public Spherical[] positions = new Spherical[Body.END.index()];
	public Spherical[] auxPositions = new Spherical[Body.END.index()];
	public Spherical[] jupiterMoons = new Spherical[4];
	public float rotationAngle;
	public float phase;
	/**
	 * Starts as the identity; every position computed here passes through whatever matrix is
	 * stored at that time.
	 */
	public Matrix3 precessionMatrix = matrix(1, 0, 0, 0, 1, 0, 0, 0, 1);
	public Vector3 observer = vector(0, 0, 0);

	public long timeMillis;
	public double siderealTime;
	public double latitudeDeg;
	private boolean valid = false;

	/**
	 * Fills every slot with a unit-distance placeholder, so no array entry is null before the
	 * first computation.
	 */
	public Ephemeris() {
		for (int i = 0; i < positions.length; i++) {
			positions[i] = createSpherical(1, 0, 0);
			auxPositions[i] = createSpherical(1, 0, 0);
		}
		for (int i = 0; i < jupiterMoons.length; i++) {
			jupiterMoons[i] = createSpherical(1, 0, 0);
		}
	}

	/** 時刻、地方恒星時 (ラジアン)、緯度を覚え、観測者の地心位置を求める。 */
	public void update(long ms, double siderealTime, double latitudeDeg) {
		this.timeMillis = ms;
		this.siderealTime = siderealTime;
		this.latitudeDeg = latitudeDeg;
		double lat = Math.toRadians(latitudeDeg);
		// Models a spherical Earth of radius EARTH_RADIUS_AU: latitude 0 and sidereal time 0 give
		// (4.26e-5, 0, 0) AU.
		observer = vector(EARTH_RADIUS_AU * Math.cos(lat) * Math.cos(siderealTime),
				EARTH_RADIUS_AU * Math.cos(lat) * Math.sin(siderealTime), EARTH_RADIUS_AU * Math.sin(lat));
	}

	public boolean computePositions(long ms, double latitudeDeg, double longitudeDeg) {
		update(ms, StarChartGLSurfaceView.localSiderealTime(ms, longitudeDeg), latitudeDeg);
		return computePositions();
	}

	public boolean computePositions() {
		// A NaN coordinate from any body clears the flag; isValid also checks the date range.
		valid = true;
		for (int i = 0; i < positions.length; i++) {
			computeBody(i);
			valid &= !Double.isNaN(positions[i].longitude + positions[i].latitude + positions[i].distance);
		}
		// Runs after the body loop, so Jupiter is recomputed and rotationAngle ends as Jupiter's
		// value.
		computeJupiterSystem();
		return isValid();
	}

	/** 位置を計算済みで、級数の使える 1800 年から 2200 年の間なら true。 */
	public boolean isValid() {
		double mjd = mjd();
		return valid && mjd > -21000 && mjd < 125000;
	}

	private double mjd() {
		return timeMillis / 86400000.0;
	}

	/** Schlyter の日数 (1999-12-31 0h から)。 */
	private double days() {
		return mjd() - 51543.0;
	}

	public void computeBody(int index) {
		// The Sun's orbit here is geocentric, so this vector points from Earth to the Sun.
		Vector3 sun = orbit(Body.SUN.index());
		Vector3 geocentric, heliocentric;
		if (index == Body.SUN.index()) {
			geocentric = sun;
			// Negating it gives Earth's heliocentric vector, which CometCatalog reads from
			// auxPositions.
			heliocentric = scale(sun, -1);
		} else if (index == Body.MOON.index()) {
			// The Moon's orbit is in Earth radii, so it is scaled to AU before the Sun vector is
			// subtracted to get the Sun-to-Moon vector.
			geocentric = scale(orbit(index), EARTH_RADIUS_AU);
			heliocentric = subtract(geocentric, sun);
		} else {
			// Pluto has no ELEMENTS row and uses its own series; planets add the Earth-to-Sun
			// vector to become geocentric.
			heliocentric = index == Body.PLUTO.index() ? pluto() : orbit(index);
			geocentric = add(heliocentric, sun);
		}
		positions[index] = toTopocentric(toSpherical(rotate(precessionMatrix, toEquator(geocentric))), observer);
		auxPositions[index] = toSpherical(rotate(precessionMatrix, toEquator(heliocentric)));
	}

	public Spherical toTopocentric(Spherical s, Vector3 observer) {
		return toSpherical(subtract(toCartesian(s), observer));
	}

	private Vector3 scale(Vector3 v, double k) {
		return vector(v.x * k, v.y * k, v.z * k);
	}

	private Vector3 add(Vector3 a, Vector3 b) {
		return vector(a.x + b.x, a.y + b.y, a.z + b.z);
	}

	private double element(int body, int k) {
		// Each element is base + daily rate × days, read from consecutive column pairs: k = 5
		// gives the mean anomaly from columns 10 and 11.
		return ELEMENTS[body][2 * k] + ELEMENTS[body][2 * k + 1] * days();
	}

	private static double sin(double deg) {
		return Math.sin(deg * DEG);
	}

	private static double cos(double deg) {
		return Math.cos(deg * DEG);
	}

	/**
	 * 今日の黄道座標: 太陽と月は地心 (月は地球半径)、惑星は日心。主な摂動項を加える。
	 */
	private Vector3 orbit(int body) {
		double n = element(body, 0), i = element(body, 1), w = element(body, 2), a = element(body, 3), ecc = element(body, 4);
		double m = element(body, 5);
		// Solves Kepler's equation in degrees: e/DEG scales the eccentricity to degrees, and the
		// first-order guess is refined by exactly ten Newton steps.
		double ea = m + ecc / DEG * sin(m) * (1 + ecc * cos(m));
		for (int k = 0; k < 10; k++) {
			ea -= (ea - ecc / DEG * sin(ea) - m) / (1 - ecc * cos(ea));
		}
		// Orbit-plane coordinates with x toward perihelion, in AU for planets and in Earth radii
		// for the Moon.
		double xv = a * (cos(ea) - ecc), yv = a * Math.sqrt(1 - ecc * ecc) * sin(ea);
		double v = Math.atan2(yv, xv) / DEG, r = Math.sqrt(xv * xv + yv * yv);
		// Rotates by the argument of latitude v + w, the inclination i and the node n into the
		// ecliptic of date.
		Vector3 p = vector(r * (cos(n) * cos(v + w) - sin(n) * sin(v + w) * cos(i)),
				r * (sin(n) * cos(v + w) + cos(n) * sin(v + w) * cos(i)), r * sin(v + w) * sin(i));
		double[] corr = perturbation(body);
		// The Sun, Mercury, Venus, Mars and Neptune get no terms and keep the unperturbed vector.
		if (corr == null) {
			return p;
		}
		Spherical s = toSpherical(p);
		// Corrections add degrees to longitude and latitude and raw units to distance, which for
		// the Moon are Earth radii.
		return toCartesian(createSpherical(s.distance + corr[2], s.longitude + corr[0] * DEG, s.latitude + corr[1] * DEG));
	}

	/** 経度・緯度 (度) と距離の摂動 (Schlyter)。 */
	private double[] perturbation(int body) {
		double mj = element(Body.JUPITER.index(), 5), ms = element(Body.SATURN.index(), 5), mu = element(Body.URANUS.index(), 5);
		if (body == Body.MOON.index()) {
			double sm = element(0, 5), lsun = sm + element(0, 2);
			double mm = element(1, 5), lm = mm + element(1, 2) + element(1, 0);
			// D is the Moon's mean elongation from the Sun and F is its argument of latitude, both
			// in degrees.
			double d = lm - lsun, f = lm - element(1, 0);
			return new double[] {
					-1.274 * sin(mm - 2 * d) + 0.658 * sin(2 * d) - 0.186 * sin(sm) - 0.059 * sin(2 * mm - 2 * d)
							- 0.057 * sin(mm - 2 * d + sm) + 0.053 * sin(mm + 2 * d) + 0.046 * sin(2 * d - sm)
							+ 0.041 * sin(mm - sm) - 0.035 * sin(d) - 0.031 * sin(mm + sm) - 0.015 * sin(2 * f - 2 * d)
							+ 0.011 * sin(mm - 4 * d),
					-0.173 * sin(f - 2 * d) - 0.055 * sin(mm - f - 2 * d) - 0.046 * sin(mm + f - 2 * d)
							+ 0.033 * sin(f + 2 * d) + 0.017 * sin(2 * mm + f),
					-0.58 * cos(mm - 2 * d) - 0.46 * cos(2 * d) };
		} else if (body == Body.JUPITER.index()) {
			return new double[] { -0.332 * sin(2 * mj - 5 * ms - 67.6) - 0.056 * sin(2 * mj - 2 * ms + 21)
					+ 0.042 * sin(3 * mj - 5 * ms + 21) - 0.036 * sin(mj - 2 * ms) + 0.022 * cos(mj - ms)
					+ 0.023 * sin(2 * mj - 3 * ms + 52) - 0.016 * sin(mj - 5 * ms - 69), 0, 0 };
		} else if (body == Body.SATURN.index()) {
			return new double[] { 0.812 * sin(2 * mj - 5 * ms - 67.6) - 0.229 * cos(2 * mj - 4 * ms - 2)
					+ 0.119 * sin(mj - 2 * ms - 3) + 0.046 * sin(2 * mj - 6 * ms - 69) + 0.014 * sin(mj - 3 * ms + 32),
					-0.020 * cos(2 * mj - 4 * ms - 2) + 0.018 * sin(2 * mj - 6 * ms - 49), 0 };
		} else if (body == Body.URANUS.index()) {
			return new double[] { 0.040 * sin(ms - 2 * mu + 6) + 0.035 * sin(ms - 3 * mu + 33) - 0.015 * sin(mj - mu + 20), 0, 0 };
		}
		return null;
	}

	/** 冥王星の日心黄道座標 (Schlyter の級数、今日の分点)。 */
	private Vector3 pluto() {
		double d = days();
		double s = 50.03 + 0.033459652 * d, p = 238.95 + 0.003968789 * d;
		double lon = 238.9508 + 0.00400703 * d - 19.799 * sin(p) + 19.848 * cos(p) + 0.897 * sin(2 * p) - 4.956 * cos(2 * p)
				+ 0.610 * sin(3 * p) + 1.211 * cos(3 * p) - 0.341 * sin(4 * p) - 0.190 * cos(4 * p) + 0.128 * sin(5 * p)
				- 0.034 * cos(5 * p) - 0.038 * sin(6 * p) + 0.031 * cos(6 * p) + 0.020 * sin(s - p) - 0.010 * cos(s - p);
		double lat = -3.9082 - 5.453 * sin(p) - 14.975 * cos(p) + 3.527 * sin(2 * p) + 1.673 * cos(2 * p)
				- 1.051 * sin(3 * p) + 0.328 * cos(3 * p) + 0.179 * sin(4 * p) - 0.292 * cos(4 * p) + 0.019 * sin(5 * p)
				+ 0.100 * cos(5 * p) - 0.031 * sin(6 * p) - 0.026 * cos(6 * p) + 0.011 * cos(s - p);
		double r = 40.72 + 6.68 * sin(p) + 6.90 * cos(p) - 1.18 * sin(2 * p) - 0.03 * cos(2 * p) + 0.15 * sin(3 * p)
				- 0.14 * cos(3 * p);
		// The series give degrees and AU, which are converted here to a Cartesian ecliptic-of-date
		// vector.
		return toCartesian(createSpherical(r, lon * DEG, lat * DEG));
	}

	/** 今日の黄道座標を J2000 の赤道座標にする (黄経の歳差を引き、黄道傾斜で回す)。 */
	private Vector3 toEquator(Vector3 ecliptic) {
		// rotationZ first removes precession in longitude at 3.82394e-5° per day (about 1.397° per
		// 36525 days), then rotationX(−OBLIQUITY) tilts the ecliptic into the equator.
		return rotate(multiply(rotationX(-OBLIQUITY), rotationZ(3.82394E-5 * days() * DEG)), ecliptic);
	}

	/** J2000 赤道座標での地心ベクトル (AU)。 */
	private Vector3 geocentricJ2000(int body) {
		Vector3 sun = orbit(Body.SUN.index());
		// Adds the Earth-to-Sun vector to the heliocentric planet, without the topocentric and
		// precessionMatrix steps that computeBody applies.
		return toEquator(add(orbit(body), sun));
	}

	private Vector3 pole(int k) {
		// t is Julian centuries from MJD 51544.5; row 0 is used for Mars, row 1 for Jupiter and
		// row 2 for Saturn.
		double t = (mjd() - 51544.5) / 36525.0;
		return toCartesian(createSpherical(1, (POLES[k][0] + POLES[k][1] * t) * DEG, (POLES[k][2] + POLES[k][3] * t) * DEG));
	}

	/** 天体の位置 g から見た方向 d の位置角 (北から東回り、ラジアン)。 */
	private double positionAngle(Vector3 g, Vector3 d) {
		Vector3[] axes = skyAxes(toSpherical(g));
		// Takes the components of d along the local east and north axes, so atan2(east, north)
		// measures from north through east.
		return Math.atan2(dot(d, axes[0]), dot(d, axes[1]));
	}

	/** 方向 s での天球面の東と北の単位ベクトル {東, 北}。 */
	private Vector3[] skyAxes(Spherical s) {
		return new Vector3[] { vector(-Math.sin(s.longitude), Math.cos(s.longitude), 0),
				vector(-Math.sin(s.latitude) * Math.cos(s.longitude), -Math.sin(s.latitude) * Math.sin(s.longitude), Math.cos(s.latitude)) };
	}

	private static double dot(Vector3 a, Vector3 b) {
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}

	/** {極の位置角 + 90°, 地球から見た極側の傾き (天体中心緯度)} */
	private Spherical poleView(int body, int k) {
		Vector3 g = geocentricJ2000(body), z = pole(k);
		// Earth lies along −g from the body, so z·(−g)/|g| is the sine of Earth's latitude over
		// the body's equator.
		double sinDe = -dot(z, g) / Math.sqrt(dot(g, g));
		return createSpherical(1, positionAngle(g, z) + Math.PI / 2, Math.asin(sinDe));
	}

	public double centralMeridian() {
		// Returns the pole position angle plus π/2 in radians; it neither reads nor changes
		// rotationAngle.
		return poleView(Body.JUPITER.index(), 1).longitude;
	}

	public Spherical marsPole() {
		return poleView(Body.MARS.index(), 0);
	}

	public Spherical saturnPole() {
		return poleView(Body.SATURN.index(), 2);
	}

	/** 火星の中央子午線 (地球に向いた点の西経、IAU の W、光差込み)。 */
	public void computeMarsRotation() {
		Vector3 g = geocentricJ2000(Body.MARS.index()), z = pole(0);
		double distance = Math.sqrt(dot(g, g));
		// W is in degrees; 0.0057755183 days per AU of distance removes light time, so at 1 AU W
		// is evaluated about 499 seconds earlier.
		double w = 176.630 + 350.89198226 * (mjd() - 51544.5 - distance * 0.0057755183);
		Spherical p = toSpherical(z);
		// Ascending node of the body's equator on the J2000 equator, at right ascension α0 + 90°.
		Vector3 node = vector(-Math.sin(p.longitude), Math.cos(p.longitude), 0);
		Vector3 toEarth = scale(g, -1 / distance);
		// Angle of the Earth direction in the equatorial plane, measured from the node toward z ×
		// node.
		double east = Math.atan2(dot(toEarth, cross(z, node)), dot(toEarth, node)) / DEG;
		rotationAngle = (float) (normalize(w - east) * DEG);
	}

	private static double normalize(double deg) {
		// Maps any degree value into [0, 360): −30 becomes 330 and 725 becomes 5.
		return deg - 360.0 * Math.floor(deg / 360.0);
	}

	/** 木星の 4 衛星の位置と、木星の中央子午線 (II 系) (Meeus 43・44 章の簡易法)。 */
	public void computeJupiterSystem() {
		// Refreshes Jupiter's entries in positions and auxPositions first.
		computeBody(Body.JUPITER.index());
		double d = mjd() - 51544.5;
		double v = 172.74 + 0.00111588 * d, m = 357.529 + 0.9856003 * d;
		double n = 20.020 + 0.0830853 * d + 0.329 * sin(v), j = 66.115 + 0.9025179 * d - 0.329 * sin(v);
		double a = 1.915 * sin(m) + 0.020 * sin(2 * m), b = 5.555 * sin(n) + 0.168 * sin(2 * n);
		double k = j + a - b;
		double sunR = 1.00014 - 0.01671 * cos(m) - 0.00014 * cos(2 * m);
		double r = 5.20872 - 0.25208 * cos(n) - 0.00611 * cos(2 * n);
		// Earth–Jupiter distance from the Jupiter and Sun radii and the angle k, by the law of
		// cosines.
		double delta = Math.sqrt(r * r + sunR * sunR - 2 * r * sunR * cos(k));
		double psi = Math.asin(sunR / delta * sin(k)) / DEG;
		// Light-time correction at 173 AU per day: at delta 4.2 AU, t is about 0.024 days earlier.
		double t = d - delta / 173;
		// Normalized to [0, 360) degrees, then stored in radians as rotationAngle.
		double w2 = 187.23 + 870.1869088 * t + psi - b + 57.3 * Math.pow(sin(psi / 2), 2) * Math.signum(sin(k));
		rotationAngle = (float) (normalize(w2) * DEG);

		double lambda = 34.35 + 0.083091 * d + 0.329 * sin(v) + b;
		double ds = 3.12 * sin(lambda + 42.8);
		double de = ds - 2.22 * sin(psi) * cos(lambda + 22) - 1.30 * (r - delta) / delta * sin(lambda - 100.5);
		double g = 331.18 + 50.310482 * t, h = 87.45 + 21.569231 * t;
		double u1 = 163.8069 + 203.4058646 * t + psi - b, u2 = 358.4140 + 101.2916335 * t + psi - b;
		double u3 = 5.7176 + 50.2345180 * t + psi - b, u4 = 224.8092 + 21.4879800 * t + psi - b;
		// Corrected angles for Io, Europa, Ganymede and Callisto; radius is in Jupiter radii.
		double[] u = { u1 + 0.473 * sin(2 * (u1 - u2)), u2 + 1.065 * sin(2 * (u2 - u3)), u3 + 0.165 * sin(g), u4 + 0.843 * sin(h) };
		double[] radius = { 5.9057 - 0.0244 * cos(2 * (u1 - u2)), 9.3966 - 0.0882 * cos(2 * (u2 - u3)),
				14.9883 - 0.0216 * cos(g), 26.3627 - 0.1939 * cos(h) };

		// 天球面上の木星の北 (極の位置角の方向) と西、視線方向
		Vector3 jupiter = geocentricJ2000(Body.JUPITER.index());
		Spherical s = toSpherical(jupiter);
		double pa = positionAngle(jupiter, pole(1));
		Vector3[] axes = skyAxes(s);
		Vector3 east = axes[0], north = axes[1];
		// up points along the projected pole at position angle pa; west is perpendicular to it and
		// equals −east when pa is 0.
		Vector3 up = add(scale(north, Math.cos(pa)), scale(east, Math.sin(pa)));
		Vector3 west = add(scale(north, Math.sin(pa)), scale(east, -Math.cos(pa)));
		Vector3 sight = scale(jupiter, 1 / s.distance);
		for (int i = 0; i < 4; i++) {
			// x runs west, y toward the pole and z toward Earth; at u = 0, x = 0 and z equals the
			// radius.
			double x = radius[i] * sin(u[i]), y = -radius[i] * cos(u[i]) * sin(de), z = radius[i] * cos(u[i]);
			// u = 0 は木星の手前 (下合)
			Vector3 moon = add(jupiter, scale(add(add(scale(west, x), scale(up, y)), scale(sight, -z)), JUPITER_RADIUS_AU));
			// Uses the same precession and topocentric steps as computeBody, so moons and planets
			// share one frame.
			jupiterMoons[i] = toTopocentric(toSpherical(rotate(precessionMatrix, moon)), observer);
		}
	}

	/**
	 * 月の光学的秤動: longitude は経度方向、latitude は緯度方向、distance は自転軸の位置角 (ラジアン)。
	 */
	public Spherical getMoonEquatorial() {
		Spherical moon = toSpherical(orbit(Body.MOON.index()));
		double node = element(1, 0) * DEG, f = (element(1, 5) + element(1, 2)) * DEG;
		// 1.54242° is the inclination of the lunar equator to the ecliptic.
		double inc = 1.54242 * DEG, w = moon.longitude - node, beta = moon.latitude;
		double a = Math.atan2(Math.sin(w) * Math.cos(beta) * Math.cos(inc) - Math.sin(beta) * Math.sin(inc), Math.cos(w) * Math.cos(beta));
		double l = a - f;
		// Wraps l into [−π, π): 3π/2 becomes −π/2.
		l -= 2 * Math.PI * Math.floor(l / (2 * Math.PI) + 0.5);
		double b = Math.asin(-Math.sin(w) * Math.cos(beta) * Math.sin(inc) - Math.sin(beta) * Math.cos(inc));
		double x = Math.sin(inc) * Math.sin(node);
		double y = Math.sin(inc) * Math.cos(node) * Math.cos(OBLIQUITY) - Math.cos(inc) * Math.sin(OBLIQUITY);
		// Moon's right ascension, used with the node direction for the axis position angle.
		double alpha = toSpherical(rotate(rotationX(-OBLIQUITY), toCartesian(moon))).longitude;
		double p = Math.asin(Math.sqrt(x * x + y * y) * Math.cos(alpha - Math.atan2(x, y)) / Math.cos(b));
		return createSpherical(p, l, b);
	}
}
