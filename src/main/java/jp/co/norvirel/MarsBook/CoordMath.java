/*
 * Small coordinate toolkit: mutable value types for spherical, horizon and Cartesian positions,
 * plus 3×3 matrices in double (Matrix3) and float (Rotation). Conversions go between Spherical and
 * Vector3, and between HorizonCoord and Point2D. Matrices act by left multiplication, so
 * multiply(a, b) applied to a vector runs b first and chains read right to left. Ephemeris extends
 * this class and calls these helpers directly.
 */
package jp.co.norvirel.MarsBook;

/**
 * 座標の型と変換。回転はすべて座標系の回転: rotationZ(a) は経度 lon のベクトルを lon - a に移し、
 * rotationY(π/2 - lat) * rotationZ(lon) は (lon, lat) を極へ移す。
 */
public class CoordMath {

	/** 距離(AU)、経度(赤経)、緯度(赤緯)。角度はラジアン。 */
	public static class Spherical {
		public double distance;
		public double longitude;
		public double latitude;
	}

	/** 方位は北から東回り、高度は地平線から。角度はラジアン。 */
	public static class HorizonCoord {
		public float radius;
		public float azimuth;
		public float altitude;
	}

	public static class Point2D {
		public float x, y, z;
	}

	public static class Vector3 {
		public double x, y, z;
	}

	public static class Matrix3 {
		public double[][] m = new double[3][3];
	}

	public static class Rotation {
		public float[][] m = new float[3][3];
	}

	/** 赤経の向きを逆にする鏡映。赤道座標から地平座標への連鎖の最初に掛ける。 */
	public final Matrix3 frameMatrix = matrix(1, 0, 0, 0, -1, 0, 0, 0, 1);

	/**
	 * Arguments are row-major: a, b and c form the first row.
	 */
	public final Matrix3 matrix(double a, double b, double c, double d, double e, double f, double g, double h, double i) {
		Matrix3 r = new Matrix3();
		r.m[0][0] = a; r.m[0][1] = b; r.m[0][2] = c;
		r.m[1][0] = d; r.m[1][1] = e; r.m[1][2] = f;
		r.m[2][0] = g; r.m[2][1] = h; r.m[2][2] = i;
		return r;
	}

	public Spherical createSpherical(double distance, double longitude, double latitude) {
		Spherical s = new Spherical();
		s.distance = distance;
		s.longitude = longitude;
		s.latitude = latitude;
		return s;
	}

	public Spherical copy(Spherical s) {
		return createSpherical(s.distance, s.longitude, s.latitude);
	}

	public Point2D createPoint(double x, double y, double z) {
		Point2D p = new Point2D();
		p.x = (float) x;
		p.y = (float) y;
		p.z = (float) z;
		return p;
	}

	public Vector3 vector(double x, double y, double z) {
		Vector3 v = new Vector3();
		v.x = x;
		v.y = y;
		v.z = z;
		return v;
	}

	public Vector3 toCartesian(Spherical s) {
		double c = s.distance * Math.cos(s.latitude);
		return vector(c * Math.cos(s.longitude), c * Math.sin(s.longitude), s.distance * Math.sin(s.latitude));
	}

	/** 経度は [0, 2π) に収める。 */
	public Spherical toSpherical(Vector3 v) {
		double r = Math.sqrt(v.x * v.x + v.y * v.y + v.z * v.z);
		double lon = Math.atan2(v.y, v.x);
		// atan2 returns (−π, π]; adding 2π maps, for example, −π/2 to 3π/2.
		if (lon < 0) {
			lon += 2 * Math.PI;
		}
		// A zero vector yields distance 0, longitude 0 and latitude 0 instead of dividing by zero.
		return createSpherical(r, lon, r > 0 ? Math.asin(v.z / r) : 0);
	}

	/** 型の詰め替えだけで、座標系は変えない。 */
	public HorizonCoord toHorizon(Spherical s) {
		HorizonCoord h = new HorizonCoord();
		h.radius = (float) s.distance;
		h.azimuth = (float) s.longitude;
		h.altitude = (float) s.latitude;
		return h;
	}

	/** 単位ベクトル。 */
	public Point2D toPoint(HorizonCoord h) {
		double c = Math.cos(h.altitude);
		return createPoint(c * Math.cos(h.azimuth), c * Math.sin(h.azimuth), Math.sin(h.altitude));
	}

	/**
	 * Round-trips through double spherical form, so a non-unit point keeps its length in radius.
	 */
	public HorizonCoord toHorizon(Point2D p) {
		return toHorizon(toSpherical(vector(p.x, p.y, p.z)));
	}

	public Vector3 rotate(Matrix3 a, Vector3 v) {
		double[][] m = a.m;
		return vector(m[0][0] * v.x + m[0][1] * v.y + m[0][2] * v.z,
				m[1][0] * v.x + m[1][1] * v.y + m[1][2] * v.z,
				m[2][0] * v.x + m[2][1] * v.y + m[2][2] * v.z);
	}

	public Point2D rotate(Rotation a, Point2D p) {
		float[][] m = a.m;
		return createPoint(m[0][0] * p.x + m[0][1] * p.y + m[0][2] * p.z,
				m[1][0] * p.x + m[1][1] * p.y + m[1][2] * p.z,
				m[2][0] * p.x + m[2][1] * p.y + m[2][2] * p.z);
	}

	/**
	 * Narrows each entry to float for use with Point2D.
	 */
	public Rotation toRotation(Matrix3 a) {
		Rotation r = new Rotation();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				r.m[i][j] = (float) a.m[i][j];
			}
		}
		return r;
	}

	public Matrix3 multiply(Matrix3 a, Matrix3 b) {
		Matrix3 r = new Matrix3();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				// Standard product a·b, so rotate(multiply(a, b), v) equals rotate(a, rotate(b,
				// v)).
				r.m[i][j] = a.m[i][0] * b.m[0][j] + a.m[i][1] * b.m[1][j] + a.m[i][2] * b.m[2][j];
			}
		}
		return r;
	}

	/**
	 * For the orthogonal rotation matrices built here, the transpose is the inverse rotation.
	 */
	public Matrix3 transpose(Matrix3 a) {
		double[][] m = a.m;
		return matrix(m[0][0], m[1][0], m[2][0], m[0][1], m[1][1], m[2][1], m[0][2], m[1][2], m[2][2]);
	}

	public Vector3 subtract(Vector3 a, Vector3 b) {
		return vector(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	public Vector3 cross(Vector3 a, Vector3 b) {
		return vector(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}

	public Matrix3 rotationX(double a) {
		double c = Math.cos(a), s = Math.sin(a);
		// Frame rotation about X: y' = y cos a + z sin a and z' = −y sin a + z cos a.
		return matrix(1, 0, 0, 0, c, s, 0, -s, c);
	}

	public Matrix3 rotationY(double a) {
		double c = Math.cos(a), s = Math.sin(a);
		// Frame rotation about Y: x' = x cos a − z sin a and z' = x sin a + z cos a.
		return matrix(c, 0, -s, 0, 1, 0, s, 0, c);
	}

	public Matrix3 rotationZ(double a) {
		double c = Math.cos(a), s = Math.sin(a);
		// Example: a = π/2 moves a vector at longitude π/2 to longitude 0.
		return matrix(c, s, 0, -s, c, 0, 0, 0, 1);
	}

	/**
	 * fromYear の平均赤道から toYear の平均赤道への歳差行列 (IAU 1976)。
	 */
	public Matrix3 precession(double fromYear, double toYear) {
		// T is centuries from 2000 to the start epoch and t is the span in centuries;
		// precession(2000, 2000) gives t = 0, all three angles 0 and the identity.
		double T = (fromYear - 2000.0) / 100.0;
		double t = (toYear - fromYear) / 100.0;
		double w = 2306.2181 + (1.39656 - 0.000139 * T) * T;
		// Converts arcseconds to radians for zeta, z and theta.
		double arcsec = Math.PI / 180.0 / 3600.0;
		double zeta = (w + ((0.30188 - 0.000344 * T) + 0.017998 * t) * t) * t * arcsec;
		double z = (w + ((1.09468 + 0.000066 * T) + 0.018203 * t) * t) * t * arcsec;
		double theta = ((2004.3109 + (-0.85330 - 0.000217 * T) * T)
				+ ((-0.42665 - 0.000217 * T) - 0.041833 * t) * t) * t * arcsec;
		// Applies Rz(−zeta) first, then Ry(theta), then Rz(−z).
		return multiply(rotationZ(-z), multiply(rotationY(theta), rotationZ(-zeta)));
	}
}
