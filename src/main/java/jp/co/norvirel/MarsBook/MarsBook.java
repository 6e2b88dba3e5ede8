/*
 * Main activity tying the star chart to a tappable list, a settings screen, a compass image and a
 * telescope eyepiece image. onCreate wires views, picks the language and loads comets and
 * telescope rows; applySettings then pushes the flags to the chart and calls updateViews. showList
 * builds parallel name, description, icon and type lists, and onSelect decodes their row order
 * back into a body, event, comet or eclipse target. Settings travel to SettingsDialog and back as
 * Intent extras; onSelect and applySettings both finish in updateViews.
 */
package jp.co.norvirel.MarsBook;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * メイン画面: 星図、天体一覧と望遠鏡一覧、設定、望遠鏡視野、バーコンパス、目標の座標。
 */
public class MarsBook extends Activity implements ObjectListAdapter.SelectionListener {

	public static final int REQUEST_SETTINGS = 1;
	/** 望遠鏡の実視野は、焦点距離 20 mm・見かけ視野 52° の接眼レンズで求める。 */
	public static final float EYEPIECE_FOCAL_LENGTH = 20.0f;
	public static final float EYEPIECE_FIELD = 52.0f;
	/**
	 * Row 0 is Japanese and row 1 English; the entries are the list, comet and eclipse labels and
	 * the close label.
	 */
	public static final String[][] LIST_LABELS = {
			{ "天体", "彗星", "月食", "閉じる" },
			{ "Solar system", "Comet", "Lunar eclipse", "Close" } };
	/**
	 * Headings for telescope categories 0, 1 and 2, in that index order.
	 */
	public static final String[] TELESCOPE_GROUPS = { "REF", "SCT", "FCD" };

	public StarChartGLSurfaceView chart;
	public ListView objectList;
	public ImageView telescopeImage;
	public ImageView compassImage;
	public TextView coordinateText;
	public ObjectListAdapter adapter;
	public int language;
	public boolean tablet;
	public boolean nightVision = false;
	public boolean guideLine = true;
	public boolean telescopeView = false;
	public boolean showRaDec = true;
	public int raDecLine = 1;
	public ConjunctionEvent[] events = { new ConjunctionEvent(1), new ConjunctionEvent(2) };
	public CometCatalog comets = new CometCatalog();
	public TelescopeCatalog telescopes = new TelescopeCatalog();
	public ArrayList<TelescopeCatalog.TelescopeSpec> telescopeRows = new ArrayList<>();
	public TelescopeCatalog.TelescopeSpec telescope;
	public String targetName;
	public SkyRenderer skyRenderer = new SkyRenderer();
	public CompassRenderer2 compass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		chart = (StarChartGLSurfaceView) findViewById(R.id.starChart);
		objectList = (ListView) findViewById(R.id.objectList);
		telescopeImage = (ImageView) findViewById(R.id.telescopeImage);
		compassImage = (ImageView) findViewById(R.id.compassImage);
		coordinateText = (TextView) findViewById(R.id.coordinateText);

		String lang = Locale.getDefault().getLanguage();
		// 0 is Japanese, 2 German, otherwise 1; the label tables here use row 1 for any non-zero
		// value, and localizedName does the same.
		language = "ja".equals(lang) ? 0 : ("de".equals(lang) ? 2 : 1);
		chart.language = language;
		targetName = Ephemeris.Body.MARS.localizedName(language);
		// Devices whose smallest width is 600 dp or more count as tablets.
		tablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		compass = new CompassRenderer2(metrics.widthPixels, metrics.heightPixels);
		skyRenderer.setup(new Ephemeris(), true, 480, 320, language);
		comets.loadComets();
		// Collects specs category by category, so telescopeRows is grouped 0, 1, 2 with catalog
		// order inside each group; specs with any other category are left out.
		for (int category = 0; category < TELESCOPE_GROUPS.length; category++) {
			for (TelescopeCatalog.TelescopeSpec[] group : telescopes.entries) {
				for (TelescopeCatalog.TelescopeSpec spec : group) {
					if (spec.category == category) {
						telescopeRows.add(spec);
					}
				}
			}
		}
		// Needs at least one row; the first becomes the initial telescope and field of view.
		selectTelescope(telescopeRows.get(0));

		findViewById(R.id.buttonSettings).setOnClickListener(v -> openSettings());
		findViewById(R.id.buttonObjects).setOnClickListener(v -> showList(0));
		findViewById(R.id.buttonTelescopes).setOnClickListener(v -> showList(1));
		findViewById(R.id.buttonView).setOnClickListener(v -> {
			chart.spaceView = !chart.spaceView;
			chart.markDirty();
		});
		// Runs last, after the views and chart fields it writes are in place.
		applySettings();
	}

	/** 一覧を開く: 0 天体 (太陽・月・惑星、接近現象、彗星、月食)、1 望遠鏡 (分類ごとの見出し付き)。 */
	public void showList(int viewMode) {
		String[] labels = LIST_LABELS[language == 0 ? 0 : 1];
		ArrayList<String> names = new ArrayList<>();
		ArrayList<String> descriptions = new ArrayList<>();
		ArrayList<Integer> images = new ArrayList<>();
		ArrayList<Integer> types = new ArrayList<>();
		if (viewMode == 0) {
			// Ten rows, SUN through PLUTO, each labelled with the first list label and described
			// by the body name.
			for (int i = 0; i <= Ephemeris.Body.PLUTO.index(); i++) {
				names.add(labels[0]);
				descriptions.add(Ephemeris.Body.fromIndex(i).localizedName(language));
				images.add(i == 0 ? R.drawable.icon_sun : (i == 1 ? R.drawable.icon_moon : R.drawable.icon_planet));
			}
			for (ConjunctionEvent event : events) {
				names.add(event.title);
				descriptions.add(event.description);
				images.add(R.drawable.icon_event);
			}
			for (OrbitCatalog.OrbitElements comet : comets.comets) {
				names.add(labels[1]);
				descriptions.add(comet.name);
				images.add(R.drawable.icon_comet);
			}
			// The eclipse row appears only when contacts exist; it shows the times of entries 0
			// and 4.
			if (chart.eclipseContacts != null) {
				names.add(labels[2]);
				descriptions.add(clock(chart.eclipseContacts[0]) + " - " + clock(chart.eclipseContacts[4]));
				images.add(R.drawable.icon_eclipse);
			}
			// Every row in this list is type 0.
			for (int i = 0; i < names.size(); i++) {
				types.add(0);
			}
		} else {
			// Row 0 is a type-2 title carrying the close label; each category change then inserts
			// a type-1 heading before its specs.
			names.add("");
			descriptions.add(labels[3]);
			images.add(R.drawable.icon_title);
			types.add(2);
			int category = -1;
			for (TelescopeCatalog.TelescopeSpec spec : telescopeRows) {
				if (spec.category != category) {
					category = spec.category;
					names.add("");
					descriptions.add(TELESCOPE_GROUPS[category]);
					images.add(R.drawable.icon_title);
					types.add(1);
				}
				names.add(spec.name);
				// Field in degrees with US number format, for example 1.0° for a 1040 mm
				// telescope.
				descriptions.add(String.format(Locale.US, "%.1f°", fieldOfView(spec)));
				images.add(R.drawable.icon_telescope);
				types.add(0);
			}
		}
		int[] imageIds = new int[images.size()];
		int[] typeIds = new int[types.size()];
		for (int i = 0; i < imageIds.length; i++) {
			imageIds[i] = images.get(i);
			typeIds[i] = types.get(i);
		}
		adapter = new ObjectListAdapter(this, names.toArray(new String[0]), descriptions.toArray(new String[0]), imageIds,
				viewMode, getResources(), typeIds);
		adapter.nightMode = nightVision;
		adapter.tablet = tablet;
		// -1 starts with no row selected.
		adapter.selectedPosition = -1;
		adapter.setListener(this);
		objectList.setAdapter(adapter);
		objectList.setVisibility(View.VISIBLE);
	}

	public static String clock(Calendar c) {
		// 24-hour HH:MM from the calendar's hour and minute fields.
		return String.format(Locale.US, "%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	@Override
	public void onSelect(int position, int viewMode) {
		objectList.setVisibility(View.GONE);
		if (viewMode == 1) {
			// 1000 leaves the telescope unchanged and only hides the list.
			if (position != 1000) {
				selectTelescope(telescopeRows.get(position));
			}
			updateViews();
			return;
		}
		int bodies = Ephemeris.Body.PLUTO.index() + 1;
		// Decodes rows in showList order: with 10 bodies and 2 events, position 12 gives comet 0,
		// and position 10 gives comet −2, which selects events[0].
		int comet = position - bodies - events.length;
		if (position < bodies) {
			chart.setTarget(position, null);
			targetName = Ephemeris.Body.fromIndex(position).localizedName(language);
		} else if (comet < 0) {
			ConjunctionEvent event = events[position - bodies];
			chart.setTime(event.eventTime);
			chart.setTarget(event.planetAId, null);
			targetName = event.title;
		} else if (comet < comets.comets.size()) {
			OrbitCatalog.OrbitElements elements = comets.comets.get(comet);
			// computePlace needs chart.ephemeris to hold positions for this same instant.
			comets.computePlace(elements, chart.timeMillis, chart.ephemeris);
			chart.setTarget(-1, elements.state);
			targetName = elements.name;
		} else {
			// Any position past the comets is the eclipse row, which jumps the chart to
			// eclipseContacts[0] and targets the Moon.
			chart.setTime(chart.eclipseContacts[0]);
			chart.setTarget(Ephemeris.Body.MOON.index(), null);
			targetName = LIST_LABELS[language == 0 ? 0 : 1][2];
		}
		updateViews();
	}

	/** 双眼鏡は表の値がそのまま実視野、望遠鏡は接眼レンズの見かけ視野を倍率で割る。 */
	public float fieldOfView(TelescopeCatalog.TelescopeSpec spec) {
		// A 1000 mm focal length gives 52 × 20 / 1000 = 1.04°.
		return binoculars(spec) ? spec.focalLength : EYEPIECE_FIELD * EYEPIECE_FOCAL_LENGTH / spec.focalLength;
	}

	public boolean binoculars(TelescopeCatalog.TelescopeSpec spec) {
		// Binoculars are told apart only by this substring in the name.
		return spec.name.contains("Binoculars");
	}

	public void selectTelescope(TelescopeCatalog.TelescopeSpec spec) {
		telescope = spec;
		chart.fieldOfView = fieldOfView(spec);
		chart.markDirty();
	}

	/** 像の向き: 双眼鏡は正立、シュミットカセグレン (天頂ミラー付き) は左右反転、ほかは倒立。 */
	public int flip() {
		// Category 1 is the SCT heading in TELESCOPE_GROUPS.
		return binoculars(telescope) ? 0 : (telescope.category == 1 ? 2 : 1);
	}

	public void openSettings() {
		Intent intent = new Intent(this, SettingsDialog.class);
		intent.putExtra("Tablet", tablet);
		intent.putExtra("NightVision", nightVision);
		intent.putExtra("GuideLine", guideLine);
		intent.putExtra("TelescopeView", telescopeView);
		intent.putExtra("ShowRaDec", showRaDec);
		intent.putExtra("RaDecLine", raDecLine);
		intent.putExtra("IxEnglish", language);
		// Current values go out as extras and come back under the same keys in onActivityResult.
		intent.putExtra("TmpPortrait", getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
		startActivityForResult(intent, REQUEST_SETTINGS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from other requests, cancellations or missing data leave every setting as it is.
		if (requestCode != REQUEST_SETTINGS || resultCode != RESULT_OK || data == null) {
			return;
		}
		// Each default is the current value, so a missing key keeps its setting.
		nightVision = data.getBooleanExtra("NightVision", nightVision);
		guideLine = data.getBooleanExtra("GuideLine", guideLine);
		telescopeView = data.getBooleanExtra("TelescopeView", telescopeView);
		showRaDec = data.getBooleanExtra("ShowRaDec", showRaDec);
		raDecLine = data.getIntExtra("RaDecLine", raDecLine);
		// Rotate rebuilds the compass at the current display size.
		if (data.getBooleanExtra("Rotate", false)) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			compass = new CompassRenderer2(metrics.widthPixels, metrics.heightPixels);
		}
		applySettings();
	}

	public void applySettings() {
		chart.nightVision = nightVision;
		chart.guideLine = guideLine;
		chart.telescopeView = telescopeView;
		chart.gridLines = raDecLine;
		chart.markDirty();
		// adapter stays null until showList first runs.
		if (adapter != null) {
			adapter.nightMode = nightVision;
			adapter.notifyDataSetChanged();
		}
		skyRenderer.setNightMode(nightVision);
		// Dim red text in night vision, white otherwise.
		coordinateText.setTextColor(nightVision ? Color.rgb(140, 0, 0) : Color.WHITE);
		updateViews();
	}

	public void updateViews() {
		CoordMath.HorizonCoord view = chart.horizon(chart.target);
		float azimuth = (float) Math.toDegrees(view.azimuth);
		float altitude = (float) Math.toDegrees(view.altitude);
		// showRaDec is only read here; it is not copied to the chart.
		if (showRaDec) {
			// RA hours are degrees / 15: 1.0 rad is 57.30°, or 3.8197 h, shown as 03h 49.2m.
			double hours = Math.toDegrees(chart.target.longitude) / 15.0;
			coordinateText.setText(String.format(Locale.US, "%s  RA %02dh %04.1fm  Dec %+.1f°", targetName,
					(int) hours, (hours - (int) hours) * 60.0, Math.toDegrees(chart.target.latitude)));
		} else {
			coordinateText.setText(String.format(Locale.US, "%s  Alt %.1f°  Az %.1f°", targetName, altitude, azimuth));
		}

		CoordMath.HorizonCoord sun = chart.horizon(chart.ephemeris.positions[Ephemeris.Body.SUN.index()]);
		// Renders once while no bitmap exists, so updateIndicator is only reached after at least
		// one render.
		if (compass.bitmap == null) {
			compass.render(azimuth, altitude, sun, nightVision);
		}
		compass.updateIndicator(altitude, nightVision);
		// The image shown is a fresh render made after the indicator update.
		compassImage.setImageBitmap(compass.render(azimuth, altitude, sun, nightVision));

		if (telescopeView) {
			skyRenderer.setLocation(chart.latitude, chart.longitude, chart.timeZone);
			skyRenderer.setZoom(1.0, false);
			skyRenderer.moonBitmap = chart.moonImage;
			skyRenderer.overlay = chart.moonRenderer;
			// Eyepiece view centred on the target's azimuth and altitude, oriented by flip() and
			// sized by the current field of view.
			Bitmap eyepiece = skyRenderer.renderFlipped(chart.time, azimuth, altitude, 0, 1.0f, flip(), chart.fieldOfView);
			// A mask bitmap of the same size is drawn over the eyepiece image in place.
			new Canvas(eyepiece).drawBitmap(skyRenderer.createMask(eyepiece.getWidth(), eyepiece.getHeight(), 0.9f, false), 0, 0, null);
			telescopeImage.setImageBitmap(eyepiece);
			telescopeImage.setVisibility(View.VISIBLE);
		} else {
			telescopeImage.setVisibility(View.GONE);
		}
	}
}
