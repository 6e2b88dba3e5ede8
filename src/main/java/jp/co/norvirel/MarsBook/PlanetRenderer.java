/*
 * Paints solar-system bodies onto an Android Canvas at a given center and pixel radius. drawPlanet
 * is the entry point. It clamps the radius and then, depending on shadedPlanets and the body,
 * hands off to one of several renderers: a table-textured sphere (primaryTable for JUPITER,
 * secondaryTable for MARS when a surface map is requested), drawShadedSphere's row-by-row phase
 * shading, drawSaturn's ring bitmap, or flat circles and fixed pixel-art icons. The textured and
 * Saturn routines render into a fresh ARGB bitmap on each call and then blit it, leaving unset
 * pixels transparent; the others draw lines and circles straight onto the canvas. Every color
 * passes through toColor or setPaintColor, which read the shared grayscale flag and, when it is
 * set, collapse the color into the red channel alone.
 */
package jp.co.norvirel.MarsBook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Calendar;

import unnamed.PrimaryColorTable;
import unnamed.SecondaryColorTable;

/**
 * Holds the display options read on every draw call plus the two color tables; the drawing methods
 * keep no other state between calls.
 */
public class PlanetRenderer
{
    /**
     * Chooses the side of Saturn's square lookup grid in drawSaturn: 300 cells when true, 64
     * otherwise.
     */
    public boolean highResolution = false;

    /**
     * When true, toColor and setPaintArgb replace each color with its channel average scaled to at
     * most 180 in red, with green and blue zero; set in the constructor and by setGrayscale.
     */
    public Boolean grayscale;

    public PrimaryColorTable primaryTable;

    public SecondaryColorTable secondaryTable;

    /**
     * Selects which switch in drawPlanet runs: true gives radius-scaled spheres, false gives
     * fixed-size icons for most bodies.
     */
    public Boolean shadedPlanets = true;

    /**
     * Both tables are built up front because the sphere routines index their colorTable arrays
     * directly for every pixel.
     */
    public PlanetRenderer()
    {
        grayscale = false;

        primaryTable = new PrimaryColorTable();
        secondaryTable = new SecondaryColorTable();
    }

    /**
     * These three constants feed only the longitude drift in drawSphereWithPrimaryTable: the angle
     * starts at 223 at epochYear and advances 9 per elapsed year, wrapped modulo 360.
     */
    public final float baseAngle = 223.0f;

    public final float epochYear = 2015.1666f;

    public final float yearlyAngleRate = 9.0f;

    /**
     * Renders a sphere textured from primaryTable. For each pixel inside the disc it rotates the
     * screen offset by yAngle into a table latitude and longitude, shifts the longitude by a
     * date-dependent drift and by rotAngle, and copies that cell's bytes into a bitmap drawn
     * centered on (cx, cy). One full turn of rotAngle (radians) shifts the texture by its whole
     * 180-column width; r must be non-zero because the step sizes divide by it.
     */
    public final void drawSphereWithPrimaryTable(Canvas canvas, Paint paint, int cx, int cy, int r, float yAngle, float rotAngle, Calendar currentDate, boolean drawRotationAxis) {

        // Calendar.MONTH is zero-based, hence the +1; for March 2016 this gives 2016 + 3/12 -
        // 2015.1666 = 1.0834 years, so angle = 223 + 9 × 1.0834 ≈ 232.75.
        double year = currentDate.get(Calendar.YEAR) + (currentDate.get(Calendar.MONTH) + 1) / 12.0 - epochYear;
        double angle = baseAngle + yearlyAngleRate * year;

        // Wraps the angle into [0, 360) by whole turns; a negative sum is lifted by the second
        // loop.
        for (; (angle >= 360); angle -= 360) {
        }
        for (; (angle < 0); angle += 360) {
        }

        // The side is 2(r+1) so offsets from -r to r fit. Cells never written keep Java's zero
        // fill, which is fully transparent in ARGB_8888, so only the disc covers the canvas.
        Bitmap sphereBitmap = Bitmap.createBitmap((r + 1) * 2, (r + 1) * 2, Bitmap.Config.ARGB_8888);
        int[] spherePixels = new int[sphereBitmap.getWidth() * sphereBitmap.getHeight()];

        // Per-pixel step in table units along the rotated axes, 30 units across one radius. With r
        // = 100 and yAngle = 0, one pixel moves 0.3 rows and the rim sits 30 rows from the middle.
        double dx1 = 60 * Math.cos(yAngle) / 2;
        double dy1 = 60 * Math.sin(yAngle) / 2;
        dx1 = dx1 / r;
        dy1 = dy1 / r;

        // The table is read as 60 latitude rows by 180 longitude columns, each column three bytes
        // wide.
        int jupiterColorTableLatsOriginal = 60;
        int jupiterColorTableLongsOriginal = 60;
        int jupiterColorTableLongs = jupiterColorTableLongsOriginal * 3;

        for (int y = -r; y <= r; y++) {
            float fy = y;
            // Truncated half-width of the disc in this row; y = ±r gives a single pixel.
            int xSpan = (int) Math.sqrt(r * r - fy * fy);
            for (int x = -xSpan; x <= xSpan; x++) {
                float fx = x;
                // Rotates (x, y) by yAngle into a horizontal offset and a latitude, then widens
                // the offset by 1/cos so columns spread out away from the middle row. For r = 100,
                // yAngle = 0, pixel (50, 20) gives latitude 6 and longitude 15 / cos(0.314) ≈
                // 15.8.
                double longitudeMapX = fx * dx1 + fy * dy1;
                double latitude = -fx * dy1 + fy * dx1;
                double longitude = longitudeMapX / Math.cos(latitude / 30 * Math.PI / 2);

                // Shifts latitude from -30..30 to rows 0..60; the cast truncates toward zero.
                int latSteps = (int) latitude + jupiterColorTableLatsOriginal / 2;
                // Adds the drift. With angle 232.75 and rotAngle 0 the offset is (188.75/360 + 2)
                // × 180 ≈ 454 columns; the +2 adds two whole turns that the modulo removes again.
                int lonSteps = (int) (longitude + ((angle - 44) / 360 + 2 - rotAngle / (2 * Math.PI)) * jupiterColorTableLongsOriginal * 3);
                // Wraps into one of 180 columns, then scales to the byte offset of that column's
                // first channel.
                lonSteps %= jupiterColorTableLongs;
                lonSteps *= 3;
                //使いやすい緯度従属の色データに変換
                int index = latSteps * jupiterColorTableLongs * 3 + lonSteps;

                // Pixels whose computed offset runs past the end of the table are left
                // transparent.
                if (index < primaryTable.colorTable.length - 10) {
                    // Bytes are stored blue, green, red, so the highest of the three offsets is
                    // red.
                    int cr = primaryTable.colorTable[index + 2];
                    int cg = primaryTable.colorTable[index + 1];
                    int cb = primaryTable.colorTable[index];
                    int c = toColor(cr, cg, cb);

                    // The pixel goes to column x + r, row r - y, so positive y is drawn above the
                    // center.
                    spherePixels[x + r + (-y + r) * sphereBitmap.getWidth()] = c;
                }
            }
        }
        // One bulk copy of the pixel array, then the bitmap's corner is placed r pixels up and
        // left of (cx, cy) so the disc is centered there.
        sphereBitmap.setPixels(spherePixels, 0, sphereBitmap.getWidth(), 0, 0, sphereBitmap.getWidth(), sphereBitmap.getHeight());
        canvas.drawBitmap(sphereBitmap, cx - r, cy - r, paint);

        // The axis is drawn as two yellow segments running from r to 2r out from the center along
        // the tilt direction, so they lie outside the disc.
        if (drawRotationAxis) {
            int rx = (int) (Math.sin(yAngle) * r);
            int ry = (int) (Math.cos(yAngle) * r);
            setPaintColor(paint, Color.rgb(255, 255, 0));
            canvas.drawLine(cx - 2 * rx, cy - 2 * ry, cx - rx, cy - ry, paint);
            canvas.drawLine(cx + rx, cy + ry, cx + 2 * rx, cy + 2 * ry, paint);
        }
    }

    /**
     * Uses the same per-pixel mapping, bitmap layout and axis as drawSphereWithPrimaryTable, but
     * reads secondaryTable with an arcsine longitude projection and a fixed longitude offset.
     */
    public final void drawSphereWithSecondaryTable(Canvas canvas, Paint paint, int cx, int cy, int r, float yAngle, float rotAngle, Calendar date, boolean drawRotationAxis) {

        Bitmap sphereBitmap = Bitmap.createBitmap((r + 1) * 2, (r + 1) * 2, Bitmap.Config.ARGB_8888);
        int[] spherePixels = new int[sphereBitmap.getWidth() * sphereBitmap.getHeight()];

        double dx1 = 60 * Math.cos(yAngle) / 2;
        double dy1 = 60 * Math.sin(yAngle) / 2;
        dx1 = dx1 / r;
        dy1 = dy1 / r;

        for (int y = -r; y <= r; y++) {
            float fy = y;
            int xSpan = (int) Math.sqrt(r * r - fy * fy);
            for (int x = -xSpan; x <= xSpan; x++) {
                float fx = x;
                double longitudeMapX = fx * dx1 + fy * dy1;
                double latitude = -fx * dy1 + fy * dx1;
                // Divides the widened offset by 30, takes the arcsine and scales back by 30, so a
                // limb point with ratio 1 lands π/2 × 30 ≈ 47 columns from the center meridian
                // instead of 30. A ratio beyond ±1 makes asin return NaN, which the int cast below
                // turns into 0.
                double longitude = Math.asin((longitudeMapX / Math.cos(latitude / 30 * Math.PI / 2)) / 30) * 30;

                int latSteps = (int) latitude + 60 / 2;
                // With rotAngle 0 the fixed offset is 2.3222… × 180 = 418 columns before the
                // modulo.
                int lonSteps = (int) (longitude + (2.3222222222222224 - rotAngle / (2 * Math.PI)) * 60 * 3);
                lonSteps %= 180;
                lonSteps *= 3;
                //使いやすい緯度従属の色データに変換
                int index = latSteps * 180 * 3 + lonSteps;
                // Negative offsets are rejected as well as ones past the end, leaving those pixels
                // transparent.
                if (index >= 0 && index < (secondaryTable.colorTable.length - 10)) {
                    // The same B,G,R layout as the primary table.
                    int cr = secondaryTable.colorTable[index + 2];
                    int cg = secondaryTable.colorTable[index + 1];
                    int cb = secondaryTable.colorTable[index];
                    int c = toColor(cr, cg, cb);

                    spherePixels[x + r + (-y + r) * sphereBitmap.getWidth()] = c;
                }
            }
        }
        sphereBitmap.setPixels(spherePixels, 0, sphereBitmap.getWidth(), 0, 0, sphereBitmap.getWidth(), sphereBitmap.getHeight());
        canvas.drawBitmap(sphereBitmap, cx - r, cy - r, paint);

        if (drawRotationAxis) {
            int rx = (int) (Math.sin(yAngle) * r);
            int ry = (int) (Math.cos(yAngle) * r);
            setPaintColor(paint, Color.rgb(255, 255, 0));
            canvas.drawLine(cx - 2 * rx, cy - 2 * ry, cx - rx, cy - ry, paint);
            canvas.drawLine(cx + rx, cy + ry, cx + 2 * rx, cy + 2 * ry, paint);
        }
    }

    /**
     * Plots one pixel by passing a single x,y pair to drawPoints, using the paint's current color
     * and stroke width.
     */
    public final void drawPoint(Canvas canvas, Paint paint, int px, int py) {
        float[] points = new float[2];

        points[0] = px;
        points[1] = py;
        canvas.drawPoints(points, paint);
    }

    /*
     * Draw Planet.
     * cx...body center horizontal position(pixels)
     * cy...body center vertical position(pixels)
     * r...radius(pixels)
     * longitude...the longitude of the center line
     * tilt...inclination of the axis of the body(rad)
     * date...date time
     * showRotationAxis...Display the vertical axis of rotation
     */
    public void drawPlanet(Canvas canvas, Paint paint, Ephemeris.Body planet, int cx, int cy, int r, float longitude, float tilt, float sun_y, float rotationOffset, Calendar date, boolean showRotationAxis, boolean useSurfaceMap) {

        // A radius below 1 is raised to 1, so every later branch can divide by r.
        r = r < 1 ? 1 : r;

        // In this mode the parameters are re-routed. The table renderers take tilt as their axis
        // angle and sun_y as their rotation, while drawShadedSphere receives rotationOffset in its
        // sun_y slot, where it only scales palette slot 1.
        if (shadedPlanets) {
            switch (planet) {
                case MERCURY:
                    drawShadedSphere(canvas, paint, planet.index(), cx, cy, r, longitude, tilt, rotationOffset, showRotationAxis, false);
                    break;
                case VENUS:
                    drawShadedSphere(canvas, paint, planet.index(), cx, cy, r, longitude, tilt, rotationOffset, showRotationAxis, false);
                    break;
                case MARS:
                    // The Mars surface map is always drawn without its axis, whatever
                    // showRotationAxis says.
                    if (useSurfaceMap) {
                        drawSphereWithSecondaryTable(canvas, paint, cx, cy, r, tilt, sun_y, date, false);
                    } else {
                        drawShadedSphere(canvas, paint, planet.index(), cx, cy, r, longitude, tilt, rotationOffset, showRotationAxis, false);
                    }
                    break;
                case JUPITER:
                    drawSphereWithPrimaryTable(canvas, paint, cx, cy, r, tilt, sun_y, date, showRotationAxis);
                    break;
                case SATURN:
                    // Saturn's ring bitmap needs r > 1; at radius 1 an orange dot is drawn
                    // instead.
                    if (r > 1) {
                        drawSaturn(canvas, paint, cx, cy, r, tilt, sun_y, showRotationAxis);
                    } else {
                        setPaintColor(paint, Color.rgb(250, 150, 50));
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(cx, cy, r, paint);
                    }
                    break;
                case URANUS:
                    setPaintColor(paint, Color.rgb(160, 160, 255));
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, r, paint);
                    break;
                case NEPTUNE:
                    setPaintColor(paint, Color.rgb(128, 128, 255));
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, r, paint);
                    break;
                case PLUTO:
                    setPaintColor(paint, Color.rgb(192, 160, 64));
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, r, paint);
                    break;
                case MOON:
                    drawShadedSphere(canvas, paint, planet.index(), cx, cy, r, longitude, tilt, rotationOffset, showRotationAxis, false);
                    break;
                default:
                    break;
            }
        } else {
            // Mercury, Venus, Mars, Jupiter and Saturn become fixed-size icons that ignore r;
            // Uranus, Neptune and Pluto still use r, and the Moon is still shaded.
            switch (planet) {
                case MERCURY:
                    setPaintColor(paint, Color.rgb(100, 100, 255));
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, 4, paint);
                    break;
                case VENUS:
                    setPaintColor(paint, Color.rgb(255, 255, 100));
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, 4, paint);
                    break;
                case MARS:
                    setPaintColor(paint, Color.rgb(255, 128, 64));
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, 4, paint);
                    break;
                // Jupiter is hand-drawn in about 15 by 15 pixels of horizontal strokes in four
                // colors, finished with single-pixel spots.
                case JUPITER:
                    setPaintColor(paint, Color.rgb(128, 64, 0));
                    canvas.drawLine(cx - 6, cy - 2, cx + 6, cy - 2, paint);
                    canvas.drawLine(cx - 7, cy - 1, cx + 7, cy - 1, paint);
                    canvas.drawLine(cx - 6, cy + 2, cx + 6, cy + 2, paint);
                    canvas.drawLine(cx - 6, cy + 3, cx + 6, cy + 3, paint);
                    setPaintColor(paint, Color.rgb(255, 224, 192));
                    canvas.drawLine(cx - 5, cy - 5, cx + 5, cy - 5, paint);
                    canvas.drawLine(cx - 6, cy - 3, cx + 6, cy - 3, paint);
                    canvas.drawLine(cx - 7, cy + 0, cx + 7, cy + 0, paint);
                    canvas.drawLine(cx - 5, cy + 4, cx + 5, cy + 4, paint);
                    setPaintColor(paint, Color.rgb(224, 192, 96));
                    canvas.drawLine(cx - 3, cy - 6, cx + 3, cy - 6, paint);
                    canvas.drawLine(cx - 3, cy + 6, cx + 3, cy + 6, paint);
                    setPaintColor(paint, Color.rgb(192, 160, 64));
                    canvas.drawLine(cx - 1, cy - 7, cx + 1, cy - 7, paint);
                    canvas.drawLine(cx - 5, cy - 4, cx + 5, cy - 4, paint);
                    canvas.drawLine(cx - 7, cy + 1, cx + 7, cy + 1, paint);
                    canvas.drawLine(cx - 5, cy + 5, cx + 5, cy + 5, paint);
                    canvas.drawLine(cx - 1, cy + 7, cx + 1, cy + 7, paint);
                    canvas.drawLine(cx + 0, cy + 3, cx + 2, cy + 3, paint);
                    drawPoint(canvas, paint, cx - 4, cy + 0);
                    drawPoint(canvas, paint, cx - 1, cy + 0);
                    drawPoint(canvas, paint, cx + 4, cy + 0);
                    drawPoint(canvas, paint, cx + 7, cy + 0);
                    setPaintColor(paint, Color.rgb(224, 192, 96));
                    drawPoint(canvas, paint, cx - 4, cy + 1);
                    drawPoint(canvas, paint, cx - 3, cy + 1);
                    drawPoint(canvas, paint, cx - 1, cy + 1);
                    drawPoint(canvas, paint, cx + 0, cy + 1);
                    drawPoint(canvas, paint, cx + 4, cy + 1);
                    drawPoint(canvas, paint, cx + 5, cy + 1);
                    drawPoint(canvas, paint, cx + 7, cy + 1);
                    break;
                // Saturn is a radius-6 disc with darker strokes and a ring reaching 12 pixels
                // either side, built from short strokes in two grays.
                case SATURN:
                    setPaintColor(paint, Color.rgb(224, 192, 0));
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, 6, paint);
                    setPaintColor(paint, Color.rgb(192, 160, 0));
                    canvas.drawLine(cx - 3, cy + 0, cx + 3, cy + 0, paint);
                    canvas.drawLine(cx - 5, cy - 1, cx - 3, cy - 1, paint);
                    canvas.drawLine(cx + 5, cy - 1, cx + 3, cy - 1, paint);
                    setPaintColor(paint, Color.rgb(224, 224, 224));
                    canvas.drawLine(cx - 12, cy + 0, cx - 11, cy + 0, paint);
                    canvas.drawLine(cx + 12, cy + 0, cx + 11, cy + 0, paint);
                    canvas.drawLine(cx - 11, cy + 1, cx - 9, cy + 1, paint);
                    canvas.drawLine(cx + 11, cy + 1, cx + 9, cy + 1, paint);
                    canvas.drawLine(cx - 11, cy - 1, cx - 9, cy - 1, paint);
                    canvas.drawLine(cx + 11, cy - 1, cx + 9, cy - 1, paint);
                    canvas.drawLine(cx - 9, cy + 2, cx - 7, cy + 2, paint);
                    canvas.drawLine(cx + 9, cy + 2, cx + 7, cy + 2, paint);
                    canvas.drawLine(cx - 9, cy - 2, cx - 7, cy - 2, paint);
                    canvas.drawLine(cx + 9, cy - 2, cx + 7, cy - 2, paint);
                    canvas.drawLine(cx - 6, cy + 3, cx + 6, cy + 3, paint);
                    canvas.drawLine(cx - 6, cy - 3, cx - 5, cy - 3, paint);
                    canvas.drawLine(cx + 6, cy - 3, cx + 5, cy - 3, paint);
                    setPaintColor(paint, Color.rgb(192, 192, 192));
                    canvas.drawLine(cx - 10, cy + 0, cx - 9, cy + 0, paint);
                    canvas.drawLine(cx + 10, cy + 0, cx + 9, cy + 0, paint);
                    canvas.drawLine(cx - 8, cy + 1, cx - 7, cy + 1, paint);
                    canvas.drawLine(cx + 8, cy + 1, cx + 7, cy + 1, paint);
                    canvas.drawLine(cx - 8, cy - 1, cx - 7, cy - 1, paint);
                    canvas.drawLine(cx + 8, cy - 1, cx + 7, cy - 1, paint);
                    canvas.drawLine(cx - 6, cy + 2, cx - 5, cy + 2, paint);
                    canvas.drawLine(cx + 6, cy + 2, cx + 5, cy + 2, paint);
                    canvas.drawLine(cx - 6, cy - 2, cx - 5, cy - 2, paint);
                    canvas.drawLine(cx + 6, cy - 2, cx + 5, cy - 2, paint);
                    break;
                case URANUS:
                    setPaintColor(paint, Color.rgb(160, 160, 255));
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, r, paint);
                    break;
                case NEPTUNE:
                    setPaintColor(paint, Color.rgb(128, 128, 255));
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, r, paint);
                    break;
                case PLUTO:
                    setPaintColor(paint, Color.rgb(192, 160, 64));
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, r, paint);
                    break;
                case MOON:
                    drawShadedSphere(canvas, paint, planet.index(), cx, cy, r, longitude, tilt, rotationOffset, showRotationAxis, false);
                    break;
                // Bodies not listed draw nothing.
                default:
                    break;
            }
        }
    }

    /**
     * Shades a lit sphere row by row: for each screen row it solves for where the terminator
     * crosses that row and paints the lit span in the body's color and the rest in dark gray.
     * longitude sets the phase and tilt the axis angle, both in radians; planetIndex must be 0 to
     * 4 because it indexes a five-entry palette.
     */
    public final void drawShadedSphere(Canvas canvas, Paint paint, int planetIndex, int cx, int cy, int r, float longitude, float tilt, float sun_y, boolean showRotationAxis, boolean useSurfaceMap) {
        final int MAX_PLANET = 5;

        // Palette indexed by body; slot 1 is dimmed by sun_y, so sun_y = 0.5 gives (127, 127, 96).
        int[] planetColor = new int[MAX_PLANET];
        planetColor[0] = Color.argb(255, 255, 255, 192);
        planetColor[1] = Color.argb(255, (int) (255 * sun_y), (int) (255 * sun_y), (int) (192 * sun_y));
        planetColor[2] = Color.argb(255, 100, 100, 255);
        planetColor[3] = Color.argb(255, 255, 255, 100);
        planetColor[4] = Color.argb(255, 255, 128, 64);
        // With a surface map, the selected body's lit color gets zero alpha, so its lit spans are
        // drawn with alpha 0.
        if (useSurfaceMap && planetIndex == Ephemeris.Body.MARS.index()) {
            planetColor[planetIndex] = Color.argb(0, 0, 0, 0);
        }

        // Moves longitudes above π down by one turn, so an input in [0, 2π] becomes (-π, π]; 3π/2
        // becomes -π/2.
        float f_longitude = longitude > Math.PI ? (float) (longitude - 2 * Math.PI) : longitude;

        double drev = r * r;
        double ctilt = Math.cos(tilt);
        double stilt = Math.sin(tilt);
        double clon = Math.cos(f_longitude);
        // Precomputed terms of the terminator equation. A = (sin tilt · cos lon)² + cos² tilt is
        // the quadratic's leading coefficient, and C rescales the crossing points back to a screen
        // x.
        double B = stilt * clon;
        double C = clon * ctilt;
        double A = B * B + ctilt * ctilt;

        // +1 when the longitude is within a quarter turn either side of 0, else -1; read only for
        // rows where |y/r| exceeds |cos tilt|.
        int st_dir;
        if (-Math.PI / 2 <= f_longitude && f_longitude < Math.PI / 2) {
            st_dir = 1;
        } else {
            st_dir = -1;
        }

        // Encodes the tilt's sign, doubled beyond a quarter turn; a tilt of exactly 0 counts as
        // positive.
        int tilt_dir;
        if (tilt < -Math.PI / 2) {
            tilt_dir = -2;
        } else if (tilt > Math.PI / 2) {
            tilt_dir = 2;
        } else if (tilt >= 0) {
            tilt_dir = 1;
        } else {
            tilt_dir = -1;
        }

        // These are exact comparisons, so the branches run only for exactly those quarter-turn
        // values; each returns before the general row loop and the axis drawing.
        if (f_longitude == Math.PI / 2 || f_longitude == -Math.PI / 2) {
            if (tilt == Math.PI / 2) {
                //北極のアップ
                setPaintColor(paint, Color.rgb(96, 96, 96));
                for (int y = -r; y <= r; y++) {
                    int xSpan = (int) Math.sqrt(drev - y * y);
                    int left = cx + xSpan;
                    int right = cx + xSpan;
                    int ycy = cy - y;
                    canvas.drawLine(left, ycy, right, ycy, paint);
                    if (y == 0) {
                        setPaintColor(paint, planetColor[planetIndex]);
                    }
                }
                return;
            } else if (tilt == -Math.PI / 2) {
                //南極のアップ
                setPaintColor(paint, Color.rgb(255, 255, 192));
                for (int y = -r; y <= r; y++) {
                    int xSpan = (int) Math.sqrt(drev - y * y);
                    int left = cx + xSpan;
                    int right = cx + xSpan;
                    int ycy = cy - y;
                    canvas.drawLine(left, ycy, right, ycy, paint);
                    if (y == 0) {
                        setPaintColor(paint, Color.rgb(50, 50, 50));
                    }
                }
                return;
            }
        }

        // Rows run from y = -r, drawn at cy + r, up to y = r, since the screen row is cy - y.
        for (int y = -r; y <= r; y++) {
            int xSpan = (int) Math.sqrt(drev - y * y);
            int left = cx - xSpan;
            int right = cx + xSpan;

            // F is this row's discriminant. When F ≤ 0 the terminator does not cross the row, so
            // the whole row takes one color: dark when y and tilt_dir have opposite signs.
            double F = A - y * y / drev;
            if (F <= 0) {
                if (tilt_dir * y < 0) {
                    setPaintColor(paint, Color.rgb(50, 50, 50));
                } else {
                    setPaintColor(paint, planetColor[planetIndex]);
                }
                int ycy = cy - y;
                canvas.drawLine(left, ycy, right, ycy, paint);
            } else {
                // Solves the quadratic for the two crossing points in radius units: x1 = (y/r ·
                // cos tilt + B√F)/A, and x2 with the minus sign.
                double D = y / (double) r * ctilt;
                double E = D + B * Math.sqrt(F);
                double x1 = E / A;
                D = y / (double) r * ctilt;
                E = D - B * Math.sqrt(F);
                double x2 = E / A;

                double y1 = Math.sqrt(1 - x1 * x1);
                double y2 = Math.sqrt(1 - x2 * x2);

                // Projects each crossing back to a screen x offset. With tilt 0 and longitude 0 (A
                // = 1, B = 0, C = 1), both crossings sit at cx + √(r² − y²), the right end of the
                // row.
                double h = (y1 * C - x1 * stilt) * r;
                int sign1 = h > 0 ? 1 : (h == 0 ? 0 : -1);
                int n_x1 = cx + (int) h;

                h = (y2 * C - x2 * stilt) * r;
                int sign2 = h > 0 ? 1 : (h == 0 ? 0 : -1);
                int n_x2 = cx + (int) h;

                // Rows nearer the top or bottom than |cos tilt| choose their lit and dark spans
                // from tilt_dir, st_dir and the sign of y; the remaining rows use the simpler
                // splits below.
                if (Math.abs((y / (double) r)) > Math.abs(ctilt)) {
                    if (tilt_dir > 0) {
                        if (st_dir > 0) {
                            if (y > 0) {
                                //北半球が前面
                                setPaintColor(paint, planetColor[planetIndex]);
                                int ycy = cy - y;
                                canvas.drawLine(left, ycy, n_x1, ycy, paint);
                                canvas.drawLine(n_x2, ycy, right, ycy, paint);
                                setPaintColor(paint, Color.rgb(50, 50, 50));
                                canvas.drawLine(n_x1, ycy, n_x2, ycy, paint);
                            } else {
                                //南半球の背面
                                setPaintColor(paint, Color.rgb(50, 50, 50));
                                int ycy = cy - y;
                                canvas.drawLine(left, ycy, right, ycy, paint);
                            }
                        } else {
                            if (y > 0) {
                                //北半球の背面
                                setPaintColor(paint, planetColor[planetIndex]);
                                int ycy = cy - y;
                                canvas.drawLine(left, ycy, right, ycy, paint);
                            } else {
                                //南半球が前面
                                setPaintColor(paint, planetColor[planetIndex]);
                                int ycy = cy - y;
                                canvas.drawLine(n_x2, ycy, n_x1, ycy, paint);
                                setPaintColor(paint, Color.rgb(50, 50, 50));
                                canvas.drawLine(left, ycy, n_x2, ycy, paint);
                                canvas.drawLine(n_x1, ycy, right, ycy, paint);
                            }
                        }
                    } else {
                        if (st_dir > 0) {
                            if (y > 0) {
                                //北半球の背面
                                setPaintColor(paint, Color.rgb(50, 50, 50));
                                int ycy = cy - y;
                                canvas.drawLine(left, ycy, right, ycy, paint);
                            } else {
                                //南半球が前面
                                setPaintColor(paint, planetColor[planetIndex]);
                                int ycy = cy - y;
                                canvas.drawLine(left, ycy, n_x1, ycy, paint);
                                canvas.drawLine(n_x2, ycy, right, ycy, paint);
                                setPaintColor(paint, Color.rgb(50, 50, 50));
                                canvas.drawLine(n_x1, ycy, n_x2, ycy, paint);
                            }
                        } else {
                            if (y > 0) {
                                //北半球が前面
                                setPaintColor(paint, planetColor[planetIndex]);
                                int ycy = cy - y;
                                canvas.drawLine(n_x2, ycy, n_x1, ycy, paint);
                                setPaintColor(paint, Color.rgb(50, 50, 50));
                                canvas.drawLine(left, ycy, n_x2, ycy, paint);
                                canvas.drawLine(n_x1, ycy, right, ycy, paint);
                            } else {
                                //南半球の背面
                                setPaintColor(paint, planetColor[planetIndex]);
                                int ycy = cy - y;
                                canvas.drawLine(left, ycy, right, ycy, paint);
                            }
                        }
                    }
                } else if (Math.abs(tilt_dir) == 1) {
                    // For tilts within a quarter turn, the row is lit from n_x2 to the right edge
                    // and dark from the left edge to n_x2. At longitude 0 and tilt 0, n_x2 is the
                    // right end, so the row is all dark; near longitude π/2, B and C are close to
                    // 0, n_x2 is near cx, and the right half is lit.
                    setPaintColor(paint, planetColor[planetIndex]);
                    int ycy = cy - y;
                    canvas.drawLine(n_x2, ycy, right, ycy, paint);
                    setPaintColor(paint, Color.rgb(50, 50, 50));
                    canvas.drawLine(left, ycy, n_x2, ycy, paint);
                } else {
                    // Tilts beyond a quarter turn mirror this: lit from the left edge to n_x1,
                    // dark from n_x1 to the right.
                    setPaintColor(paint, planetColor[planetIndex]);
                    int ycy = cy - y;
                    canvas.drawLine(left, ycy, n_x1, ycy, paint);
                    setPaintColor(paint, Color.rgb(50, 50, 50));
                    canvas.drawLine(n_x1, ycy, right, ycy, paint);
                }
            }
        }

        // Same two segments outside the limb as the textured spheres draw.
        if (showRotationAxis) {
            int rx = (int) (Math.sin(tilt) * r);
            int ry = (int) (Math.cos(tilt) * r);
            setPaintColor(paint, Color.rgb(255, 255, 0));
            canvas.drawLine(cx - 2 * rx, cy - 2 * ry, cx - rx, cy - ry, paint);
            canvas.drawLine(cx + rx, cy + ry, cx + 2 * rx, cy + 2 * ry, paint);
        }
    }

    /**
     * Draws Saturn in two passes. It first paints a ring-and-body pattern into the square grid a,
     * with the rings flattened by sin(sun_y). It then samples that grid through a rotation by tilt
     * into a 6r-square bitmap centered on (cx, cy).
     */
    public final void drawSaturn(Canvas canvas, Paint paint, int cx, int cy, int r, float tilt, float sun_y, boolean showRotationAxis) {
        Bitmap saturnBitmap = Bitmap.createBitmap(r * 3 * 2, r * 3 * 2, Bitmap.Config.ARGB_8888);
        int[] pixelData = new int[saturnBitmap.getWidth() * saturnBitmap.getHeight()];

        // art is the body radius in grid cells: 12 for a 64-cell grid, 60 for 300; the outermost
        // ring at 2.25 × art (27 or 135 cells) stays inside the half-width.
        int arw = highResolution ? 300 : 64;
        int art = arw / 5;
        int[][] a = new int[arw][arw];

        // Within one degree of sun_y = π the pattern is not built. The grid then keeps Java's zero
        // fill, whose channels all read 0, so the sampling pass leaves the bitmap empty.
        if (Math.abs(Math.PI - sun_y) > Math.PI / 180.0) {
            int[] ring = new int[6];
            double aru = art * art;
            double[] arul = new double[6];
            double[] arul2 = new double[6];
            int[] color = new int[]{Color.rgb(0, 0, 0), Color.rgb(80, 80, 40),
                    Color.rgb(200, 200, 100), Color.rgb(10, 10, 10),
                    Color.rgb(250, 250, 200), Color.rgb(180, 150, 120)};
            int x, y;

            // Fills the grid with color[0], opaque black, which the sampling pass treats as
            // background.
            for (x = 0; x < arw; x++)
                for (y = 0; y < arw; y++)
                    a[x][y] = color[0];
            // Squared radii of the ring boundaries at 1.25, 1.5, 1.94, 2.0 and 2.25 body radii,
            // with the body itself at 1.0 in slot 5. With art = 12, arul[4] = 144 × 5.0625 = 729 =
            // 27².
            arul[0] = aru * 1.25 * 1.25;
            arul[1] = aru * 1.5 * 1.5;
            arul[2] = aru * 1.94 * 1.94;
            arul[3] = aru * 2.0 * 2.0;
            arul[4] = aru * 2.25 * 2.25;
            arul[5] = 1 * aru * 1 * 1;
            // Works one column offset x at a time, mirroring each write into all four quadrants
            // around the grid center.
            for (x = 0; x < arw / 2; x++) {
                float fx = x;
                for (y = 0; y < 6; y++)
                    arul2[y] = arul[y] - fx * fx;
                // ring fills in this row continue from the extent reached by the previous ring
                int fill = 0;
                // Boundaries are visited from the inside out, so each ring band runs from where
                // the previous one stopped to its own half-height. The band inside 1.25 gets
                // color[0], leaving a background gap around the body.
                for (int l = 0; l < 6; l++) {
                    if (arul2[l] > 0) {
                        double sy = Math.sqrt(arul2[l]);
                        if (l != 5) {
                            // Only rings are flattened: with sun_y = π/6 the 27-cell outer ring
                            // reaches 13 cells at x = 0, while the body stays round.
                            sy *= Math.sin(sun_y);
                        }
                        ring[l] = (int) sy;
                        ring[l] = Math.abs(ring[l]);
                        if (l == 5) {
                            // index 5 is the planet body; on one side it only covers background
                            if (Math.sin(sun_y) < 0) {
                                // When sin(sun_y) < 0, the +y half of the body only covers
                                // background cells while the −y half overwrites rings, so the
                                // rings pass in front of the body on one side; the else branch
                                // swaps the halves.
                                for (y = 0; y < ring[l]; y++) {
                                    if (a[arw / 2 + x][arw / 2 + y] == color[0]) a[arw / 2 + x][arw / 2 + y] = color[l];
                                    if (a[arw / 2 - x][arw / 2 + y] == color[0]) a[arw / 2 - x][arw / 2 + y] = color[l];

                                    if (y != 0) {
                                        a[arw / 2 + x][arw / 2 - y] = color[l];
                                        a[arw / 2 - x][arw / 2 - y] = color[l];
                                    }
                                }
                            } else {
                                for (y = 0; y < ring[l]; y++) {
                                    if (y != 0) {
                                        a[arw / 2 + x][arw / 2 + y] = color[l];
                                        a[arw / 2 - x][arw / 2 + y] = color[l];
                                    }
                                    if (a[arw / 2 + x][arw / 2 - y] == color[0]) a[arw / 2 + x][arw / 2 - y] = color[l];
                                    if (a[arw / 2 - x][arw / 2 - y] == color[0]) a[arw / 2 - x][arw / 2 - y] = color[l];
                                }
                            }
                        } else {
                            // Continues from the previous ring's reach up to this ring's
                            // half-height.
                            for (; fill <= ring[l]; fill++) {
                                a[arw / 2 + x][arw / 2 + fill] = color[l];
                                a[arw / 2 - x][arw / 2 + fill] = color[l];
                                a[arw / 2 + x][arw / 2 - fill] = color[l];
                                a[arw / 2 - x][arw / 2 - fill] = color[l];
                            }
                            // Steps back one cell so the next ring starts on this ring's last cell
                            // and overwrites it.
                            fill--;
                        }
                    }
                }
            }
        }

        // Screen-to-grid scale, rotated by tilt: one body radius of r pixels maps to art cells.
        double dx1 = art * Math.cos(tilt) / r;
        double dy1 = art * Math.sin(tilt) / r;

        // Sampling radius in screen pixels, using integer division: r × 32 / 12, about 2.67r, for
        // the 64-cell grid, and r × 150 / 60 = 2.5r for 300. Both stay inside the 3r half-width of
        // the bitmap.
        int end = (r * arw / 2) / art;

        for (int y = -end; y <= end; y++) {
            double d = end * end - y * y;
            if (d > 0) {
                int arusq = (int) Math.sqrt(d);
                for (int x = -arusq; x <= arusq; x++) {
                    int px = (int) (dx1 * y - dy1 * x) + arw / 2;
                    int py = arw / 2 - (int) (dy1 * y + dx1 * x);
                    // Samples past the grid's upper bound are skipped.
                    if ((px >= arw) || (py >= arw)) continue;

                    int cr = (a[px][py] >> 16) & 0xff;
                    int cg = (a[px][py] >> 8) & 0xff;
                    int cb = (a[px][py] >> 0) & 0xff;

                    // Only color[0] has every channel at most 2, so background cells stay
                    // transparent while the near-black color[3] band still draws.
                    if (cr > 2 || cg > 2 || cb > 2) {
                        // Offsets are shifted by 3r so the sampled center lands in the middle of
                        // the 6r square.
                        pixelData[y + r * 3 + (x + r * 3) * saturnBitmap.getWidth()] = toDisplayColor(a[px][py]);
                    }
                }
            }
        }
        saturnBitmap.setPixels(pixelData, 0, saturnBitmap.getWidth(), 0, 0, saturnBitmap.getWidth(), saturnBitmap.getHeight());
        // Placed 3r up and left of (cx, cy) so Saturn is centered there.
        canvas.drawBitmap(saturnBitmap, cx - 3 * r, cy - 3 * r, paint);

        if (showRotationAxis) {
            int rx = (int) (Math.sin(tilt) * r);
            int ry = (int) (Math.cos(tilt) * r);
            setPaintColor(paint, Color.rgb(255, 255, 0));
            canvas.drawLine(cx - 2 * rx, cy - 2 * ry, cx - rx, cy - ry, paint);
            canvas.drawLine(cx + rx, cy + ry, cx + 2 * rx, cy + 2 * ry, paint);
        }
    }

    /**
     * Fills a pale yellow disc and leaves the paint style set to FILL for later calls.
     */
    public void drawSun(Canvas canvas, Paint paint, int cx, int cy, int r) {
        setPaintColor(paint, Color.rgb(255, 255, 192));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, cy, r, paint);
    }

    /**
     * Re-packs a color through toColor so the grayscale rule applies and alpha becomes 255.
     */
    public int toDisplayColor(int color) {
        int cr, cg, cb;
        cr = Color.red(color);
        cg = Color.green(color);
        cb = Color.blue(color);
        return toColor(cr, cg, cb);
    }

    /**
     * Takes the integer average first, then multiplies by 0.70588 (180/255): (255, 255, 192)
     * averages 234 and becomes red 165, with green and blue 0.
     */
    public int toColor(int r, int g, int b) {
        return grayscale ? Color.argb(255, (int) ((r + g + b) / 3 * 0.70588235294117647), 0, 0) : Color.argb(255, r, g, b);
    }

    public void setPaintColor(Paint paint, int color) {
        setPaintArgb(paint,
                Color.alpha(color),
                Color.red(color),
                Color.green(color),
                Color.blue(color));
    }

    /**
     * Keeps the caller's alpha in both modes.
     */
    public void setPaintArgb(Paint paint, int a, int r, int g, int b) {
        if (grayscale) {
            paint.setColor(Color.argb(a, (int)((r + g + b) / 3 * 0.70588235294117647), 0, 0));
        } else {
            // setColor below replaces the alpha set here with a, because it takes a full ARGB
            // value.
            paint.setAlpha(255);
            paint.setColor(Color.argb(a, r, g, b));
        }
    }

    /**
     * Affects only later draws; anything already on the canvas keeps its colors.
     */
    public void setGrayscale(boolean grayscale) {
        this.grayscale = grayscale;
    }
}
