/*
 * Renders the star chart in one of two modes: the sky seen by an observer, or the solar system
 * seen from above the ecliptic. setTime does all the time-dependent astronomy into public fields,
 * then sets meshesDirty and calls requestRender. Because the render mode is when-dirty, frames are
 * drawn only after requestRender. On the GL thread, onDrawFrame rebuilds the meshes when
 * meshesDirty is set, computes the camera matrices, and draws each layer with ShaderProgram.use.
 * All GL objects are created in onSurfaceCreated, so rebuildMeshes and drawing depend on it having
 * run.
 */
package jp.co.norvirel.MarsBook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;

import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import unnamed.BodyCatalog;

/**
 * 星図の GL ビュー。setTime が時刻に依存する天文計算をまとめて行い、GL スレッドは
 * onDrawFrame でそこからメッシュとテクスチャを作り直して描く。
 * GL の座標: 赤道座標 (x, y, z) は頂点 (-x, z, y)、地平座標 (北, 東, 天頂) は頂点 (-北, 天頂, -東)
 * (南が +x、西が +z で CompassRenderer の方位ラベルと同じ)。
 */
public class StarChartGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

	public static final int MARS = Ephemeris.Body.MARS.index();
	public static final long DAY = 86400000L;

	/** カレンダーの日時を timeZoneHours の地方時として、MJD 0 からの世界時ミリ秒にする (SkyRenderer.siderealTime と同じ)。 */
	public static long calendarToEpoch(Calendar c, double timeZoneHours) {
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		// January and February count as months 13 and 14 of the previous year, so a leap day falls
		// at the end of the counted year.
		if (month <= 2) {
			month += 12;
			year -= 1;
		}
		// Gives the day number since MJD 0. For 2000-01-01: year 1999, month 13 gives 730134 + 4 -
		// 19 + 336 - 678912 + 1 = 51544.
		long dayCount = (int)(year * 365.25) + year / 400 - year / 100 + (int)((month - 2) * 30.59) - 678912 + c.get(Calendar.DAY_OF_MONTH);
		// Subtracting the zone offset turns local clock time into UT. Because the offset is a
		// double, the whole sum is a double, and the cast truncates it. For example, 09:00 at
		// UTC+9 becomes 0h UT.
		return (long)(dayCount * DAY + c.get(Calendar.HOUR_OF_DAY) * 3600000L + c.get(Calendar.MINUTE) * 60000L
				+ c.get(Calendar.SECOND) * 1000L - timeZoneHours * 3600000.0);
	}

	/** 地方恒星時 (ラジアン)。SkyRenderer.siderealTime と同じ式。 */
	public static double localSiderealTime(long ms, double longitudeDeg) {
		// t is in turns: days since MJD 40000, scaled by the sidereal-to-solar ratio, plus a
		// constant and the east longitude as a fraction of a turn. For example, 139.7° adds 0.388
		// turn.
		double t = (ms / 1000.0 / 86400.0 - 40000.0) * 1.002737909 + 0.671262 + longitudeDeg / 360.0;
		// Only the fractional turn is kept, so the result lies in [0, 2π).
		return (t - Math.floor(t)) * 2 * Math.PI;
	}

	/**
	 * The default observer is at 35.7°N, 139.7°E, UTC+9, which matches the GMT+09:00 calendar the
	 * constructor passes to setTime.
	 */
	public double latitude = 35.7;
	public double longitude = 139.7;
	public double timeZone = 9.0;
	/**
	 * Read when textures are loaded in onSurfaceCreated, and by marsSystem.renderTextures on each
	 * rebuild.
	 */
	public int language = 0;
	/**
	 * When set, color() maps every colour to a shade of red, and the background is cleared to dark
	 * red.
	 */
	public boolean nightVision = false;
	public boolean guideLine = true;
	public boolean telescopeView = false;
	public boolean spaceView = false;
	/** 0 線なし、1 高度方位、2 赤経赤緯 */
	public int gridLines = 1;
	/** 望遠鏡の実視野 (度) */
	public float fieldOfView = 1.0f;
	/**
	 * Divides the 60° vertical field of the projection; for example, zoom 2 gives a 30° field.
	 */
	public float zoom = 1.0f;
	/**
	 * Start at 1 so that the aspect ratio in updateCamera is defined before onSurfaceChanged
	 * supplies the real size.
	 */
	public int width = 1, height = 1;

	public Calendar time;
	/**
	 * Universal-time milliseconds since MJD 0, from calendarToEpoch. siderealTime is in radians.
	 */
	public long timeMillis;
	public double siderealTime;
	public CoordMath math = new CoordMath();
	/** 赤道座標 (x, y, z) を頂点 (-x, z, y) にする行列 (逆行列も同じ) */
	public final CoordMath.Matrix3 equatorAxes = math.matrix(-1, 0, 0, 0, 0, 1, 0, 1, 0);
	/**
	 * ephemeris holds the current positions that drawing reads. pathEphemeris, marsEphemeris and
	 * moonEphemeris are recomputed at other instants, so that sampling never overwrites those
	 * current positions.
	 */
	public Ephemeris ephemeris = new Ephemeris();
	public Ephemeris pathEphemeris = new Ephemeris();
	public Ephemeris marsEphemeris = new Ephemeris();
	public Ephemeris moonEphemeris = new Ephemeris();
	/** 赤道座標 (今日の分点) から地平座標 (北, 東, 天頂) への行列 */
	public CoordMath.Matrix3 horizonMatrix;
	/** 視線の中心: 天体番号、または -1 で target をそのまま使う */
	public int targetIndex = MARS;
	/**
	 * When targetIndex >= 0 this is the same object as ephemeris.positions[targetIndex], and
	 * setTime reassigns it.
	 */
	public CoordMath.Spherical target;

	public MoonRenderer moonRenderer = new MoonRenderer();
	public Bitmap moonShadow;
	public Bitmap moonImage;
	/** 次の満月が月食のときの接触時刻 (MoonRenderer.contactTimes の写し)、なければ null */
	public Calendar[] eclipseContacts;
	/**
	 * A copy of moonRenderer.segmentCoords, or null when updateMoon finds no eclipse to show.
	 */
	public CoordMath.HorizonCoord[] eclipsePath;
	/**
	 * 73 samples 5 days apart, centred on the current time, covering -180 to +180 days. earthOrbit
	 * has 74 samples covering 0 to 365 days. marsOrbit has 70 samples 10 days apart covering 690
	 * days.
	 */
	public CoordMath.HorizonCoord[] marsPath = new CoordMath.HorizonCoord[73];
	public CoordMath.HorizonCoord[] earthOrbit = new CoordMath.HorizonCoord[74];
	public CoordMath.HorizonCoord[] marsOrbit = new CoordMath.HorizonCoord[70];
	/**
	 * Starts true so the first frame builds every mesh.
	 */
	public boolean meshesDirty = true;

	/**
	 * These GL objects are null until onSurfaceCreated runs on the GL thread.
	 */
	public ShaderProgram shaders;
	public GlobeGrid globe;
	public CompassRenderer compass;
	public SkyGridRenderer skyGrid;
	public ConstellationLines constellationLines;
	public PlanetLabels constellationNames;
	public LabelSet messier;
	public PlanetRenderer2 planets;
	public PlanetRenderer2 spacePlanets;
	public JupiterSystem jupiter;
	public SaturnRingRenderer saturnRing;
	public MarsSystem marsSystem;
	public PlanetMarker moonMarker;
	public DirectionLineRenderer sunMarsLine;
	public OrbitPolyline marsPathLine, earthOrbitLine, marsOrbitLine;
	public OrbitTrail eclipseTrail;
	public GridRenderer fieldCircles;
	public AxisRenderer targetCircles;

	public float[] projection = new float[16];
	public float[] view = new float[16];
	/**
	 * horizonMvp = projection × view. equatorMvp = horizonMvp × the model matrix chosen in
	 * updateCamera.
	 */
	public float[] horizonMvp = new float[16];
	public float[] equatorMvp = new float[16];

	public StarChartGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ShaderProgram uses GLES20 calls, so the context must be ES 2.0.
		setEGLContextClientVersion(2);
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		// moonShadow must be decoded before setTime, because updateMoon passes it to
		// updateEclipseView.
		moonShadow = BitmapFactory.decodeResource(getResources(), R.drawable.moon_shadow);
		moonRenderer.setImages(BitmapFactory.decodeResource(getResources(), R.drawable.moon), moonShadow);
		// calendarToEpoch subtracts the timeZone field from the calendar's own clock fields, so
		// the zone of the calendar passed in must agree with timeZone (9 here).
		setTime(Calendar.getInstance(TimeZone.getTimeZone("GMT+09:00")));
	}

	/** 時刻に依存する天文計算をすべてここで行う。 */
	public void setTime(Calendar cal) {
		// The calendar is cloned so that later changes to the caller's calendar do not change the
		// stored time.
		time = (Calendar) cal.clone();
		timeMillis = calendarToEpoch(time, timeZone);
		siderealTime = localSiderealTime(timeMillis, longitude);
		// The target epoch is a rough fractional year with a 0-based month. For example, 15 March
		// 2024 gives 2024 + 2/12 + 15/365 ≈ 2024.208. One matrix is shared by three ephemerides.
		CoordMath.Matrix3 precession = math.precession(2000.0, time.get(Calendar.YEAR) + time.get(Calendar.MONTH) / 12.0 + time.get(Calendar.DAY_OF_MONTH) / 365.0);
		ephemeris.precessionMatrix = precession;
		pathEphemeris.precessionMatrix = precession;
		marsEphemeris.precessionMatrix = precession;
		ephemeris.computePositions(timeMillis, latitude, longitude);
		// The rotations apply right to left: frameMatrix first, then the hour angle through
		// -siderealTime, then a tilt of the pole by (90° - latitude), then a half turn about z.
		horizonMatrix = math.multiply(math.rotationZ(Math.PI), math.multiply(math.rotationY(Math.PI / 2 - Math.toRadians(latitude)),
				math.multiply(math.rotationZ(-siderealTime), math.frameMatrix)));
		// With targetIndex -1, the fixed direction passed to setTarget is kept.
		if (targetIndex >= 0) {
			target = ephemeris.positions[targetIndex];
		}
		// updateMoon reads time, timeMillis and siderealTime, so it runs after they are set.
		updateMoon();
		// 前後半年の火星の通り道、地球 1 年分と火星 1 公転分の軌道
		for (int i = 0; i < marsPath.length; i++) {
			// The offset i - 36 runs from -36 to +36 five-day steps.
			pathEphemeris.update(timeMillis + (i - marsPath.length / 2) * 5 * DAY, siderealTime, latitude);
			pathEphemeris.computeBody(MARS);
			marsPath[i] = math.toHorizon(pathEphemeris.positions[MARS]);
		}
		for (int i = 0; i < earthOrbit.length; i++) {
			pathEphemeris.update(timeMillis + i * 5 * DAY, siderealTime, latitude);
			pathEphemeris.computeBody(Ephemeris.Body.SUN.index());
			earthOrbit[i] = math.toHorizon(pathEphemeris.auxPositions[Ephemeris.Body.SUN.index()]);
		}
		for (int i = 0; i < marsOrbit.length; i++) {
			pathEphemeris.update(timeMillis + i * 10 * DAY, siderealTime, latitude);
			pathEphemeris.computeBody(MARS);
			marsOrbit[i] = math.toHorizon(pathEphemeris.auxPositions[MARS]);
		}
		// Every path array and position has changed, so the GL thread must rebuild before its next
		// frame.
		meshesDirty = true;
		requestRender();
	}

	/** 今の月の画像と、次の満月の月食 (接触時刻と天球上の経路)。 */
	public void updateMoon() {
		moonRenderer.setState(moonEphemeris, timeMillis, siderealTime, latitude, longitude, timeZone);
		// The search for a visible eclipse starts 300 minutes before the computed full moon. A
		// null begin leaves both eclipse fields null.
		Calendar full = nextFullMoon(time);
		full.add(Calendar.MINUTE, -300);
		Calendar begin = moonRenderer.findVisibleTime(full, 600);
		eclipseContacts = null;
		eclipsePath = null;
		if (begin != null) {
			moonRenderer.bitmapCached = false;
			Calendar[] contacts = moonRenderer.updateEclipseView(moonShadow, begin, false);
			// An eclipse is kept only when the renderer uses the eclipse image and both
			// contacts[0] and contacts[4] exist. The arrays are copied so the stored data is
			// separate from moonRenderer's own.
			if (moonRenderer.useEclipseImage && contacts[0] != null && contacts[4] != null) {
				eclipseContacts = contacts.clone();
				moonRenderer.computeSegments(begin);
				eclipsePath = moonRenderer.segmentCoords.clone();
			}
		}
		// Returns the renderer to the current time after the detour to the eclipse, so moonImage
		// shows tonight's moon.
		moonRenderer.updateEclipseView(moonShadow, time, false);
		moonImage = moonRenderer.renderFrame(time, true, false, 1.0f, false);
	}

	/** cal より後で最初の満月 (月と太陽の黄経差が 180°) の時刻。 */
	public Calendar nextFullMoon(Calendar cal) {
		long ms = calendarToEpoch(cal, timeZone);
		// The mean rate of elongation, one full turn per synodic month, is about 1.478e-4 rad per
		// minute.
		double perMinute = 2 * Math.PI / (29.530589 * 1440);
		double minutes = 0;
		// Each pass converts the remaining angle to the full-moon elongation of π into minutes at
		// the mean rate. The first pass wraps the angle into [0, 2π), so the estimate lies forward
		// in time. Later passes wrap it into [-π, π), so corrections can go either way. For
		// example, an elongation of 90° at cal gives π/2 ÷ 1.478e-4 ≈ 10631 minutes, about 7.4
		// days, for the first estimate. If the moon is exactly full at cal, every step is 0 and
		// cal itself is returned.
		for (int i = 0; i < 8; i++) {
			double d = Math.PI - elongation(ms + (long)(minutes * 60000));
			d -= 2 * Math.PI * Math.floor(d / (2 * Math.PI) + (i == 0 ? 0 : 0.5));
			minutes += d / perMinute;
		}
		Calendar full = (Calendar) cal.clone();
		// The result is rounded to whole minutes.
		full.add(Calendar.MINUTE, (int) Math.round(minutes));
		return full;
	}

	/** 月と太陽の黄経差 [0, 2π)。 */
	private double elongation(long ms) {
		moonEphemeris.computePositions(ms, latitude, longitude);
		// A rotation about x by the J2000 obliquity, so that the longitudes being compared are
		// ecliptic longitudes.
		CoordMath.Matrix3 ecliptic = math.rotationX(Math.toRadians(23.4392911));
		double d = math.toSpherical(math.rotate(ecliptic, math.toCartesian(moonEphemeris.positions[Ephemeris.Body.MOON.index()]))).longitude
				- math.toSpherical(math.rotate(ecliptic, math.toCartesian(moonEphemeris.positions[Ephemeris.Body.SUN.index()]))).longitude;
		// Wraps the difference into [0, 2π); for example, -0.5 becomes 2π - 0.5.
		return d - 2 * Math.PI * Math.floor(d / (2 * Math.PI));
	}

	/** 赤道座標 (今日の分点) の方向の高度と方位。 */
	public CoordMath.HorizonCoord horizon(CoordMath.Spherical equatorial) {
		// The conversion runs spherical → cartesian → rotated by horizonMatrix → spherical →
		// altitude and azimuth.
		return math.toHorizon(math.toSpherical(math.rotate(horizonMatrix, math.toCartesian(equatorial))));
	}

	public void setTarget(int bodyIndex, CoordMath.Spherical position) {
		targetIndex = bodyIndex;
		// A body index follows that body as setTime updates it; -1 keeps the given position fixed.
		target = bodyIndex >= 0 ? ephemeris.positions[bodyIndex] : position;
		markDirty();
	}

	public void markDirty() {
		meshesDirty = true;
		requestRender();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// This runs again whenever the EGL context is recreated, and GL objects from the old
		// context are gone, so every GL object is built here.
		shaders = new ShaderProgram();
		globe = new GlobeGrid();
		globe.createTextures();
		compass = new CompassRenderer();
		compass.loadLabelTextures(language);
		skyGrid = new SkyGridRenderer();
		// Stars are precessed with the matrix from the most recent setTime.
		constellationLines = new ConstellationLines(ephemeris.precessionMatrix, new BodyCatalog());
		constellationNames = new PlanetLabels();
		constellationNames.loadTextures(language, 1.0f);
		messier = new LabelSet(ephemeris.precessionMatrix);
		messier.loadTextures(getResources(), new int[] { R.drawable.category_galaxy, R.drawable.category_nebula,
				R.drawable.category_open_cluster, R.drawable.category_globular_cluster, R.drawable.category_planetary_nebula });
		planets = new PlanetRenderer2(false);
		planets.setObserver(horizonMatrix, ephemeris, timeMillis, longitude, latitude, zoom);
		planets.createTextures(getContext(), language, true);
		spacePlanets = new PlanetRenderer2(true);
		spacePlanets.setObserver(horizonMatrix, ephemeris, timeMillis, longitude, latitude, 1.0f);
		spacePlanets.createTextures(getContext(), language, false);
		jupiter = new JupiterSystem(ephemeris, language);
		saturnRing = new SaturnRingRenderer(Ephemeris.Body.SATURN.index(), ephemeris);
		saturnRing.setBody(ephemeris, zoom);
		saturnRing.createTextures();
		marsSystem = new MarsSystem(BitmapFactory.decodeResource(getResources(), R.drawable.mars_surface));
		moonMarker = new PlanetMarker(moonRenderer);
		sunMarsLine = new DirectionLineRenderer();
		fieldCircles = new GridRenderer();
		targetCircles = new AxisRenderer();
		meshesDirty = true;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
		GLES20.glViewport(0, 0, width, height);
		// Several meshes, such as Jupiter's and Saturn's, are built for the viewport size, so they
		// must be rebuilt.
		meshesDirty = true;
	}

	/** setTime の結果と設定から、GL の頂点とテクスチャを作り直す。 */
	public void rebuildMeshes() {
		// The observer is refreshed on every rebuild so that planets follow the latest
		// horizonMatrix and zoom.
		planets.setObserver(horizonMatrix, ephemeris, timeMillis, longitude, latitude, zoom);
		planets.updatePositions(false, false);
		planets.sortByDistance();
		spacePlanets.updatePositions(false, true);
		jupiter.setView(ephemeris, zoom);
		jupiter.update(true, width, height * 0.8f);
		jupiter.renderTexture(time);
		saturnRing.setBody(ephemeris, zoom);
		saturnRing.updateRing(true, width, height);
		// 前後 3 か月の火星を 1 か月ごとに、見かけの大きさの変化が分かるように並べる
		for (int i = 0; i < marsSystem.patchCount; i++) {
			// Patch i is offset by (i - 3) × 30 days; for example, i = 0 is 90 days earlier. Each
			// patch gets the sidereal time for its own instant.
			long ms = timeMillis + (i - 3) * 30 * DAY;
			marsSystem.setState(marsEphemeris, ms, localSiderealTime(ms, longitude), latitude, zoom);
			marsSystem.updatePatch(i, width, height);
		}
		marsSystem.renderTextures(language);
		moonMarker.configure(math.toRotation(horizonMatrix), ephemeris, timeMillis, latitude, longitude, zoom);
		moonMarker.icon = moonImage;
		// The moon marker is told whether the moon is the current target.
		moonMarker.update(targetIndex == Ephemeris.Body.MOON.index(), width, height);
		moonMarker.uploadTexture();
		sunMarsLine.updateLines(ephemeris);
		marsPathLine = new OrbitPolyline(marsPath);
		earthOrbitLine = new OrbitPolyline(earthOrbit, true);
		marsOrbitLine = new OrbitPolyline(marsOrbit, true);
		// The value is null when updateMoon found no eclipse, and onDrawFrame checks for that.
		eclipseTrail = eclipsePath != null ? new OrbitTrail(eclipsePath) : null;
		fieldCircles.setDirection(fieldOfView, fieldOfView * 2, 1.0f);
		fieldCircles.loadTextures();
		// Needs a non-null target. setTime sets one at construction, because targetIndex starts at
		// MARS.
		CoordMath.HorizonCoord h = horizon(target);
		targetCircles.setAngles(fieldOfView, fieldOfView * 2);
		targetCircles.setPosition(h.azimuth, h.altitude, 1.0f);
		targetCircles.loadTextures();
		// The flag is cleared only after every mesh has been rebuilt.
		meshesDirty = false;
	}

	/** 3x3 の行列 (行優先) を GL の 4x4 (列優先) にする。 */
	public static float[] toGl(CoordMath.Matrix3 m) {
		float[] r = new float[16];
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				// Element (row, col) goes to index col*4 + row; for example, m[0][1] goes to r[4].
				// The translation stays 0, and r[15] = 1 completes the affine matrix.
				r[col * 4 + row] = (float) m.m[row][col];
			}
		}
		r[15] = 1;
		return r;
	}

	/** 赤道座標の頂点を地平座標の頂点へ移すモデル行列。 */
	public CoordMath.Matrix3 equatorToHorizonGl() {
		CoordMath.Matrix3 toGl = math.matrix(-1, 0, 0, 0, 0, 1, 0, -1, 0);
		// equatorAxes (its own inverse) takes vertices back to equatorial axes. horizonMatrix then
		// gives (north, east, zenith), and toGl maps that to (-north, zenith, -east).
		return math.multiply(toGl, math.multiply(horizonMatrix, equatorAxes));
	}

	/** 投影と視線の行列: 空は観測者から目標の方向を、宇宙は黄道の上から太陽を見る。 */
	public void updateCamera() {
		float aspect = (float) width / height;
		// The vertical field is 60/zoom degrees, with the near plane at 0.05 and the far plane at
		// 2000.
		Matrix.perspectiveM(projection, 0, 60.0f / zoom, aspect, 0.05f, 2000.0f);
		float[] model;
		if (spaceView) {
			// The eye sits at (0, 2.5, 3.5) looking at the origin, with +y up.
			Matrix.setLookAtM(view, 0, 0, 2.5f, 3.5f, 0, 0, 0, 0, 1, 0);
			// Tilts equatorial vertices by the obliquity, working in vertex axes on both sides.
			model = toGl(math.multiply(equatorAxes, math.multiply(math.rotationX(Math.toRadians(23.4392911)), equatorAxes)));
		} else {
			CoordMath.Point2D d = math.toPoint(horizon(target));
			// When the target is within about 2.6° of straight up or down, the view direction is
			// nearly parallel to +y. An up vector along +y would then be degenerate, so +x is used
			// instead.
			boolean zenith = Math.abs(d.z) > 0.999f;
			Matrix.setLookAtM(view, 0, 0, 0, 0, -d.x, d.z, -d.y, zenith ? 1 : 0, zenith ? 0 : 1, 0);
			model = toGl(equatorToHorizonGl());
		}
		Matrix.multiplyMM(horizonMvp, 0, projection, 0, view, 0);
		Matrix.multiplyMM(equatorMvp, 0, horizonMvp, 0, model, 0);
	}

	public float[] color(float r, float g, float b, float a) {
		// In night vision the red channel becomes 0.8 × the brightest channel and alpha is kept.
		// For example, (0.3, 0.6, 1, 1) becomes (0.8, 0, 0, 1).
		return nightVision ? new float[] { Math.max(r, Math.max(g, b)) * 0.8f, 0, 0, a } : new float[] { r, g, b, a };
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (meshesDirty) {
			rebuildMeshes();
		}
		updateCamera();
		if (nightVision) {
			GLES20.glClearColor(0.04f, 0, 0, 1);
		} else {
			GLES20.glClearColor(0.04f, 0.08f, 0.16f, 1);
		}
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		// Standard alpha blending, so that the colour alpha and texture alpha fade what is drawn
		// over the layers beneath.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		float[] white = color(1, 1, 1, 1);
		ShaderProgram.ShaderHandles h;
		if (spaceView) {
			h = shaders.use(shaders.lines, equatorMvp, color(0.3f, 0.6f, 1, 1));
			earthOrbitLine.draw(h, false);
			h = shaders.use(shaders.lines, equatorMvp, color(1, 0.5f, 0.25f, 1));
			marsOrbitLine.draw(h, true);
			h = shaders.use(shaders.sprites, equatorMvp, white);
			spacePlanets.drawSunSprite(h, 1.0f);
			// The moon is skipped in the solar-system view.
			for (int i = 0; i < spacePlanets.bodyCount; i++) {
				if (i != Ephemeris.Body.MOON.index()) {
					spacePlanets.drawBody(h, 1.0f, 1.0f, i);
				}
			}
			// In space view the sky layers below are never drawn.
			return;
		}
		h = shaders.use(shaders.textured, horizonMvp, color(1, 1, 1, 0.25f));
		globe.draw(h, nightVision);
		if (gridLines > 0) {
			// gridLines 1 draws the grid with horizon axes, and any other positive value uses
			// equatorial axes.
			h = shaders.use(shaders.lines, gridLines == 1 ? horizonMvp : equatorMvp, color(0.2f, 0.35f, 0.5f, 1));
			skyGrid.draw(h);
		}
		h = shaders.use(shaders.lines, horizonMvp, color(0.47f, 0.78f, 0.78f, 1));
		compass.drawCircle(h);
		h = shaders.use(shaders.lines, equatorMvp, color(0.35f, 0.45f, 0.75f, 1));
		constellationLines.draw(h, false);
		h = shaders.use(shaders.lines, equatorMvp, color(1, 0.85f, 0.3f, 1));
		sunMarsLine.draw(h, nightVision);
		h = shaders.use(shaders.lines, equatorMvp, color(1, 0.5f, 0.25f, 1));
		// The Mars path is drawn highlighted when Mars is the target.
		marsPathLine.draw(h, targetIndex == MARS);
		if (eclipseTrail != null) {
			// The eclipse path holds horizon coordinates, so it uses horizonMvp.
			h = shaders.use(shaders.lines, horizonMvp, color(0.8f, 0.2f, 0.1f, 1));
			eclipseTrail.drawEnds(h);
			eclipseTrail.drawMiddle(h);
		}
		h = shaders.use(shaders.sprites, horizonMvp, white);
		compass.drawLabels(h, 0.5f);
		h = shaders.use(shaders.sprites, equatorMvp, white);
		constellationNames.draw(h, 0.5f, false);
		messier.drawMarkers(h, 0, 0.5f);
		float viewAngle = 60.0f * zoom;
		// Jupiter's moons are drawn in two passes around the textured bodies, first with true and
		// then with false.
		jupiter.drawMoons(h, true, viewAngle);
		// drawOrder comes from sortByDistance in rebuildMeshes.
		for (int i = 0; i < planets.drawOrder.length; i++) {
			planets.drawBody(h, 1.0f, 1.0f, planets.drawOrder[i]);
		}
		h = shaders.use(shaders.textured, equatorMvp, white);
		jupiter.draw(h);
		saturnRing.draw(h, ephemeris);
		marsSystem.draw(h);
		moonMarker.draw(h);
		h = shaders.use(shaders.sprites, equatorMvp, white);
		jupiter.drawMoons(h, false, viewAngle);
		if (guideLine) {
			h = shaders.use(shaders.lines, horizonMvp, color(1, 0.3f, 0.3f, 1));
			targetCircles.draw(h);
			h = shaders.use(shaders.sprites, horizonMvp, white);
			targetCircles.drawLabels(h, nightVision, 0.5f);
		}
		if (telescopeView) {
			// Only the projection matrix is used, so the eyepiece circles stay fixed on screen
			// whichever way the view points.
			h = shaders.use(shaders.lines, projection, color(0.5f, 1, 0.5f, 1));
			fieldCircles.draw(h, false);
			h = shaders.use(shaders.sprites, projection, white);
			fieldCircles.drawLabels(h, false, 0.5f, nightVision);
		}
	}
}
