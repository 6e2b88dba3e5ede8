/*
 * Computes the moon's apparent geometry for one observer and time from an Ephemeris, searches
 * minute by minute for lunar eclipse contact times, and paints a shaded or eclipsed moon bitmap.
 * computeGeometry is the hub: it refreshes the ephemeris, then writes the shared fields that
 * findContacts, computeSegments, getMoonInfo, buildDarkSideImage and renderFrame read afterwards.
 * These fields are the radii, phase, shadow offset, cusp and pole angles, moonTransform and
 * horizon position. setState must supply the ephemeris, and setImages the bitmaps, before
 * updateEclipseView or renderFrame runs. findContacts and computeSegments end by recomputing at
 * the full-moon time, so the fields describe that moment again.
 */
package jp.co.norvirel.MarsBook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.util.Calendar;

import jp.co.norvirel.MarsBook.CoordMath.HorizonCoord;
import jp.co.norvirel.MarsBook.CoordMath.Matrix3;
import jp.co.norvirel.MarsBook.CoordMath.Point2D;
import jp.co.norvirel.MarsBook.CoordMath.Spherical;
import jp.co.norvirel.MarsBook.CoordMath.Rotation;
import jp.co.norvirel.MarsBook.Ephemeris.Body;

public class MoonRenderer {

	private static final double HALFPI = Math.PI / 2;

	/**
	 * Always true, so computeGeometry always appends sphericalMath.frameMatrix to the sidereal
	 * rotation.
	 */
	public final boolean useTopocentric = true;
	
	public Ephemeris ephemeris = null;

	public CoordMath sphericalMath = new CoordMath();

	/**
	 * Filled by findContacts: 0 first contact, 1 start of totality, 2 greatest eclipse, 3 end of
	 * totality, 4 last contact, 5 latest moonrise or moonset after first contact; entries not
	 * reached stay null.
	 */
	public Calendar [] contactTimes = new Calendar[6];

	/**
	 * Equatorial-to-horizon rotation set by computeGeometry; projectToHorizon reads it, so
	 * computeGeometry must run first.
	 */
	public Matrix3 observerRotation;
	/**
	 * Transpose of observerRotation, rebuilt together with it.
	 */
	public Matrix3 siderealRotation;

	public final int segmentCount = 20;
	/**
	 * One sample segmentCount minutes before first contact, segmentCount + 1 evenly spaced samples
	 * from first to last contact, and one segmentCount minutes after, hence segmentCount + 3
	 * slots.
	 */
	public HorizonCoord[] segmentCoords = new HorizonCoord[segmentCount + 3];

	/**
	 * Angles in radians written by computeGeometry: the two cusp angles are measured in the
	 * observer's view frame, sunAngle and poleAngle in the frame of ephemeris.positions.
	 */
	public double cusp1Angle;
	public double cusp2Angle;
	public double sunAngle;
	public double poleAngle;

	public Spherical moonPosition;
	public boolean moonVisible = false;

	/**
	 * Radians; values above π minus 2 degrees switch on the shadow computation in computeGeometry.
	 */
	public double phaseAngle;

	/**
	 * Angular sizes in radians. shadowAngularRadius is 0 away from opposition, and other methods
	 * test that zero to choose non-eclipse handling; shadowOffset is only rewritten while the
	 * shadow is computed.
	 */
	public float moonAngularRadius;
	public float shadowAngularRadius;
	public float shadowOffset;

	public double latitude = 35.7;
	public double longitude = 139.7;
	public double timeZone = 9.0;

	public boolean useEclipseImage = false;
	/**
	 * Set once the shadow image is scaled and contacts are found, so updateEclipseView does that
	 * work once until the dark-side path clears it.
	 */
	public boolean bitmapCached = false;
	/**
	 * Result of findContacts: whether the moon was above the horizon at first or last contact.
	 */
	public boolean eclipsed = false;

	public HorizonCoord moonHorizon;
	// horizon position of the moon at greatest eclipse
	public HorizonCoord greatestEclipseHorizon;
	public Spherical moonEquatorial;
	public Rotation moonTransform;

	public double siderealTime;
	public long epochMillis;

	/**
	 * Snapshot of computeGeometry's results for one time, filled by getMoonInfo so the values
	 * outlive the next recompute; moonRa is copied from the distance field of the equatorial
	 * position.
	 */
	public class MoonInfo {

		public Calendar time;
		public double cusp1Angle;
		public double cusp2Angle;
		public double poleAngle;
		public double sunAngle;
		public double phaseAngle;
		public float moonAngularRadius;
		public float shadowAngularRadius;
		public float shadowOffset;
		public float moonRa;
		        
	}
	
	/**
	 * shadowMask, scaledImage and darkSideImage are recycled by the methods that rebuild them;
	 * baseImage is never recycled here.
	 */
	public Bitmap scaledImage = null;
	public Bitmap shadowMask = null;
	public Bitmap baseImage = null;
	public Bitmap darkSideImage = null;
	
	/**
	 * Returns origImage scaled uniformly to a width of about 2.1 × mWidth2. It recycles the
	 * previous scaledImage first, so the caller must store the result back there. Example: a
	 * 400-pixel image with mWidth2 = 100 gives m1 = 0.525 and a 210-pixel result.
	 */
	public final Bitmap scaleBitmap(Bitmap origImage, int mWidth2) {
		if (scaledImage != null) {
			scaledImage.recycle();
		}
		int origWidth = origImage.getWidth();
		int origHeight = origImage.getHeight();
        float m1 = mWidth2 * 2.1f / origWidth;
        int destWidth = (int)(origWidth * m1);
        int destHeight = (int)(origHeight * m1);
        Bitmap result = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
        
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
        Matrix matrix = new Matrix();
		matrix.postScale(m1, m1);
		canvas.drawBitmap(origImage, matrix, paint);
		return result;
	}
	
	/**
	 * Builds a same-size overlay holding a mostly opaque dark red disc one pixel wider than the
	 * image radius; renderFrame draws it over the moon when skyCap is set.
	 */
	public final void createShadowMask(Bitmap origImage) {
		if (shadowMask != null) {
			shadowMask.recycle();
		}
		int origWidth = origImage.getWidth();
		int origHeight = origImage.getHeight();
        Bitmap result = Bitmap.createBitmap(origWidth, origHeight, Bitmap.Config.ARGB_8888);
        
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
        paint.setColor(Color.argb(220, 40, 0, 0));
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(2);
		canvas.drawCircle(
				origWidth / 2, 
				origHeight / 2, 
				origWidth / 2 + 1, 
				paint
				);
		shadowMask = result;
	}

	/**
	 * Advances the ephemeris to dayCalendar: epoch time, then local sidereal time, then a
	 * precession matrix from 2000.0 to a fractional year, before positions are recomputed.
	 */
	public void updatePosition(Calendar dayCalendar) {
		epochMillis = StarChartGLSurfaceView.calendarToEpoch(dayCalendar, timeZone);
		siderealTime = StarChartGLSurfaceView.localSiderealTime(epochMillis, longitude);	
		// The fractional year is approximate: Calendar.MONTH is zero-based, so day 15 of the third
		// month of year Y gives Y + 2/12 + 15/365 ≈ Y + 0.208.
		ephemeris.precessionMatrix = sphericalMath.precession(2000.0, dayCalendar.get(Calendar.YEAR) + dayCalendar.get(Calendar.MONTH) / 12.0 + dayCalendar.get(Calendar.DAY_OF_MONTH) / 365.0);
		ephemeris.update( epochMillis, siderealTime, latitude);
		ephemeris.computePositions();
	}

	/**
	 * Steps one minute at a time for at most 270 minutes from nextFullMoon, driving a state
	 * machine. State 0 is before first contact, 1 partial, 2 total, 3 after greatest of a total
	 * eclipse, 4 until last contact, and 5 done. Returns true if the moon was above the horizon at
	 * first or last contact. If no contact falls inside the window, contactTimes stay null, while
	 * computeSegments needs entries 0 and 4.
	 */
	public boolean findContacts(Calendar nextFullMoon)
	{
		// Clears results of any earlier search so stale contacts are not mixed in.
		for (int i = 0; i < contactTimes.length; i++) contactTimes[i] = null;
		greatestEclipseHorizon = null;
		eclipsed = false;
		// runCalendar trails one minute behind, so the minute of smallest offset can be recorded
		// once the offset starts to grow.
		Calendar runCalendar = (Calendar)nextFullMoon.clone();
		float offsetBegin = 0f;
		int state = 0;
		boolean isEclipsedBegin = false; 
		boolean wasVisible = false;
		for (int i = 0; i < 30 * 9; ++i) {
			Calendar thisCalendar = (Calendar)nextFullMoon.clone();
			thisCalendar.add(Calendar.MINUTE, i);
			computeGeometry(thisCalendar, true);

			if (state == 0) {
				// First contact: the centre distance is no larger than the sum of the two radii,
				// so the discs touch.
				if (shadowOffset <= moonAngularRadius + shadowAngularRadius) {
					contactTimes[0] = thisCalendar;
					wasVisible = moonVisible;
					state = 1;
					if (wasVisible) isEclipsedBegin = true;
					offsetBegin = shadowOffset;
				}
			} else if (state <= 2) {
				// Totality starts when the whole lunar disc fits inside the shadow, with the
				// centre distance at most the shadow radius minus the moon radius.
				if (state == 1 && shadowOffset <= shadowAngularRadius - moonAngularRadius) {
					contactTimes[1] = thisCalendar;
					state = 2;
				}
				// the offset starts growing again: greatest eclipse was the previous minute
				if (shadowOffset > offsetBegin) {
					contactTimes[2] = runCalendar;
					greatestEclipseHorizon = moonHorizon;
					// A partial eclipse skips state 3, so the end-of-totality test is never made.
					if (contactTimes[1] != null) state = 3; else state = 4; 
				}
				runCalendar = (Calendar)thisCalendar.clone();
				offsetBegin = shadowOffset;
			} else {
				// The minute before is recorded unless that would fall before greatest eclipse.
				if (state == 3 && shadowOffset >= shadowAngularRadius - moonAngularRadius) {
					Calendar thisCalendar1 = (Calendar)thisCalendar.clone();
					thisCalendar1.add(Calendar.MINUTE, -1);
					if (0 > thisCalendar1.compareTo(contactTimes[2])) {
						contactTimes[3] = thisCalendar;		
					} else {
						contactTimes[3] = thisCalendar1;
					}
					state = 4;
				}
				// Last contact is again backdated one minute unless that would precede the latest
				// recorded contact (3, or 2 for a partial eclipse).
				if (shadowOffset >= moonAngularRadius + shadowAngularRadius) {
					Calendar thisCalendar1 = (Calendar)thisCalendar.clone();
					thisCalendar1.add(Calendar.MINUTE, -1);
					if (0 > thisCalendar1.compareTo(contactTimes[contactTimes[3] != null ? 3 : 2])) {
						contactTimes[4] = thisCalendar;		
					} else {
						contactTimes[4] = thisCalendar1;
					}
					if (moonVisible) isEclipsedBegin = true;
					state = 5;
				}
			}

			// moonrise or moonset during the eclipse
			if (state >= 1 && wasVisible != moonVisible) {
				// Only the latest change is kept; the check also runs on the minute state 5 is
				// set.
				contactTimes[5] = thisCalendar;
				wasVisible = moonVisible;
			}
			if (state >= 5) {
				break;
			}			
		}

		// Leaves the shared fields describing nextFullMoon rather than the last minute tested.
		computeGeometry(nextFullMoon, true);
		return isEclipsedBegin;
	}

	/**
	 * Requires contactTimes[0] and [4] from findContacts. Example: a 205-minute eclipse gives
	 * 10.25-minute steps, truncated to whole minutes, so sample i = 3 lands 30 minutes after first
	 * contact and i = 20 exactly at last contact.
	 */
	public void computeSegments(Calendar nextFullMoon) {
		for (int i = 0; i < segmentCoords.length; i++) {
			segmentCoords[i] = null;
		}
		long diffMilliSecond = contactTimes[4].getTimeInMillis() - contactTimes[0].getTimeInMillis();
		float diffMinute = diffMilliSecond / 1000.0f / 60.0f;
		float diffSegmentMinute = diffMinute / segmentCount ;
		Calendar thisCalendar = (Calendar) contactTimes[0].clone();
		thisCalendar.add(Calendar.MINUTE, -segmentCount);
		computeGeometry(thisCalendar, true);
		segmentCoords[0] = moonHorizon;

		for (int i = 0, j = 1; i <= segmentCount; ++i, ++j) {
			thisCalendar = (Calendar) contactTimes[0].clone();
			thisCalendar.add(Calendar.MINUTE, (int)(i * diffSegmentMinute));
			computeGeometry(thisCalendar, true);
			segmentCoords[j] = moonHorizon;
		}
		thisCalendar = (Calendar) contactTimes[4].clone();
		thisCalendar.add(Calendar.MINUTE, segmentCount);
		computeGeometry(thisCalendar, true);
		segmentCoords[segmentCount + 2] = moonHorizon;
		computeGeometry(nextFullMoon, true);
	}
	
	/**
	 * Needs observerRotation from an earlier computeGeometry call.
	 */
	public HorizonCoord projectToHorizon(Spherical point) {
		return sphericalMath.toHorizon(sphericalMath.toSpherical(sphericalMath.rotate(observerRotation, sphericalMath.toCartesian(point))));
	}
	
	/**
	 * Rotates by angle radians about (width/2, width/2), then scales by m into a new bitmap of
	 * width·m × height·m; the source is left for the caller to recycle. With angle 0 it is a plain
	 * rescale, as renderFrame uses it.
	 */
	public Bitmap rotateBitmap(Bitmap image, float angle, float m) {
		int origWidth = image.getWidth();
		int origHeight = image.getHeight();
		int destWidth = (int)(origWidth * m);
		int destHeight = (int)(origHeight * m);
        Bitmap result = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
        
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
        Matrix matrix = new Matrix();
		matrix.preRotate((float)Math.toDegrees(angle), origWidth / 2, origWidth / 2);
		matrix.postScale(m,  m);
		canvas.drawBitmap(image, matrix, paint);
		return result;
	}

	/**
	 * Refreshes the ephemeris only when recompute is true. Either way it rebuilds observerRotation
	 * and the shared angle fields, and returns moonPosition with its distance set to 1.
	 */
	public final Spherical computeGeometry(Calendar cal, boolean recompute) {

		if (recompute) {
			updatePosition(cal);
		}
		Matrix3 matrixTopocentric = sphericalMath.rotationZ(Math.PI);

		Matrix3 latRotation = sphericalMath.rotationY(HALFPI - Math.toRadians(latitude));

		Matrix3 eprot = sphericalMath.rotationZ(-siderealTime);

		if (useTopocentric) {
			eprot = sphericalMath.multiply(eprot, sphericalMath.frameMatrix);
		}

		// The product is Rz(π) · Ry(π/2 − latitude) · Rz(−siderealTime) · frameMatrix, in that
		// multiply order.
		matrixTopocentric = sphericalMath.multiply(matrixTopocentric,sphericalMath.multiply(latRotation, eprot));

		observerRotation = matrixTopocentric;
		siderealRotation = sphericalMath.transpose(matrixTopocentric);

		moonEquatorial = ephemeris.getMoonEquatorial();

		// Lunar radius 1737.4 km over the distance converted from astronomical units at 149597870
		// km each. For example, 0.00257 AU ≈ 384,500 km gives about 0.00452 rad, roughly 0.26
		// degrees.
		moonAngularRadius = (float)(Math.atan(1737.4 / (ephemeris.positions[Body.MOON.ordinal()].distance * 149597870)));

		moonPosition = sphericalMath.copy(ephemeris.positions[Body.MOON.ordinal()]);
		Spherical sunPos = sphericalMath.copy(ephemeris.positions[Body.SUN.ordinal()]);

		HorizonCoord orgCoord = projectToHorizon(moonPosition);
		moonVisible = orgCoord.altitude >= 0;
		moonHorizon = orgCoord;

		Matrix3 latMatrix = sphericalMath.rotationY(HALFPI - ephemeris.positions[Body.MOON.ordinal()].latitude);
		Matrix3 lonMatrix = sphericalMath.rotationZ(ephemeris.positions[Body.MOON.ordinal()].longitude);

		// π/2 minus the latitude of the moon-to-sun vector after rotating it into a frame built
		// from the moon's longitude and latitude; values near π mean near opposition, which the
		// test below relies on.
		phaseAngle = HALFPI - sphericalMath.toSpherical(
				sphericalMath.rotate(
						sphericalMath.multiply(
								latMatrix, 
								lonMatrix
								), 
						sphericalMath.subtract(
								sphericalMath.toCartesian(sunPos),
								sphericalMath.toCartesian(moonPosition)
								)
						)
				).latitude;

		Spherical shiftedSun = sunPos;
		// close to opposition (within 2 degrees): compute the earth's shadow
		if (phaseAngle > 3.1066860685499065) {
			double moonRadius = ephemeris.positions[Body.MOON.ordinal()].distance;
			// The shadow centre is the anti-sun direction (longitude + π, latitude negated) placed
			// at the moon's distance, then made topocentric to match the moon's apparent position.
			shiftedSun = sphericalMath.createSpherical(moonRadius, sunPos.longitude + Math.PI, -sunPos.latitude);
			shiftedSun = ephemeris.toTopocentric(shiftedSun, ephemeris.observer);

			shadowOffset = (float)(HALFPI - sphericalMath.toSpherical(
					sphericalMath.rotate(
							sphericalMath.multiply(
									latMatrix, 
									lonMatrix
									), 
							sphericalMath.toCartesian(
									shiftedSun
									)
							)
					).latitude);


			// Earth radius 6378.16 km over the moon's distance, scaled by 0.76. At 384,500 km this
			// is 0.0166 rad × 0.76 ≈ 0.0126 rad, about 2.8 moon radii.
			shadowAngularRadius = (float) (Math.atan(6378.16 / (ephemeris.positions[Body.MOON.ordinal()].distance * 149597870)) * 0.76);

		} else {
			shadowAngularRadius = 0;
		}

		// Unit distances make the direction conversions below independent of range.
		moonPosition.distance = 1.0d;
		shiftedSun.distance = 1.0d;

		// A point 0.01 rad off the equator, at the longitude held in moonEquatorial.distance, is
		// carried out of the moon-centred frame to serve as the reference direction for cusp1Angle
		// and poleAngle.
		Spherical poleSample = sphericalMath.toSpherical(
				sphericalMath.rotate(
						sphericalMath.rotationZ(-moonPosition.longitude),
						sphericalMath.rotate(
								sphericalMath.rotationY(moonPosition.latitude - HALFPI),
								sphericalMath.toCartesian(sphericalMath.createSpherical(1.0, moonEquatorial.distance, 0.01))
								)
						)
				);

		Spherical moonView = sphericalMath.toSpherical(sphericalMath.rotate(observerRotation, sphericalMath.toCartesian(moonPosition)));
		Spherical sampleView = sphericalMath.toSpherical(sphericalMath.rotate(observerRotation, sphericalMath.toCartesian(poleSample)));
		Spherical moonShadowCenter = sphericalMath.toSpherical(sphericalMath.rotate(observerRotation, sphericalMath.toCartesian(shiftedSun)));

		Spherical polarShadowOnMoon = sphericalMath.toSpherical(sphericalMath.rotate(sphericalMath.rotationY(HALFPI - moonPosition.latitude),
																		sphericalMath.rotate(sphericalMath.rotationZ(moonPosition.longitude), sphericalMath.toCartesian(poleSample))));

		Spherical polarSunOnMoon = sphericalMath.toSpherical(sphericalMath.rotate(sphericalMath.rotationY(HALFPI - moonPosition.latitude), 
																		sphericalMath.rotate(sphericalMath.rotationZ(moonPosition.longitude), sphericalMath.toCartesian(shiftedSun))));

		if (shadowAngularRadius == 0) {
			sunAngle = polarSunOnMoon.longitude + HALFPI;
		} else {
			sunAngle = polarSunOnMoon.longitude - HALFPI;
		}
		poleAngle = polarShadowOnMoon.longitude;

		Spherical polarSampleOnView = sphericalMath.toSpherical(sphericalMath.rotate(sphericalMath.rotationY(HALFPI - moonView.latitude),
																		sphericalMath.rotate(sphericalMath.rotationZ(moonView.longitude), sphericalMath.toCartesian(sampleView))));
		// Negated so view-frame angles turn opposite to the unnegated frame used for sunAngle and
		// poleAngle.
		polarSampleOnView.longitude *= -1.0;

		Spherical polarSunOnView = sphericalMath.toSpherical(sphericalMath.rotate(sphericalMath.rotationY(HALFPI - moonView.latitude),
																		sphericalMath.rotate(sphericalMath.rotationZ(moonView.longitude), sphericalMath.toCartesian(moonShadowCenter))));
		polarSunOnView.longitude = polarSunOnView.longitude * -1.0;

		if (shadowAngularRadius == 0) {
			cusp2Angle = polarSunOnView.longitude + HALFPI;
		} else {
			cusp2Angle = polarSunOnView.longitude - HALFPI;
		}
		cusp1Angle = polarSampleOnView.longitude;

		// Built from rotations by cusp1Angle − cusp2Angle and by the negated equatorial latitude
		// and longitude; buildDarkSideImage uses it to map disc points to texture points.
		moonTransform = sphericalMath.toRotation(
				sphericalMath.multiply(
						sphericalMath.rotationY(-moonEquatorial.longitude),
						sphericalMath.multiply(
								sphericalMath.rotationX(-moonEquatorial.latitude),
								sphericalMath.rotationZ(cusp1Angle - cusp2Angle)
								)
						)
				);
		return moonPosition;
	}

	/**
	 * Always recomputes for time; info.time holds the caller's Calendar itself, not a clone.
	 */
	public MoonInfo getMoonInfo(Calendar time) {
		computeGeometry(time, true);
		MoonInfo info = new MoonInfo();
		info.time = time;
		info.cusp1Angle = cusp1Angle;
		info.cusp2Angle = cusp2Angle;
		info.poleAngle = poleAngle;
		info.sunAngle = sunAngle;
		info.phaseAngle = phaseAngle;
		info.moonAngularRadius = moonAngularRadius;
		info.shadowAngularRadius = shadowAngularRadius;
		info.shadowOffset = shadowOffset;
		info.moonRa = (float)moonEquatorial.distance;
		return info;
	}

	/**
	 * Draws the moon at calTime into a new bitmap the size of baseImage, clipped to a disc and
	 * scaled by m, or to 128 pixels wide in polarView. polarView orients by poleAngle and sunAngle
	 * instead of the view cusp angles. Requires baseImage, plus scaledImage in eclipse mode and
	 * shadowMask when skyCap is set.
	 */
	public Bitmap renderFrame(Calendar calTime, boolean recompute, 
	                          boolean skyCap, float m, boolean polarView)
	{
		computeGeometry(calTime, recompute);
		
		int origWidth = baseImage.getWidth();
		int origHeight = baseImage.getHeight();
        Bitmap result = Bitmap.createBitmap(origWidth, origHeight, Bitmap.Config.ARGB_8888);
        
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
        Matrix matrix = new Matrix();

		if (useEclipseImage) {
			int mWidth = baseImage.getWidth() / 2;
			float cuspAngle = polarView ?
					(float)(Math.toDegrees(poleAngle - HALFPI)) : (float)Math.toDegrees(cusp1Angle);
			matrix.preRotate(cuspAngle, mWidth, mWidth);
			canvas.drawBitmap(baseImage, matrix, paint);

			if (shadowAngularRadius != 0) {
				int mWidth2 = scaledImage.getWidth() / 2;
				int mWidth3 = origWidth / 2;
				// Converts the offset from radians to pixels using the moon's pixel radius: a
				// 256-pixel image with an offset of half the moon's angular radius gives 64.
				float shadowOffset2 = shadowOffset * mWidth3 / moonAngularRadius;
				double offsetAngle = polarView ? (sunAngle - HALFPI) :  cusp2Angle;
				int x1 = -mWidth3 + mWidth2 + (int)(shadowOffset2 * Math.sin(HALFPI + offsetAngle));
				int y1 = -mWidth3 + mWidth2 - (int)(shadowOffset2 * Math.cos(HALFPI + offsetAngle));
				// The source window is the output size centred on the scaled shadow image and
				// shifted by the pixel offset along offsetAngle, which displaces the shadow disc
				// from the moon's centre.
				Rect srcRect = new Rect(x1, y1, origWidth + x1, origHeight + y1);
				Rect destRect = new Rect(0, 0, origWidth, origHeight);
				canvas.drawBitmap(scaledImage, srcRect, destRect, null); 
			}
		} else {
			double shadowAngle = sunAngle - HALFPI;
			if (darkSideImage != null) {
				int mWidth = darkSideImage.getWidth() / 2;
				float cuspAngle = polarView ?
						(float)(Math.toDegrees(shadowAngle + Math.PI)) : (float)Math.toDegrees(cusp2Angle + Math.PI);
				matrix.preRotate(cuspAngle, mWidth, mWidth);
				canvas.drawBitmap(darkSideImage, matrix, paint);
			} else {
				// Without a dark-side image, the plain baseImage is drawn unrotated and unshaded.
				canvas.drawBitmap(baseImage, matrix, paint);
			}
		}
		
		if (skyCap) {
			canvas.drawBitmap(shadowMask, 0, 0, paint);	
		}
		

		Bitmap result2 = Bitmap.createBitmap(origWidth, origHeight, Bitmap.Config.ARGB_8888);
        
		Canvas canvas2 = new Canvas(result2);
		Paint paint2 = new Paint();
        paint2.setColor(Color.rgb(0, 0, 0));
		paint2.setStyle(Paint.Style.FILL_AND_STROKE);
		paint2.setStrokeWidth(1);
		// Black disc one pixel inside the edge; drawing the composite over it with SRC_IN keeps
		// only pixels inside the disc, cutting off rotated corners.
		canvas2.drawCircle(
				origWidth / 2, 
				origHeight / 2, 
				origWidth / 2 - 1, 
				paint2
				);
        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas2.drawBitmap(result, 0, 0, paint2);
		// The intermediate bitmap is recycled here; the caller owns the returned one.
		result.recycle();

		if (polarView) {
			// polarView forces a 128-pixel width whatever m was passed; a 512-pixel base gives m =
			// 0.25.
			m = 128.0f / origWidth;
		}
		if (m != 1.0f) {
			Bitmap result3 = rotateBitmap(result2, 0, m);
			result2.recycle();
			result2 = result3;
		}
		return result2;
	}
	
	/**
	 * Renders a grey-scale shaded moon from moonImage using the current geometry, so
	 * computeGeometry must have run for the wanted time. Each disc pixel is mapped through
	 * moonTransform to a source pixel and darkened left of a per-row terminator. A raised-cosine
	 * band of width shadowBase lies between dim and full light. Rows and columns both run to the
	 * image width.
	 */
	public final void buildDarkSideImage(Bitmap moonImage) {
        if (darkSideImage != null) {
        	darkSideImage.recycle();
        }
		int origWidth = moonImage.getWidth();
		int mWidth = origWidth / 2;
		float cuspOffsetAngle = shadowAngularRadius + moonAngularRadius - shadowOffset;
		// Example: moon radius r, shadow 2.5r and offset 2r give an overlap of 1.5r, so m1 = 1.5 ×
		// 0.125 = 0.1875, m2 = 6.25 and m3 = 2.
		float m1 = cuspOffsetAngle * 0.25f / 2 / moonAngularRadius;
		float m2 = shadowAngularRadius * shadowAngularRadius / (moonAngularRadius * moonAngularRadius);
		float m3 = shadowOffset / moonAngularRadius;
		// width of the soft terminator band in pixels
		int shadowBase;
		if (shadowAngularRadius == 0) {
			// One sixth of the radius (integer-divided first) times |sin phaseAngle|, so the band
			// vanishes at phaseAngle 0 or π.
			shadowBase = (int)(mWidth / 6 * Math.abs(Math.sin(phaseAngle)));
		} else {
			// Shrinks as the overlap deepens: 0.3125 of the radius in the example above, and
			// negative once m1 exceeds 0.5, which disables the band branch.
			shadowBase = (int)(mWidth * (0.5f - m1));
		}

		darkSideImage = moonImage.copy(Bitmap.Config.ARGB_8888, true);
		int sw = darkSideImage.getWidth();
		int sh = darkSideImage.getHeight();
		int size = sw * sh;
		int [] pixels = new int[size];
		int [] newPixels = new int[size];
		darkSideImage.getPixels(pixels, 0, sw, 0, 0, sw, sh);
		

		for (int sy = 0; sy < origWidth; ++sy) {
			int center = origWidth / 2;
			float radius = mWidth;
			float y2 = (sy - center) / radius;
			float y2sq = y2 * y2;
			// Half-width of the disc on this row, in pixels.
			int shiftCuspX = (int)(Math.sqrt(1.0f - y2sq) * mWidth);
			int leftEdge = center - shiftCuspX;
			int rightEdge = center + shiftCuspX;
			int terminatorX;
			if (shadowAngularRadius == 0) {
				// The terminator follows cos(phaseAngle) across the chord, shifted left by a sixth
				// of the band.
				terminatorX = (int)(center + shiftCuspX * Math.cos(phaseAngle) - shadowBase / 6);
			} else {
				float comp = m2 - y2sq;
				// Right edge of a shadow circle of relative radius sqrt(m2) centred m3 radii left
				// of centre, shifted left by shadowBase·2·m1 pixels; rows missing that circle use
				// −m3.
				terminatorX = (int)(center + (float)(comp > 0 ? Math.sqrt(comp) - m3 : -m3) * radius - shadowBase * 2 * m1);
				if (terminatorX > rightEdge) {
					terminatorX = rightEdge;
				}
			}

			int sx;
			for (sx = 0; sx <= leftEdge; ++sx) {
                newPixels[sy * sw + sx] = Color.BLACK;
			}

			for (; sx < rightEdge; ++sx) {
				float x2 = (sx - center) / radius;
				float comp = 1.0f - x2 * x2 - y2sq;
				// Pixels just outside the unit sphere through rounding get z = −1, which the
				// brightness rules treat as the far side.
				float z2f = (float)(comp >= 0 ? Math.sqrt(comp) : -1.0);
				
				Point2D p2d = sphericalMath.rotate(moonTransform, sphericalMath.createPoint(x2, y2, z2f));
				float scale = mWidth - 1;
				// Samples the source at the rotated point's x and y, scaled to a radius of mWidth
				// − 1 pixels about the centre.
				int srcPixel = pixels[(int)(p2d.x * scale) + center + (center + (int)(p2d.y * scale)) * sw];

				// Points left of the terminator keep this dim level unless they face away (z < 0).
				float brightness = 0.3f;
				if (sx <= terminatorX) {
					if (!(p2d.z >= 0)) {
						brightness = 0f;
					}
				} else if (sx < terminatorX + shadowBase) {
					// Raised cosine from 0.3 just past the terminator to 1.0 at the band's end:
					// shadowBase 20 and sx = terminatorX + 11 give (1 − cos(π/2))/2 × 0.7 + 0.3 =
					// 0.65.
					float shade = (float)((1 + -Math.cos((sx - terminatorX - 1) * Math.PI / shadowBase)) / 2 * 0.7f + 0.3f);
					if (shade > 1.0f) {
						shade = 1.0f;
					}
					if (!(shade < 0.3f)) {
						brightness = shade;
					}
				} else {
					brightness = (p2d.z >= 0) ? 1f : 0f;
				}

				// Only the red channel is used, so the output is grey.
				int monoColor = (int)(Color.red(srcPixel) * brightness);
                newPixels[sy * sw + sx] = Color.rgb(monoColor, monoColor, monoColor);
			}

			for (; sx < origWidth; ++sx) {
                newPixels[sy * sw + sx] = Color.BLACK;
			}
		}

		darkSideImage.setPixels(newPixels, 0, sw, 0, 0, sw, sh);
		// 9.424778 rad is 3π, so the image is turned half a turn about (width/2, width/2) at
		// unchanged size.
		Bitmap rotated = rotateBitmap(darkSideImage, 9.424778f, 1);
		darkSideImage.recycle();
		darkSideImage = rotated;
	}

	/**
	 * Probes every 30 minutes from cal while the minute offset is below daysUntilFullMoon + 40,
	 * both used as minutes. It returns the last probe before the moon first touches the shadow, or
	 * null if none does. Example: 200 gives probes at 0, 30, …, 210, and a first touch at 90
	 * returns cal + 60.
	 */
	public Calendar findVisibleTime(Calendar cal, int daysUntilFullMoon) {

		Calendar visibleCal = (Calendar)cal.clone();
		int limit = daysUntilFullMoon + 40;
		boolean found = false;
		int i = 0;
		while (i < limit) {
			Calendar currentCal = (Calendar)cal.clone();
			currentCal.add(Calendar.MINUTE, i);

			computeGeometry(currentCal, true);
			if (shadowAngularRadius != 0 && shadowOffset <= moonAngularRadius + shadowAngularRadius) {
				found = true;
				break;
			}
			i += 30;
			visibleCal = currentCal;
		}
		// already inside the shadow at the start: search again from 300 minutes earlier
		if (found && i == 0) {
			visibleCal.add(Calendar.MINUTE, -300);
			// The recursive search uses a 340-minute window and backs off again whenever its start
			// is still inside the shadow.
			visibleCal = findVisibleTime(visibleCal, 300);
		}
		return found ? visibleCal : null;
	}

	/**
	 * Must precede any geometry call, since updatePosition and computeGeometry dereference the
	 * ephemeris stored here.
	 */
	public void setState(Ephemeris ephem, long epochMillis, double siderealTime, double latDeg, double lonDeg, double timeZone) {
		ephemeris = ephem;
		this.epochMillis = epochMillis;
		this.siderealTime = siderealTime;
		this.latitude = latDeg;
		this.longitude = lonDeg;
		this.timeZone = timeZone;
	}

	/**
	 * Must run before renderFrame. The eclipse ring is scaled to about 1.05 × the base width, and
	 * moonEquatorial starts as (1, 0, 0) until computeGeometry replaces it.
	 */
	public void setImages(Bitmap fullImage, Bitmap eclipseRing) {
		baseImage = fullImage;
		createShadowMask(baseImage);
		scaledImage = scaleBitmap(eclipseRing, baseImage.getWidth() / 2);
		moonEquatorial = sphericalMath.createSpherical(1.0, 0.0, 0.0);
	}


	/**
	 * Chooses eclipse or dark-side rendering for nextFullMoon and returns the shared contactTimes
	 * array itself, so later searches change what the caller holds. With eclipseImage false,
	 * eclipse mode is still chosen within 2 degrees of opposition.
	 */
	public Calendar [] updateEclipseView(Bitmap shadowImage, Calendar nextFullMoon, boolean eclipseImage) {
		useEclipseImage = eclipseImage;
		computeGeometry(nextFullMoon, true);
		if (!eclipseImage) {
			useEclipseImage = phaseAngle > 3.1066860685499065;
		}
		if (useEclipseImage && shadowAngularRadius != 0) {
			if (!bitmapCached) {
				// Sizes the shadow image from the shadow radius in mask pixels: a 256-pixel mask
				// with a shadow of 2.8 moon radii gives mWidth2 = 358 and a scaled width near 751.
				scaledImage = scaleBitmap(shadowImage,  (int)(shadowMask.getWidth() / 2 * shadowAngularRadius / moonAngularRadius));
				bitmapCached = true;
				eclipsed = findContacts(nextFullMoon);
			}
		}
		else {
			buildDarkSideImage(baseImage);
			// Clearing the flag makes the next eclipse-mode call rescale and search again.
			bitmapCached = false;
		}
		return contactTimes;
	}
}
