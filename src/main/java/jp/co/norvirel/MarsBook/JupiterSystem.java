/*
 * Places Jupiter and its four large moons in the GL scene and builds the textures they are drawn
 * with. The constructor makes one MoonSprite per moon and renders two label textures for each.
 * setView and update are then called with the current view: update rebuilds the planet's textured
 * quad in ringArc and each moon's point vertex, then sorts all five bodies by distance into
 * drawOrder. renderTexture paints the planet disc into a texture that draw hands to the quad, and
 * drawMoons walks drawOrder to draw moons on one side of the planet. Sprite positions, quad size
 * and label choice all read the shared scale, zoom, visible and view fields.
 */
package jp.co.norvirel.MarsBook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Calendar;

public class JupiterSystem {
	public Ephemeris sky;
	
	public CoordMath model = new CoordMath();

	/**
	 * Numerals are indexed by moon 0 to 3, and a moonNames row is chosen by labelLanguage, so that
	 * argument must be 0, 1 or 2.
	 */
	public final String[] romanNumerals = { "Ⅰ", "Ⅱ", "Ⅲ", "Ⅳ" };
	public final String[][] moonNames = {
		{ "イオ", "エウロパ", "ガニメデ", "カリスト" },
		{ "Io", "Europa", "Ganymede", "Callisto" },
		{ "Io", "Europa", "Ganymede", "Callisto" },
	};

	public float viewDistance, viewAngle;

	public MoonSprite[] moonSprites = new MoonSprite[4];
	public ShadowArc ringArc = new ShadowArc();
	/**
	 * Indices 0 to 3 are moons and 4 is the planet; update fills it farthest first and drawMoons
	 * reads it in that order.
	 */
	public int[] drawOrder = new int[5];
	/**
	 * focusIndex is passed to angularRadius, whose table has seven entries, so it must stay below
	 * 7.
	 */
	public int focusIndex = Ephemeris.Body.JUPITER.index();
	
	public boolean visible;

	public int discTexture = 0;
	public final int textureSize = 32;
	
	public final float initialScale = 1.5f;
	
	public float scale = initialScale;
	public float zoom = 1.0f;
	
	/**
	 * Keeps scale at initialScale times zoom, so zoom 2 gives 3.0; sprites and the quad are placed
	 * at this radius.
	 */
	public void setView(Ephemeris sky, float zoom) {
		this.sky = sky;
		this.zoom = zoom;
		this.scale = initialScale * zoom;
	}

	/**
	 * Builds GL textures through createLabels, so it must run on a thread with a current GL
	 * context.
	 */
	public JupiterSystem(Ephemeris sky, int labelLanguage) {
		this.sky = sky;
		
		for (int i=0; i<4; i++) {
			this.moonSprites[i] = new MoonSprite();
		}
		
		createLabels(labelLanguage);

	}

	/**
	 * The three fields are stored before buildShadow because it reads visible, viewAngle and
	 * viewDistance to size the quad. Each moon sprite sits at scale plus 1.0, so at zoom 1 its
	 * vertex lies 2.5 units out along its direction.
	 */
	public void update(boolean visible, float viewAngle, float viewDistance) {
		this.visible = visible;
		this.viewAngle = viewAngle;
		this.viewDistance = viewDistance;
		
		float jupiterRadius = angularRadius(focusIndex);
		this.ringArc.buildShadow(this.sky.positions[focusIndex], jupiterRadius, 1.0f);
		
		// Refreshes sky.jupiterMoons before the sprites and the sort read them.
		this.sky.computeJupiterSystem();
		for (int i=0; i<4; i++) {
			this.moonSprites[i].updatePosition(this.sky.jupiterMoons[i], 1.0f);
		}
		// Sort the four moons and the planet (index 4) by distance, farthest first
		double[] d = new double[5];
		for (int i=0; i<5; i++) {
			this.drawOrder[i] = i;
			if (i<4)
				d[i] = this.sky.jupiterMoons[i].distance;
			else
				d[i] = this.sky.positions[focusIndex].distance;
		}
		// Exchange sort into descending distance: distances {5.0, 4.2, 6.1, 4.0, 4.5} for ids 0 to
		// 4 end as drawOrder {2, 0, 4, 1, 3}.
		for (int i=0;i<5;i++) {
			for (int j=i+1; j<5; j++) {
				if (d[i] < d[j]) {
					int temp = this.drawOrder[i];
					this.drawOrder[i] = this.drawOrder[j];
					this.drawOrder[j] = temp;
					double temp2 = d[i];
					d[i] = d[j];
					d[j] = temp2;
				}
			}
		}
	}
	
	/**
	 * Angle subtended by a body's equatorial radius: atan2 of the table radius over the distance
	 * multiplied by 149597870.0. The index must be 0 to 6.
	 */
	public final float angularRadius(int index) {
		double[] rEquatorial = {
				696000,
				1737.4,
				2439.7,
				6051.8,
				3397.2,
				71492,
				60268
		};
		
		return (float) Math.atan2(rEquatorial[index], sky.positions[index].distance * 149597870.0);
	}
	
	/**
	 * Generates eight texture names, two per moon: t 0 holds the numeral alone and t 1 the numeral
	 * plus the name, stored in that order in moonSprites[id].textures.
	 */
	public final void createLabels(int labelLanguage) {
		int[] textures = new int[8];
		GLES20.glGenTextures(8, textures, 0);
		for (int id=0; id<4; id++) {
			for (int t=0; t<2; t++) {
				this.moonSprites[id].textures[t] = textures[2*id + t];
		        Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		        Canvas canvas = new Canvas(bitmap);
		        Paint paint = new Paint();
		        paint.setColor(Color.argb(0xff, 0xa0, 0xa0, 0xff));
		        paint.setStyle(Paint.Style.FILL);
		        // A dot at the bitmap centre marks the moon, and the text starts just right of and
		        // above it at (130, 123).
		        canvas.drawCircle(128, 128, 5f, paint);
 
		        String label;
        		paint.setTextSize(20.0f);
		        label = romanNumerals[id];
		        if (t==1) {
		        	label += " " + this.moonNames[labelLanguage][id];
		        }
		        canvas.drawText(label, 130, 123, paint);

		        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.moonSprites[id].textures[t]);
		        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		        bitmap.recycle();
			}
	    } 
	}

	/**
	 * Any earlier disc texture is deleted before a new name is made, so repeated calls hold one
	 * texture; Jupiter is then painted into a 32 by 32 bitmap and uploaded.
	 */
	public void renderTexture(Calendar datetime) {
		
  		if (this.discTexture > 0) {
			GLES20.glDeleteTextures(1, new int[] {this.discTexture}, 0);
		}
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		this.discTexture = textures[0];

        Bitmap bitmap = Bitmap.createBitmap(textureSize, textureSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        PlanetRenderer planetRenderer = new PlanetRenderer();

        // Called before drawPlanet, which reads sky.rotationAngle.
        this.sky.computeJupiterSystem();

        planetRenderer.drawPlanet(canvas, paint,
                 Ephemeris.Body.JUPITER,
                 textureSize/2, textureSize/2, 16,
                 0.0f, 1.9792033f,
                 this.sky.rotationAngle,
                 1.0f,
                 datetime,
                 false, false);

        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.discTexture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
	}

	public void draw(ShaderProgram.ShaderHandles shaderHandles) {
		// Uses the disc texture from renderTexture(). Until that runs, discTexture is 0.
		this.ringArc.draw(shaderHandles, this.discTexture);
	}
	
	// drawFront: draw only the moons in front of the planet; otherwise only those behind it
	public void drawMoons(ShaderProgram.ShaderHandles shaderHandles, boolean drawFront, float viewAngle) {
		
		// Moons are hidden at a view angle of 40 or less; above 80 each sprite uses texture 1
		// (numeral and name), otherwise texture 0 (numeral only). This parameter decides, not the
		// viewAngle field.
		if (viewAngle > 40.0f) {
			int textureNum = 0;
			if (viewAngle > 80.0f) textureNum = 1;

			// Trace with drawOrder {2, 0, 4, 1, 3}: drawFront true draws moons 2 and 0 and returns
			// at the planet; false skips 2 and 0, sets planetMet at 4, then draws 1 and 3.
			boolean planetMet = false;
			for (int i=0; i<5; i++) {
				int id = this.drawOrder[i];
				if (id == 4) {
					if (drawFront) {
						return;
					} else {
						planetMet = true;
						continue;
					}
				}
				if (drawFront || planetMet) {
					this.moonSprites[id].draw(shaderHandles, textureNum);
				}
			}
		}
	}
	
	
	/**
	 * Four-vertex textured quad for the planet disc, rebuilt by buildShadow on each update and
	 * drawn as a triangle strip.
	 */
	public class ShadowArc {
		public FloatBuffer vertices;
		public FloatBuffer texCoords;
		public int vertexCount;
		
		ShadowArc() {
		}
		
		// r : angular radius of the planet; returns true when it exceeds the minimum drawn size
		public boolean buildShadow(CoordMath.Spherical center, float r, float d) {
			float[] vertexCoords = new float[12];
			float[] texCoords = new float[8];
			int tp = 0, cp = 0;
			boolean beyond = false;

			// planetRadius is viewDistance / viewAngle * d / zoom, and the threshold is planetSize
			// converted from degrees to radians times it; scale 1.5 and distance 4.2 give
			// planetSize 1.64. A viewAngle of 0 divides by zero.
			float planetRadius = viewDistance * 1.0f / viewAngle * d / zoom;
			float planetSize = scale + (float)center.distance/30f;
			float rAdj;
			// When the true angular radius is larger it is used and true is returned; otherwise
			// the quad is widened to the threshold, unless visible is false, in which case the
			// true radius is kept.
			if (r > (float)(planetSize*2.0d*Math.PI / 360.0d * planetRadius)) {
				rAdj = r;
				beyond = true;
			} else {
				rAdj = (float)(planetSize*2.0d*Math.PI / 360.0d * planetRadius);
				if (! visible) {
					rAdj = r;
				}
				beyond = false;
			}

			// First value offsets altitude, second azimuth; the order (-,+), (+,+), (-,-), (+,-)
			// lets the four vertices form two triangles in a strip.
			float[][] offsets = {
				{-rAdj,  rAdj},
				{ rAdj,  rAdj},
				{-rAdj, -rAdj},
				{ rAdj, -rAdj},
			};
			
			for (int i=0; i<4; i++) {
				CoordMath.HorizonCoord origin = model.toHorizon(center);
				origin.altitude += offsets[i][0];
				// Dividing the azimuth offset by |cos(altitude)| keeps the quad's angular width
				// the same away from the horizon.
				origin.azimuth = (float)(origin.azimuth + offsets[i][1] / Math.abs(Math.cos(origin.altitude)));
				CoordMath.Point2D factor = model.toPoint(origin);
				// Axes are remapped as (-x, z, y), the same mapping the moon sprites use.
				vertexCoords[cp++] = -planetSize * factor.x;
				vertexCoords[cp++] =  planetSize * factor.z;
				vertexCoords[cp++] =  planetSize * factor.y;
				
				// u is 1 on the lower-altitude corners and v is 1 on the larger-azimuth corners.
				texCoords[tp++] = ((offsets[i][0] < 0f) ? 1f : 0f);
				texCoords[tp++] = ((offsets[i][1] > 0f) ? 1f : 0f);
			}
			
			// glVertexAttribPointer needs direct native-order buffers; position is reset to 0 so
			// GL reads from the start. vertexCount comes out as 4.
			ByteBuffer bb = ByteBuffer.allocateDirect(vertexCoords.length * 4);
			bb.order(ByteOrder.nativeOrder());
			this.vertices = bb.asFloatBuffer();
			this.vertices.put(vertexCoords);
			this.vertices.position(0);
			this.vertexCount = cp/3;

			ByteBuffer bb2 = ByteBuffer.allocateDirect(texCoords.length * 4);
			bb2.order(ByteOrder.nativeOrder());
			this.texCoords = bb2.asFloatBuffer();
			this.texCoords.put(texCoords);
			this.texCoords.position(0);
			
			return beyond;
		}
		
		
		public void draw(ShaderProgram.ShaderHandles shaderHandles, int texture) {
			if (this.vertices == null) return;
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
			GLES20.glUniform1i(shaderHandles.textureHandle, 0);
	
			// Texture coordinates
			GLES20.glVertexAttribPointer(shaderHandles.texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, this.texCoords);
			// Vertex positions
			GLES20.glVertexAttribPointer(shaderHandles.positionHandle, 3, GLES20.GL_FLOAT, false, 0, this.vertices);
			
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, this.vertexCount);
	
		}
	}
	
	/**
	 * One moon drawn as a single GL point carrying its label texture.
	 */
	public class MoonSprite {
		public FloatBuffer vertices;
		public int[] textures = new int[2];
		
		/**
		 * Places the point at scale plus radiusAU along the moon's direction with the same axis
		 * remap, replacing the buffer on each call.
		 */
		public void updatePosition(CoordMath.Spherical position, float radiusAU) {
			CoordMath.Point2D factor = model.toPoint(model.toHorizon(position));
			float markerRC = scale + radiusAU;
			float[] vc = new float[3];
			vc[0] = -markerRC * factor.x;
			vc[1] = markerRC * factor.z;
			vc[2] = markerRC * factor.y;
			
			ByteBuffer bb = ByteBuffer.allocateDirect(
					vc.length * 4); // 4bytes per float

			bb.order(ByteOrder.nativeOrder());
			this.vertices = bb.asFloatBuffer();

			this.vertices.put(vc[0]);
			this.vertices.put(vc[1]);
			this.vertices.put(vc[2]);
			this.vertices.position(0);
			
		}
		public void draw(ShaderProgram.ShaderHandles shaderHandles, int textureNum) {
			if (this.vertices == null) return;
			
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textures[textureNum]);
			GLES20.glUniform1i(shaderHandles.textureHandle, 0);
			GLES20.glUniform1f(shaderHandles.pointSizeHandle, 300.0f);
			// Vertex position
			GLES20.glVertexAttribPointer(shaderHandles.positionHandle, 3, GLES20.GL_FLOAT, false, 0, this.vertices);
	
			GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
		}
	

				
	}

}
