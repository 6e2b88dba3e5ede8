/*
 * Renders a sky chart of the Sun, Moon and planets, with Jupiter's four large moons, onto Android
 * bitmaps using positions supplied by an Ephemeris. Each body's position is rotated by viewMatrix
 * into horizon coordinates, rotated again by projection into a tilted screen frame, and mapped to
 * pixels by toScreen with an azimuthal equidistant projection around the view centre. Callers run
 * setup first, then renderBitmap or renderFlipped. Those methods set time and location through
 * setHourAngle or updateTime, which refresh the sidereal angle, the precession and the view
 * matrices. drawSky then paints bodies from farthest to nearest and queues text in labels, and
 * drawLabels writes that text last, mirrored when the bitmap was flipped. Most state is public and
 * mutable and is shared across these calls, notably pixelScale, the matrices, labels and
 * visibleBodies.
 */
package jp.co.norvirel.MarsBook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Calendar;

public class SkyRenderer
{
    /**
     * Queued text: x and y are the anchor point, and x_offs and y_offs are pixel offsets that
     * drawLabels adds after any mirroring of the anchor, so text keeps its offset to the right of
     * and below the point it belongs to.
     */
    public class Label
    {
		public Label(String label,float x,float x_offs,float y,float y_offs,int col,float text_size)
		{
			this.label=label;
			this.x=x;
			this.x_offs=x_offs;
			this.y=y;
			this.y_offs=y_offs;
			this.color=col;
			this.textSize=text_size;
		}

		public String label;
		public float x,y;
		public float x_offs,y_offs;
		public float textSize;
		public int color;
	}

	/**
	 * Result of toScreen; angle is the angular distance in radians from the view axis, which
	 * becomes the radial distance on screen.
	 */
	public class ScreenPoint
	{
		public float x,y;
		public float angle;
	}

    /**
     * Source of body positions, pole data and moon positions; setup must assign it before any
     * render call, because every drawing path reads it.
     */
    public Ephemeris solarSystem=null;
    public Boolean nightMode;
    public Boolean scaleLabels;
    public Boolean showNames;
    public Boolean showDetails;
    public Boolean showMoons;
    public Boolean northUp;

	public double latitude,longitude;
	public long timeMillis;
	public double timeOffset;
	public double latitudeDeg;
	public double viewLongitude;

	public float zoomScale;
	public float minScale;
	public float tiltDegrees=0.0f;
	public float textSize;

    public int viewWidth,viewHeight;
    public int centerX,centerY;
    public double rotation;

    /**
     * setup creates two entries; element 0 is the view centre direction that updateFrame reads,
     * and setHourAngle edits it in place while updateTime replaces it.
     */
    public CoordMath.Spherical bodyPositions[];
	public MoonRenderer overlay;
    public Bitmap moonBitmap;

    /**
     * Indexed by body index; holds whether that body had altitude of at least zero on the last
     * drawSky.
     */
    public boolean visibleBodies[];

    public int language;
    public double thresholdMagnitude=10.0;

    public CoordMath coords=new CoordMath();
    public PlanetRenderer painter=new PlanetRenderer();
    /**
     * Filled by drawSky and drawn by drawLabels; drawSky never clears it, so the render methods
     * clear it before each frame to stop text from piling up.
     */
    public ArrayList<Label> labels=new ArrayList<>();
    /**
     * Moon position in horizon coordinates before the projection rotation, saved on the last
     * drawSky that reached the Moon.
     */
    public CoordMath.HorizonCoord lastHorizontal;
    /**
     * drawSky sets this to the same object as bodyPositions[0], so in-place edits by setHourAngle
     * show through it.
     */
    public CoordMath.Spherical selectedPosition;
    // diameter of the field circle in degrees; not drawn when <= 0
    public double fieldDiameter=-1.0;
    public float pixelScale;

    /**
     * Rows are selected by language and columns by moon index 0 to 3, so language must be 0, 1 or
     * 2 whenever Jupiter's moons are labelled.
     */
    public final String moonNames[][]=
	{
        {"イオ","エウロパ","ガニメデ","カリスト"},
        {"Io","Europa","Ganymede","Callisto"},
        {"Io","Europa","Ganymede","Callisto"}
     };

    /**
     * Factor applied by scaled(); at 1.0, scaled returns its argument unchanged.
     */
    private static final float gameHeight=1.0f;
    /**
     * Read only in setup, where zoomLimit becomes 1000 times this value.
     */
    public final float earthRadius=6400.0f;

    /**
     * Set to true whenever a body's visibility changes in drawSky; nothing in this class resets it
     * to false.
     */
    public boolean dirty=false;
    public int divisionsX=36;
    public int divisionsY=24;
    public int offsetX=0;
    public int offsetY=0;

	/**
	 * pixelScale is 200 because clampedScale is -1, zoomLimit is 6,400,000, and textSize is 32
	 * above 400 px, otherwise 20.
	 */
	public void setup(Ephemeris s, Boolean scaleLabels,int width,int height,int language)
    {
       // Restores display defaults, including rotation 0 and tilt 20 degrees; visibleBodies starts
       // all false, so the first drawSky sets dirty for any body above the horizon.
       solarSystem=s;
       nightMode=false;
       showDetails = true;
       showMoons=true;
       rotation = 0.0;
       timeOffset = 0.0;
       visibleBodies=new boolean[Ephemeris.Body.END.index()];
       for (int i = 0; i < Ephemeris.Body.END.index(); i++)
              visibleBodies[i] = false;
       bodyPositions = new CoordMath.Spherical[2];

       // Both entries start at latitude pi/2, the pole of the frame, until updateTime or
       // setHourAngle sets a real centre.
       bodyPositions[0] = coords.createSpherical(0.0,Math.PI/2,0.0);
       bodyPositions[1] = coords.createSpherical(0.0,Math.PI/2,0.0);
       this.scaleLabels=scaleLabels;
       this.bitmapWidth=width;
       this.bitmapHeight=height;
	   minScale=200.0f;
	   // fallbackScale keeps 0.35 times the height, for example 112 for a 320-pixel height, and
	   // setZoom falls back to it when given a negative scale; pixelScale itself is overwritten
	   // further down.
	   pixelScale=0.35f*height;
	   fallbackScale=pixelScale;
	   clampedScale=-1;
	   tiltDegrees=20;
	   this.language=language;

	   // landscape is false unless a caller set it before setup, so height is normally used; for
	   // example, 480 gives a text size of 32.
	   int vreso=landscape?width:height;

	   zoomLimit=1000.0f*earthRadius;
	   pixelScale=(clampedScale<0) ? 200.0f : clampedScale;

	   textSize=(vreso>400)?32.0f:20.0f;

	   showNames=true;
	   northUp=false;
    }

    public final void setViewSize(int width,int height)
    {
        padLeft = 0;
        viewWidth = width;
        padTop = 0;
        viewHeight = height;
        innerWidth = viewWidth - padLeft;
        innerHeight = viewHeight - padTop;
        centerX = (innerWidth + 1) / 2;
        centerY = (innerHeight + 1) / 2;
    }

    public void setLocation(double lat, double longit,double tz)
    {
        this.latitudeDeg = lat;
        this.viewLongitude = longit;
        this.timeOffset = tz;
    }

    public int updateTime(Calendar date, double cLat,double cLong, double offsAngle,double lat,double longit,double tz)
    {
    	// Stores the location and the screen rotation (offsAngle in degrees), then derives the
    	// view centre from cLat and cLong in degrees.
    	latitudeDeg=lat;
    	viewLongitude=longit;
    	timeOffset=tz;
    	rotation=Math.toRadians(offsAngle);
	    // siderealTime also writes timeMillis, and updateEphemeris passes both values to
	    // solarSystem.update, so this call has to come before it.
	    siderealAngle=siderealTime(date,viewLongitude);
	    int status;
	    // updateFrame reads precessionMatrix and siderealAngle as updateEphemeris left them, so it runs
	    // only after it. Status 2 means a new frame was built and 1 means none was needed.
	    if (updateEphemeris(date))
	    {
	       latitude=Math.toRadians(cLat);
	       longitude=Math.toRadians(cLong);
	       // A unit vector toward the requested centre is taken back through inverse, which
	       // updateEphemeris has just rebuilt, so this block depends on that call.
	       CoordMath.Spherical s=coords.createSpherical(1.0,latitude,longitude);
	       CoordMath.Vector3 v=coords.toCartesian(s);
	       v=coords.rotate(inverse,v);
	       s=coords.toSpherical(v);
	       bodyPositions[0] = s;
	       updateFrame();
	       status=2;
	    }
	    else
	       status=1;
	    return status;
    }

    public int setHourAngle(double hours,double decl,double offsAngle,double lat,double longit,double tz,Calendar date)
    {
    	// Same sequence as updateTime, except that the centre is given in equatorial form and
    	// written into the existing bodyPositions[0] object.
    	latitudeDeg=lat;
    	viewLongitude=longit;
    	timeOffset=tz;
    	rotation=Math.toRadians(offsAngle);
    	siderealAngle=siderealTime(date,viewLongitude);
    	int status;
    	if (updateEphemeris(date))
    	{
    	   CoordMath.Spherical s=bodyPositions[0];
    	   s.distance=1.0;
    	   // Hours become radians at pi/12 per hour, so 6 hours gives pi/2; decl is in degrees.
    	   s.longitude=hours*Math.PI/12.0;
    	   s.latitude=Math.toRadians(decl);
    	   updateFrame();
    	   status=2;
    	}
    	else
    	   status=1;
    	return status;
    }

    public void setZoom(double scale,boolean onlyMars)
    {
    	this.onlyMars=onlyMars;
    	scale=zoomScale=(float)scale;
    	double s=zoomScale*minScale;
    	if (scale<0)
	    	s=fallbackScale;
    	if (s>zoomLimit)
    		s=zoomLimit;
    	if (s<minScale)
    		s=minScale;
    	clampedScale=(float)s;
    	pixelScale=clampedScale;
    }

    public void setNightMode(boolean nm)
    {
    	nightMode=nm;
    }

    // Sets timeMillis and returns the local sidereal time in radians
    public final double siderealTime(Calendar date,double offset)
    {
       int year    = date.get(Calendar.YEAR);
       int month   = date.get(Calendar.MONTH) + 1;
       int day     = date.get(Calendar.DAY_OF_MONTH);
       int  hour    = date.get(Calendar.HOUR_OF_DAY);
       int  minute  = date.get(Calendar.MINUTE);
       int  second  = date.get(Calendar.SECOND);

       // January and February count as months 13 and 14 of the previous year, so the leap day
       // falls at the end of the counting year.
       if (month <= 2)
       {
          month += 12;
          year -= 1;
       }
       // Each (int) cast truncates its term before the sum; for the 1st of March in year 2000 this
       // gives 730500 + 5 - 20 + 30 - 678912 + 1 = 51604.
       long dayCount = (int)(year * 365.25) + year / 400 - year / 100 + (int)((month - 2) * 30.59) - 678912 + day;
       // The local clock time is turned into milliseconds from the day-count origin, minus
       // timeOffset hours; for example, an offset of 9 subtracts 32,400,000 ms.
       timeMillis=(long)(dayCount * 24L * 3600L * 1000L + hour * 3600 * 1000 + minute * 60 * 1000 + second * 1000
               - timeOffset * 3600.0 * 1000.0);
       // Elapsed days, shifted by 40000, are scaled by the sidereal rate, then a constant phase
       // and the longitude in turns (offset/360) are added.
       double siderealTime = (timeMillis / 1000.0 / 86400.0 - 40000.0) * 1.002737909 + 0.671262 + offset / 360.0;

       // Only the fractional turn is kept; because (int) truncates toward zero, a negative value
       // stays negative, so the result lies between -2pi and 2pi. For example, 3.25 turns becomes
       // 0.25, which is pi/2.
       siderealTime -= (int)siderealTime;
       siderealTime *= 6.283185307179586;
       return( siderealTime );
    }

    public double  siderealAngle;

    public final ScreenPoint toScreen(CoordMath.HorizonCoord horizon)
    {
        // Azimuthal equidistant projection: the distance from the centre is the angle from the view axis
        ScreenPoint point=new ScreenPoint();
        // Altitude pi/2 maps to the centre, and the horizon (altitude 0) lies pi/2 radians out,
        // which is about 314 px at a pixelScale of 200.
        point.angle=(float)(Math.PI/2 - horizon.altitude);
        float z=(float)scaled(point.angle)*pixelScale;
        double r=z;
        // The (int) casts truncate toward zero; rotation turns the whole chart about its centre.
        point.x = centerX + (int)(Math.cos(horizon.azimuth + rotation) * r);
        // The screen y axis grows downward, hence the minus sign. The chart is then pushed down by
        // a constant angle in northUp mode, and otherwise by tiltDegrees in radians; 20 degrees is
        // about 0.349 rad, or about 70 px at pixelScale 200.
        if (northUp)
           point.y = centerY - (int)(Math.sin(horizon.azimuth + rotation) * r)
                       + (int)(scaled(0.03490658588512815) * pixelScale);
        else
           point.y = centerY - (int)(Math.sin(horizon.azimuth + rotation) * r)
        		   + (int)(scaled(tiltDegrees/180.0f*Math.PI)*pixelScale);
        return( point );
    }

    public final boolean updateEphemeris(Calendar date)
    {
        // An approximate decimal year: MONTH is zero-based, so MONTH 6 with DAY_OF_MONTH 1 adds
        // 0.5 + 1/365, about 0.503.
        double year  = date.get(Calendar.YEAR)+date.get(Calendar.MONTH)/12.0+date.get(Calendar.DAY_OF_MONTH)/365.0;
    	// Stored on solarSystem because updateFrame later reads it to build sunVector.
    	solarSystem.precessionMatrix = coords.precession(2000.0,year);
        eclipticMatrix=coords.toRotation(solarSystem.precessionMatrix);
        solarSystem.update(timeMillis,siderealAngle,latitudeDeg);
        boolean needFrame = solarSystem.computePositions(  );
        // Composed right to left: frameMatrix first, then the sidereal turn, the tilt for latitude
        // and a half turn about Z. forward and inverse are rebuilt on every call, even when no new
        // frame is reported.
        forward = coords.multiply(coords.rotationZ(Math.PI),
                coords.multiply(coords.rotationY(Math.PI / 2 - Math.toRadians(latitudeDeg)),
                coords.multiply(coords.rotationZ(-siderealAngle), coords.frameMatrix)));
        // For a product of rotations, the transpose is the inverse; updateTime relies on this to
        // map a centre back into the frame.
        inverse = coords.transpose(forward);

        return( needFrame );
    }

    public final void updateFrame()
    {
       double lat = latitudeDeg;
       CoordMath.Spherical deltaCoord;

       // The same product as forward, taken from the current latitudeDeg and siderealAngle;
       // drawSky uses it to bring every body into horizon coordinates.
       CoordMath.Matrix3 m = coords.multiply(coords.rotationZ(Math.PI),
             coords.multiply(coords.rotationY(Math.PI / 2 - Math.toRadians(lat)),
             coords.multiply(coords.rotationZ(-siderealAngle), coords.frameMatrix)));
       viewMatrix = m;
       CoordMath.Matrix3 inverseMatrix=coords.transpose(m);

       sunVector = coords.multiply(viewMatrix,solarSystem.precessionMatrix);

       // The view centre in horizon coordinates; both branches below build projection so that this
       // direction lands at the screen centre.
       deltaCoord = coords.toSpherical(coords.rotate(viewMatrix,coords.toCartesian(bodyPositions[0])));

       if (northUp)
       {
          CoordMath.Spherical sunCoord = coords.toSpherical(coords.rotate(coords.transpose(viewMatrix),coords.toCartesian(deltaCoord)));
          // In northUp mode the centre is first taken back through the transpose of viewMatrix,
          // and the rotation is composed with frameMatrix and the inverse view matrix.
          m = coords.multiply(coords.rotationX(1.605702911834783 - sunCoord.latitude),
                coords.rotationZ(-sunCoord.longitude + Math.PI / 2));
          m = coords.multiply(m, coords.multiply(coords.frameMatrix, inverseMatrix));
       }
       else
          m= coords.multiply(coords.rotationX((tiltDegrees/180.0+0.5)*Math.PI - deltaCoord.latitude),coords.rotationZ(deltaCoord.longitude + Math.PI / 2));
       projection= coords.toRotation(m);
    }

    public final double scaled(double x)
    {
    	return(x*gameHeight);
    }

    public final void drawSky(Canvas canvas,int viewMode,Calendar date)
    {
       setViewSize(bitmapWidth,bitmapHeight);

       Paint paint = new Paint();
       // Since scaled() is the identity, the stroke width is 1 px.
       paint.setStrokeWidth((float)scaled(1));
       painter.setGrayscale(nightMode);
       painter.setPaintColor(paint,Color.rgb(255, 0, 0));
       paint.setAntiAlias(true);
	   Paint dimPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	   dimPaint.setTextSize((float)scaled(10));
       painter.setPaintColor(dimPaint,Color.WHITE);

       float fov = fieldOfView;
       if (fov > 0)
       {
          int iWidth,iHeight;
          iWidth=innerWidth;
          iHeight=innerHeight;
          // Half the field of view spans 0.9 times half the shorter side, then the result is
          // halved again; for 480x320 and fov 2, 160 * 0.9 / 0.01745 / 2 gives about 4125.
          pixelScale=(float)((iWidth>=iHeight ? iHeight : iWidth)/2 * 0.9 / Math.toRadians(fov / 2.0f) / 2.0);
       }

       selectedPosition = bodyPositions[0];

       // Draw grid
       if (fieldOfView <= 0)
       {
          // Candidate grid circle radii in radians; each entry in deltas below is the label for
          // the circle at the same index and shows twice that radius, so radius 10 degrees is
          // labelled "20°".
          final double deltaAngle[] = {
             Math.toRadians(10.0), Math.toRadians(5.0), Math.toRadians(2.5), Math.toRadians(1.0),
             Math.toRadians(0.5), Math.toRadians(0.25), Math.toRadians(0.16666666666666666),
             Math.toRadians(0.08333333333333333), Math.toRadians(0.041666666666666664),
             Math.toRadians(0.016666666666666666), Math.toRadians(0.008333333333333333),
             Math.toRadians(0.004166666666666667), Math.toRadians(0.0020833333333333333),
             Math.toRadians(0.0013888333333333333)
          };
          final String deltas[]={"20°","10°"," 5°"," 2°"," 1°","30'","20'","10'"," 5'"," 2'"," 1'","30\"","15\"","10\""};

          // first step that is smaller than the scale-dependent limit
          int gridType;
          // Picks the first radius smaller than 9000/pixelScale degrees, stopping at 12 so that
          // gridType+1 stays within the 14 entries. pixelScale 200 gives a 45-degree limit and
          // index 0; pixelScale 6000 gives 1.5 degrees and index 3, so circles of 1 and 0.5
          // degrees are drawn.
          for (gridType = 0; gridType < 12 && !((float)deltaAngle[gridType] < (float)Math.toRadians(9000.0 / pixelScale)); gridType++)
          {
          }
          Paint gridPaint = new Paint();
     	  gridPaint.setStyle(Paint.Style.STROKE);
          gridPaint.setStrokeWidth((float)scaled(1));
          dimPaint.setTextSize(textSize);
          double diameter = fieldDiameter;
          if (diameter <= 0)
          {
        	 painter.setPaintColor(gridPaint, Color.rgb(0, 160,160));
        	 int labelColor=Color.rgb(0, 160, 160);
        	 painter.setPaintColor(dimPaint, labelColor);
        	 // Grid labels shrink to 70 percent when scaleLabels is off.
        	 float size=textSize*(scaleLabels ? 1.0f : 0.7f);
             // Radius in pixels is the angle times pixelScale; 10 degrees is 0.1745 rad, or about
             // 34 px at 200. The label sits 15 px above the top of the circle and 10 px to the
             // left.
             canvas.drawCircle(centerX, centerY,(int)((float)deltaAngle[gridType] * pixelScale), gridPaint);
             labels.add(new Label(deltas[gridType],
            		centerX, -10.0f, centerY,
            		-(int)((float)deltaAngle[gridType] * pixelScale)-15,labelColor,size));
        	 canvas.drawCircle(centerX, centerY, (int)((float)deltaAngle[gridType+1] * pixelScale), gridPaint);
        	 labels.add(new Label(deltas[gridType+1],
            		centerX, -10.0f, centerY,
            		-(int)((float)deltaAngle[gridType+1] * pixelScale) -15,labelColor,size));
          }
          else
          {
        	// With a positive fieldDiameter, a single circle of half that diameter replaces the
        	// two grid circles, and its label is centred by half its measured width at the current
        	// textSize.
        	float drawRadius = (float)Math.toRadians(diameter / 2.0);
            painter.setPaintColor(gridPaint, Color.rgb(128, 255, 128));
            int labelColor=Color.rgb(128,255,128);
            painter.setPaintColor(dimPaint, labelColor);
            String title = "Acme";
            float w3=dimPaint.measureText(title)/2.0f;
            canvas.drawCircle(centerX, centerY,(int)(pixelScale * drawRadius), gridPaint);
            labels.add(new Label(title ,centerX,-w3,centerY,-(int)(drawRadius * pixelScale) -15,labelColor,textSize));
          }
       }

       // Equatorial radii in km, indexed by body index from SUN to PLUTO.
       double radii[]={696000.0,1737.4,2439.7,6051.8,3397.2,71492.0,60268.0,25559.0,24764.0,1188.3};
       // Minimum drawn radius in pixels for each body index.
       int minSizes[]={10,10,4,4,4,7,6,4,4,4};

       // In field-of-view mode every minimum drops to 1 px; Jupiter's minimum is set to 2
       // afterwards in both modes.
       if (fieldOfView > 0)
       {
          int i;
          for (i = 0; i <= Ephemeris.Body.PLUTO.index(); i++)
             minSizes[i] = 1;
       }
       minSizes[Ephemeris.Body.JUPITER.index()] = 2;

       int sizes[]=new int[Ephemeris.Body.PLUTO.index()+1];
       for (int i = Ephemeris.Body.SUN.index(); i <= Ephemeris.Body.PLUTO.index(); i++)
       {
          // apparent size in pixels; the distance is in AU, the radius in km
          sizes[i]=(int)(Math.atan(radii[i]/(solarSystem.positions[i].distance*1.4959787E08))*pixelScale);
          if (sizes[i] < minSizes[i])
             sizes[i] = minSizes[i];
       }
       int[] order=new int[Ephemeris.Body.PLUTO.index()+1];
       // The list starts in reverse index order and the exchange sort below swaps whenever the
       // earlier entry is nearer, leaving order[0] as the farthest body.
       for (int i = Ephemeris.Body.SUN.index(); i <= Ephemeris.Body.PLUTO.index(); i++)
          order[i] = Ephemeris.Body.PLUTO.index() - i;

       int outer,inner;

       // farthest bodies are drawn first
       for (outer = Ephemeris.Body.SUN.index(); outer <= Ephemeris.Body.PLUTO.index(); outer++)
       {
          for (inner = outer + 1; inner <= Ephemeris.Body.PLUTO.index(); inner++)
          {
             if (solarSystem.positions[order[outer]].distance < solarSystem.positions[order[inner]].distance)
             {
            	int temp=order[outer];
                order[outer] = order[inner];
                order[inner] = temp;
             }
          }
       }

       for (int index = 0; index <= Ephemeris.Body.PLUTO.index(); index++)
       {
          boolean moonDrawn;
          boolean visible;
          ScreenPoint sp;
          int body = order[index];

          // In onlyMars mode every other body is skipped, including its label and visibility
          // update.
          if ((onlyMars) && (body != Ephemeris.Body.MARS.index()))
        	  continue;

          CoordMath.HorizonCoord horizontal;
          horizontal = coords.toHorizon(coords.toSpherical(coords.rotate(viewMatrix,coords.toCartesian(solarSystem.positions[body]))));

          // Visibility only updates the flags and dirty; bodies below the horizon are still drawn.
          visible = horizontal.altitude < 0 ? false : true;
          if (visible != visibleBodies[body])
             dirty = true;
          visibleBodies[body] = visible;

          // The projection rotation moves the horizon point into the tilted screen frame that
          // toScreen expects.
          horizontal = coords.toHorizon(coords.rotate(projection,coords.toPoint(horizontal)));
          sp = toScreen(horizontal);

          if (body == Ephemeris.Body.SUN.index())
          {
             int z = sizes[body];
             // The Sun is drawn only if its disc can overlap the inner area; with z 10, x must lie
             // between -10 and innerWidth+10, both excluded.
             if ((-z < sp.x) && (sp.x < innerWidth + z) && (-z < sp.y) && (sp.y < innerHeight + z))
             {
                painter.drawSun(canvas,paint,(int)sp.x,(int)sp.y, z);
                if ( showNames)
                {
                   dimPaint.setTextSize(textSize);
                   int color=Color.rgb( 180, 180, 180);
                   painter.setPaintColor(dimPaint,color);
                   // The label goes 3 px beyond the right edge of the disc and 3 px down.
                   labels.add(new Label(Ephemeris.Body.SUN.localizedName(language),sp.x,sizes[body]+3,sp.y,3,color,textSize));
                }
             }
          }
          else if (body == Ephemeris.Body.JUPITER.index())
          {
             double centralMeridian = (solarSystem.centralMeridian());
             moonDrawn = false;
             // The moons are placed only when the zoom exceeds 1000 px per radian and rotation is
             // not fixed; otherwise Jupiter is drawn alone by the block further down.
             if (( ! fixedRotation) && (pixelScale > 1000.0))
             {
                // Moon indices are sorted by descending distance, so the farther moons are painted
                // first.
                int moonRank[]=new int[4];
                for (int i = 0; i < 4; i++)
               		 moonRank[i] = i;
                for (outer = 0; outer < 4; outer++)
                {
                   for (inner = outer + 1; inner < 4; inner++)
                   {
                      if (solarSystem.jupiterMoons[moonRank[outer]].distance < solarSystem.jupiterMoons[moonRank[inner]].distance)
                      {
                    	 int temp=moonRank[outer];
                         moonRank[outer] = moonRank[inner];
                         moonRank[inner] = temp;
                      }
                   }
                }
                // Jupiter is drawn just before the first moon that is nearer than it
                for (int rank = 0; rank < 4; rank++)
                {
                   int moon = moonRank[rank];
                   if ( ! moonDrawn)
                   {
                      Ephemeris.Body jupiter = Ephemeris.Body.JUPITER;
                      if (solarSystem.jupiterMoons[moon].distance < solarSystem.positions[jupiter.index()].distance)
                      {
                         moonDrawn = true;
                         // A point 0.1 rad from Jupiter, in a direction set by the central
                         // meridian, is projected like the planet; atan2 of the two screen points
                         // gives the on-screen angle, with y negated because screen y grows
                         // downward.
                         CoordMath.HorizonCoord poleHorizontal = coords.toHorizon(coords.toSpherical(coords.rotate(viewMatrix,coords.toCartesian(coords.createSpherical(solarSystem.positions[body].distance,
                                      solarSystem.positions[body].longitude - Math.cos(centralMeridian) * 0.1,solarSystem.positions[body].latitude + Math.sin(centralMeridian) * 0.1)))));
                         ScreenPoint polePoint = toScreen(coords.toHorizon(coords.rotate(projection,coords.toPoint(poleHorizontal))));
                         painter.drawPlanet(canvas,paint,jupiter,(int)sp.x,(int)sp.y,sizes[body],(float)Math.PI,(float)Math.atan2(sp.y - polePoint.y, polePoint.x - sp.x),solarSystem.rotationAngle,1.0f,date, ! suppressShading,false);
                         if ((showNames))
                         {
                             dimPaint.setTextSize(textSize);
                             int color=Color.rgb( 180, 180, 180);
                             painter.setPaintColor(dimPaint,color);
                             labels.add(new Label(jupiter.localizedName(language),sp.x,sizes[body]+3,sp.y,3,color,textSize));
                         }
                      }
                   }

                   // Each moon takes the same viewMatrix, projection and toScreen path as the
                   // planets.
                   CoordMath.HorizonCoord moonHorizontal = coords.toHorizon(coords.toSpherical(coords.rotate(viewMatrix,coords.toCartesian(solarSystem.jupiterMoons[moon]))));
                   ScreenPoint moonPoint = toScreen(coords.toHorizon(coords.rotate(projection,coords.toPoint(moonHorizontal))));
                   if ((showMoons))
                   {
                      painter.setPaintColor(paint,Color.rgb(160,160,255));
                      paint.setStyle(Paint.Style.FILL);
                      // The moon dots have a radius of 2 px once Jupiter is wider than 2 px, and 1
                      // px otherwise.
                      int w = (sizes[body] > 2 ? 2 : 1);
                      canvas.drawCircle(moonPoint.x,moonPoint.y,(float)scaled(w),paint);
                      // Numerals appear once Jupiter's radius exceeds 4 px, and full names are
                      // added above 12 px, at 70 percent of the text size.
                      if ( showNames && (sizes[body] > 4))
                      {
                         dimPaint.setTextSize( textSize);
                         int color=Color.rgb(180, 180, 180);
                         painter.setPaintColor(dimPaint, color);

                         String numerals[]={"Ⅰ","Ⅱ","Ⅲ","Ⅳ"};
                         String moonName = numerals[moon];
                         if (sizes[body] > 12)
                           moonName += " " + moonNames[language][moon];
                         labels.add(new Label(moonName,moonPoint.x,6,moonPoint.y,2,color,textSize*0.7f));
                      }
                   }
                }
             }
             // Reached when every moon is farther than Jupiter, which puts Jupiter on top of all
             // of them, or when moons were not placed at all; fixedRotation forces the angle to 0.
             if (!moonDrawn)
             {
                  CoordMath.HorizonCoord poleHorizontal = coords.toHorizon(coords.toSpherical(coords.rotate(viewMatrix,coords.toCartesian(coords.createSpherical(solarSystem.positions[body].distance,
                            solarSystem.positions[body].longitude - Math.cos(centralMeridian) * 0.1,solarSystem.positions[body].latitude + Math.sin(centralMeridian) * 0.1)))));
                  ScreenPoint polePoint = toScreen(coords.toHorizon(coords.rotate(projection,coords.toPoint(poleHorizontal))));
                  float angle = (float)Math.atan2(sp.y - polePoint.y, polePoint.x - sp.x);
                  if (fixedRotation)  angle=0;
                  Ephemeris.Body jupiter = Ephemeris.Body.JUPITER;
                  painter.drawPlanet(canvas,paint,jupiter,(int)sp.x,(int)sp.y,sizes[body],(float)Math.PI,angle,solarSystem.rotationAngle,1.0f,date, ! suppressShading,false);
                  if ( showNames)
                  {
                      dimPaint.setTextSize( textSize);
                      int color=Color.rgb( 180, 180, 180);
                      painter.setPaintColor(dimPaint, color);
                      labels.add(new Label(jupiter.localizedName(language),sp.x,sizes[body]+3,sp.y,3,color,textSize));
                  }
             }
          }
          else if (body == Ephemeris.Body.SATURN.index())
          {
             Ephemeris.Body saturn = Ephemeris.Body.SATURN;
             // Saturn's pole longitude sets the pole offset direction, and its latitude is passed
             // where Jupiter passes rotationAngle.
             CoordMath.Spherical pole = solarSystem.saturnPole();
             CoordMath.HorizonCoord poleHorizontal = coords.toHorizon(coords.toSpherical(coords.rotate(viewMatrix,coords.toCartesian(coords.createSpherical(solarSystem.positions[body].distance,
                         solarSystem.positions[body].longitude - Math.cos(pole.longitude) * 0.1,solarSystem.positions[body].latitude + Math.sin(pole.longitude) * 0.1)))));
             ScreenPoint polePoint = toScreen(coords.toHorizon(coords.rotate(projection,coords.toPoint(poleHorizontal))));
             float angle = (float)Math.atan2(sp.y - polePoint.y, polePoint.x - sp.x);
             int w = sizes[body];
             if (fixedRotation)  angle=0;
             // highResolution is on only for this call and is reset right after, so other bodies
             // are unaffected; labels are also suppressed under fixedRotation.
             painter.highResolution = fixedRotation;
             painter.drawPlanet(canvas,paint,saturn,(int)sp.x,(int)sp.y,w,(float)Math.PI,angle,(float)pole.latitude,1.0f,date, ! suppressShading,false);
             if (showNames && ( ! fixedRotation))
             {
                 dimPaint.setTextSize( textSize);
                 int color=Color.rgb(180, 180, 180);
                 painter.setPaintColor(dimPaint, color);
                 labels.add(new Label(saturn.localizedName(language),sp.x,sizes[body]+3,sp.y,3,color,textSize));
             }
             painter.highResolution = false;
          }
          else if (body == Ephemeris.Body.MOON.index())
          {
              // The cross product of the Sun and Moon directions, rotated into a frame centred on
              // the Moon, gives the longitude used as the phase angle for the pole offset.
              lastHorizontal=horizontal;
			  CoordMath.Vector3 x=coords.toCartesian(solarSystem.positions[Ephemeris.Body.SUN.index()]);
			  CoordMath.Vector3 y=coords.toCartesian(solarSystem.positions[body]);
			  CoordMath.Vector3 v=coords.cross(x,y);
              CoordMath.Matrix3 m3=coords.multiply(coords.rotationY(Math.PI / 2 - solarSystem.positions[body].latitude),
                                                    coords.rotationZ(solarSystem.positions[body].longitude));
              CoordMath.Spherical s2=coords.toSpherical(coords.rotate(m3,v));
              double phase=s2.longitude;
              CoordMath.HorizonCoord poleHorizontal = coords.toHorizon(coords.toSpherical(coords.rotate(viewMatrix,coords.toCartesian(coords.createSpherical(solarSystem.positions[body].distance,
                          solarSystem.positions[body].longitude+Math.sin(phase)*0.1,solarSystem.positions[body].latitude-Math.cos(phase)*0.1)))));
              toScreen(coords.toHorizon(coords.rotate(projection,coords.toPoint(poleHorizontal))));
              // The Moon is drawn only from moonBitmap, stretched to a 2*size square centred on
              // the point; without a bitmap only its label appears. In night mode overlay's
              // shadowMask is drawn over it, so overlay must then be set.
              if (moonBitmap != null)
              {
                 Rect src=new Rect(0,0,moonBitmap.getWidth(),moonBitmap.getHeight());
                 Rect dst=new Rect((int)sp.x-sizes[body],(int)sp.y-sizes[body],(int)sp.x+sizes[body],(int)sp.y+sizes[body]);
                 canvas.drawBitmap(moonBitmap,src,dst,null);
                 if (nightMode)
                 {
                    src=new Rect(0,0,overlay.shadowMask.getWidth(),overlay.shadowMask.getHeight());
                    canvas.drawBitmap(overlay.shadowMask,src,dst,null);
                 }
              }
              if ( showNames)
              {
                   dimPaint.setTextSize( textSize);
                   int color=Color.rgb( 180, 180, 180);
                   painter.setPaintColor(dimPaint, color);
                   Ephemeris.Body bodyName=Ephemeris.Body.fromIndex(body);
                   labels.add(new Label(bodyName.localizedName(language),sp.x,sizes[body]+3,sp.y,3,color,textSize));
              }
          }
          else if (body == Ephemeris.Body.MARS.index())
          {
             CoordMath.Spherical pole = solarSystem.marsPole();
             CoordMath.HorizonCoord poleHorizontal = coords.toHorizon(coords.toSpherical(coords.rotate(viewMatrix,coords.toCartesian(coords.createSpherical(solarSystem.positions[body].distance,
                   solarSystem.positions[body].longitude - Math.cos(pole.longitude) * 0.1,solarSystem.positions[body].latitude + Math.sin(pole.longitude) * 0.1)))));
             ScreenPoint polePoint = toScreen(coords.toHorizon(coords.rotate(projection,coords.toPoint(poleHorizontal))));
        	 CoordMath.Vector3 v=coords.toCartesian(solarSystem.positions[Ephemeris.Body.SUN.index()]);
			 CoordMath.Vector3 v2=coords.toCartesian(solarSystem.positions[body]);
             v=coords.cross(v, v2);
             v=coords.rotate(coords.multiply(coords.rotationY(Math.PI / 2 - solarSystem.positions[body].latitude),
                    coords.rotationZ(solarSystem.positions[body].longitude)),v);
             // The phase is pi/2 minus the latitude of the Sun-Mars cross product in a frame
             // centred on Mars, and this is what drawPlanet receives.
             double phase=Math.PI / 2-coords.toSpherical(v).latitude;
             float angle = (float)Math.atan2(sp.y - polePoint.y, polePoint.x - sp.x);
             if (fixedRotation)  angle=0;
             float tilt=solarSystem.rotationAngle;
             // In onlyMars mode Mars is drawn at the view centre whatever its projected position,
             // while its label still uses the projected point.
             if (onlyMars)
             {
            	  painter.drawPlanet(canvas,paint,Ephemeris.Body.fromIndex(body),centerX,centerY,sizes[body],(float)phase,angle,tilt,1.0f,date, ! suppressShading,true);
             }
             else
             {
            	 painter.drawPlanet(canvas,paint,Ephemeris.Body.fromIndex(body),(int)sp.x,(int)sp.y,sizes[body],(float)phase,angle,tilt,1.0f,date, ! suppressShading,true);
             }
             if ( showNames)
             {
                dimPaint.setTextSize(textSize);
                int color=Color.rgb(180, 180, 180);
                painter.setPaintColor(dimPaint, color);
                Ephemeris.Body bodyName=Ephemeris.Body.fromIndex(body);
                labels.add(new Label(bodyName.localizedName(language),sp.x,sizes[body]+3,sp.y,3,color,textSize));
             }
          }
          else if ((body == Ephemeris.Body.VENUS.index()) || (body == Ephemeris.Body.MERCURY.index()))
          {
             CoordMath.Vector3 v=coords.toCartesian(solarSystem.positions[Ephemeris.Body.SUN.index()]);
			 CoordMath.Vector3 v2=coords.toCartesian(solarSystem.positions[body]);
             v=coords.cross(v, v2);
             CoordMath.Spherical s2=coords.toSpherical(coords.rotate(coords.multiply(coords.rotationY(Math.PI / 2 - solarSystem.positions[body].latitude),
                    coords.rotationZ(solarSystem.positions[body].longitude)),v));
             // Same phase rule as Mars; the offset direction for the pole point comes from the
             // longitude of the same cross product, and fixedRotation does not apply here.
             double phase=Math.PI / 2-s2.latitude;
             CoordMath.Spherical s= solarSystem.positions[body];
             s=coords.createSpherical(s.distance,s.longitude+Math.sin(s2.longitude)*0.1,solarSystem.positions[body].latitude-Math.cos(s2.longitude)*0.1);
             s=coords.toSpherical(coords.rotate(viewMatrix,coords.toCartesian(s)));
             CoordMath.HorizonCoord poleHorizontal = coords.toHorizon(s);
             ScreenPoint polePoint = toScreen(coords.toHorizon(coords.rotate(projection,coords.toPoint(poleHorizontal))));
             float angle = (float)Math.atan2(sp.y - polePoint.y, polePoint.x - sp.x);
             painter.drawPlanet(canvas,paint,Ephemeris.Body.fromIndex(body),(int)sp.x,(int)sp.y,sizes[body],(float)phase,angle,0,1,date, ! suppressShading,false);
             if ( showNames)
             {
                dimPaint.setTextSize( textSize);
                int color=Color.rgb( 180, 180, 180);
                painter.setPaintColor(dimPaint, color);
                Ephemeris.Body bodyName=Ephemeris.Body.fromIndex(body);
                labels.add(new Label(bodyName.localizedName(language),sp.x,sizes[body]+3,sp.y,3,color,textSize));
             }
          }
          else
          {
             // Remaining bodies are drawn with phase pi and no rotation; only the listed bodies
             // get labels, with fixed x offsets of 5 or 6 px instead of the disc size plus 3.
             painter.drawPlanet(canvas,paint,Ephemeris.Body.fromIndex(body),(int)sp.x,(int)sp.y,sizes[body],(float)Math.PI,0,0,1,date, ! suppressShading,false);
             if ( showNames)
             {
                dimPaint.setTextSize( textSize);
                int color=Color.rgb( 180, 180, 180);
                painter.setPaintColor(dimPaint, color);
                Ephemeris.Body b=Ephemeris.Body.fromIndex(body);
                switch (b)
                {
                   case SATURN:
                	  labels.add(new Label(Ephemeris.Body.SATURN.localizedName(language),sp.x,5,sp.y,3,color,textSize));
                      break;
                   case URANUS:
                	  labels.add(new Label(Ephemeris.Body.URANUS.localizedName(language),sp.x,6,sp.y,3,color,textSize));
                      break;
                   case NEPTUNE:
                	  labels.add(new Label(Ephemeris.Body.NEPTUNE.localizedName(language),sp.x,6,sp.y,3,color,textSize));
                      break;
                   case PLUTO:
                	  labels.add(new Label(Ephemeris.Body.PLUTO.localizedName(language),sp.x,6,sp.y,3,color,textSize));
                      break;
                   default:
                      break;
                }
             }
          }
       }
    }

    public final void drawLabels(Canvas canvas,int viewMode,int labelType)
    {
    	Paint paint=new Paint();
        Paint dimPaint=new Paint(Paint.ANTI_ALIAS_FLAG);

        for (int i = 0; i < labels.size(); i++)
        {
        	Label label = labels.get(i);
        	painter.setPaintColor(dimPaint,label.color);
            dimPaint.setTextSize(label.textSize);
        	// Mode 0 draws labels as queued, 1 mirrors both axes about the bitmap size, and 2
        	// mirrors only x; any other value draws nothing. renderFlipped passes its flip value
        	// here so that the text matches the flipped image.
        	switch (viewMode)
        	{
        	case 0:
        		canvas.drawText(label.label,label.x+label.x_offs,label.y+label.y_offs,dimPaint);
        		break;
        	case 1:
        		canvas.drawText(label.label,bitmapWidth-label.x+label.x_offs,bitmapHeight-label.y+label.y_offs,dimPaint);
        		break;
        	case 2:
        		canvas.drawText(label.label,bitmapWidth-label.x+label.x_offs,label.y+label.y_offs,dimPaint);
        		break;
            }
        }
    }

    /**
     * Both are set to 0 by setViewSize.
     */
    public int	padLeft;
    public int	padTop;
    /**
     * Built on every updateEphemeris call; inverse is the transpose of forward and is used only by
     * updateTime.
     */
    public CoordMath.Matrix3 forward;
    public CoordMath.Matrix3 inverse;
    public CoordMath.Matrix3 sunVector;
    /**
     * Set by updateFrame, which runs only when the ephemeris reports a new frame; drawSky reads it
     * for every body.
     */
    public CoordMath.Matrix3 viewMatrix;
    /**
     * Rotation into the tilted screen frame, applied after viewMatrix and before toScreen.
     */
    public CoordMath.Rotation projection;
    public CoordMath.Rotation eclipticMatrix;
    public int innerWidth;

    public int innerHeight;
    /**
     * Default bitmap size, replaced by setup; drawSky resizes the view from these values on every
     * call.
     */
    public int bitmapWidth=480;
    public int bitmapHeight=320;

    public boolean landscape=false;
	/**
	 * Zeroes the on-screen rotation for Jupiter, Saturn and Mars, stops Jupiter's moons being
	 * placed, hides Saturn's label and turns on the painter's highResolution for Saturn.
	 */
	public boolean fixedRotation=false;
    public float fallbackScale;
    public float zoomLimit;
	public float clampedScale;
	/**
	 * Passed inverted to drawPlanet as its shading flag.
	 */
	public	boolean suppressShading=false;
    public	boolean onlyMars=false;
	/**
	 * When positive, drawSky derives pixelScale from it and skips the grid; only renderFlipped
	 * sets it, so renderBitmap uses whatever value it last left.
	 */
	public  float   fieldOfView;

    public Bitmap renderBitmap(double hours, double declination,double latitude,double longitude,double offset,int viewMode,float zoomScale)
    {
    	// Renders at the current clock time with an explicit hour angle and declination as the
    	// centre, with no rotation, and draws labels without mirroring.
    	this.latitudeDeg=latitude;
    	this.viewLongitude=longitude;
    	this.timeOffset=offset;
    	Bitmap bitmap=Bitmap.createBitmap(bitmapWidth,bitmapHeight,Bitmap.Config.ARGB_8888);
        Canvas canvas=new Canvas(bitmap);
        // Fills the bitmap with the opaque background colour before drawing.
        bitmap.eraseColor(Color.argb(0xff, 0x0a, 0x14, 0x28));
    	Calendar date=Calendar.getInstance();
        setHourAngle(hours,declination,0,latitudeDeg,viewLongitude,timeOffset,date);
        // labels is cleared after setHourAngle and before drawSky, so only this frame's text is
        // drawn.
        labels.clear();

        drawSky(canvas, viewMode, date);

        int labelType=(viewMode==5) ? ((zoomScale!=1.0f) ? -1 : 1) : 0;
        drawLabels(canvas,0,labelType);

    	return(bitmap);
    }

    public Bitmap renderFlipped(Calendar date,double longitude,double zoom,int viewMode,float zoomScale,int flip,float fov)
    {
    	// Stores fov for drawSky, picks a dark red background in night mode, then sets time with
    	// rotation 0 and the stored location.
    	fieldOfView=fov;
    	Bitmap displayBitmap=Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
    	Canvas canvas=new Canvas(displayBitmap);
    	if (nightMode)
    		displayBitmap.eraseColor(Color.argb(0xff,0x0a,0x00,0x00));
    	else
    		displayBitmap.eraseColor(Color.argb(0xff, 0x0a, 0x33, 0x66));
    	labels.clear();
        updateTime(date, longitude, zoom, 0.0, latitudeDeg, viewLongitude, timeOffset);
        drawSky(canvas,viewMode,date);

        if (flip>0)
        {
        	Matrix m=new Matrix();
	        if (flip==1)
	        	m.preScale(-1, -1);
	        else
	        	m.preScale(-1, 1);
        	// createBitmap with a matrix returns a new bitmap: flip 1 turns the image 180 degrees,
        	// and any other positive value mirrors it horizontally.
        	displayBitmap=Bitmap.createBitmap(displayBitmap,0,0,bitmapWidth,bitmapHeight,m,false);
        }

        // A new canvas is needed because the earlier one still draws into the unflipped bitmap;
        // labels are drawn after the flip so the text itself is not mirrored.
        canvas=new Canvas(displayBitmap);
        int labelType=(viewMode==5) ? ((zoomScale!=1.0f) ? -1 : 1) : 0;
        drawLabels(canvas,flip,labelType);

        return(displayBitmap);
    }

    public Bitmap createMask(int width, int height, float pixelScale,boolean bold)
    {
        // Builds a translucent black overlay (alpha 220 of 255) with a transparent circular
        // window.
        Bitmap maskBitmap=Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
    	Canvas maskCanvas=new Canvas(maskBitmap);
    	Paint maskPaint=new Paint();
    	maskPaint.setColor(Color.argb(0xdc,0,0,0));

    	Path p=new Path();

    	// The rectangle is clockwise and the circle counter-clockwise, so under the default
    	// nonzero fill rule the circle becomes a hole. bold insets the rectangle by 2 px, leaving
    	// a clear border.
    	p.addRect(bold ? 2 : 0,bold ? 2 : 0,width-(bold ? 2 : 0),height-(bold ? 2 : 0),Path.Direction.CW);
    	int vreso=(width>height) ? height : width;
    	// Here pixelScale is a fraction of the shorter side; for example, 320 px and 0.8 give a
    	// hole of radius 128 px.
    	p.addCircle(width/2,height/2,(int)(vreso*pixelScale/2.0f),Path.Direction.CCW);
    	maskCanvas.drawPath(p,maskPaint);

    	return(maskBitmap);
   }

}
