/*
 * Draws Mars as seven textured quads, each showing a disc cut from a surface map at the rotation
 * computed for it. setState supplies the ephemeris and time values, and updatePatch(i, ...)
 * computes Mars's position and rotation for patch i. renderTextures then crops, masks, rotates and
 * uploads each patch image. draw shows the patches once any update has run, and patch 0 records
 * the reference distance that scales the quad size of the others.
 */
package jp.co.norvirel.MarsBook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MarsSystem {
	public double epochDays;
	public long epoch;
	public double phaseAngle;
	public float panX;
	public float panY;

	public float viewScale = 1.6f;
	public float marsDistance = 1.0f;
	public float zoom = 1.0f;
	
	public Ephemeris body;

	public boolean ready = false;
	public int counter = 0;

	public boolean rendered;

	public Bitmap sourceImage;


	public final int size = 64;

	public final int patchCount = 7;
	public CoordMath model = new CoordMath();
	public MarsPatch[] patches = new MarsPatch[patchCount];
	public float[] patchAngles = new float[patchCount];
	public final int marsId = Ephemeris.Body.MARS.index();
	
	public double tilt = 0.0;
	
	/**
	 * Same atan2 formula as JupiterSystem.angularRadius with a radius of 3397.2 and the distance
	 * multiplied by 149597870.0.
	 */
	public final float marsAngularRadius() {
		return (float) Math.atan2(3397.2, body.positions[marsId].distance * 149597870.0);
	}

	/**
	 * Generates one texture name per patch, so it needs a current GL context.
	 */
	public MarsSystem(Bitmap image) {
		sourceImage = image;
		int[] textures = new int[patchCount];
		GLES20.glGenTextures(patchCount, textures, 0);

		for (int i=0; i<patchCount; i++) {
			this.patches[i] = new MarsPatch(textures[i]);
		}
	}
	
	/**
	 * setState must have set body first. Only i 0 stores marsDistance, so patch 0 should be built
	 * before the others, which are sized relative to it.
	 */
	public void updatePatch(int i, float radialEdge, float verticalEdge) {
		rendered = true;
		this.panX = radialEdge;
		this.panY = verticalEdge;
		body.update(epoch, epochDays, phaseAngle);
		body.computeBody(marsId);
		if (i==0) {
			marsDistance = (float)body.positions[marsId].distance;
		}
		patches[i].buildPatch(body.positions[marsId], marsAngularRadius());
		body.computeMarsRotation();

		// Half the rotation in degrees becomes the pixel column where renderTextures starts its
		// crop; a rotation of π radians gives 180 degrees and column 90.
		patchAngles[i] = (float)Math.toDegrees(body.rotationAngle) / 2.0f;
		ready = true;
	}
	/**
	 * Each patch gets a 64-pixel square crop of sourceImage starting at column patchAngles[i], so
	 * the image must reach at least that column plus 64.
	 */
	public void renderTextures(int labelLanguage) {
		MoonRenderer moonRenderer = new MoonRenderer();
		for (int i=0; i<patchCount; i++) {
	        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(bitmap);

	        // Crop the surface map at the patch's rotation offset
	        Rect srcRect = new Rect((int)patchAngles[i], 0, (int)patchAngles[i]+size, size);
	        Rect destRect = new Rect(0,           0, size,        size);
			canvas.drawBitmap(sourceImage, srcRect, destRect, null);

		    Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		        Canvas circleCanvas = new Canvas(circle);
		        Paint paint = new Paint();
		        paint.setColor(Color.rgb(0, 0, 0));
		        paint.setStyle(Paint.Style.FILL);
		        // The disc radius is size/2 - 4, which is 28 pixels, leaving a 4-pixel clear
		        // border; SRC_IN then keeps map pixels only where the disc was drawn.
		        circleCanvas.drawCircle(size/2, size/2, size/2-4, paint);
		        // Mask the cropped map with the disc
		        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		        circleCanvas.drawBitmap(bitmap, 0, 0, paint);

	        Bitmap rotatedBitmap = moonRenderer.rotateBitmap(circle, (float)(Math.PI/2.0d), 1.0f);
	        
	        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, patches[i].texture);
	        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
	        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, rotatedBitmap, 0);
	        circle.recycle();
	    }
	}

	
	public void draw(ShaderProgram.ShaderHandles shaderHandles) {
		// Skips until updatePatch has run; patches never built are skipped by their own null
		// check.
		if (!ready) return;

		for (int i=0; i<patchCount; i++) {
			patches[i].draw(shaderHandles);
		}
	}
	
	public void setState(Ephemeris body, long epoch, double epochDays, double phaseAngle, float zoom) {
		this.body = body;
		this.epoch = epoch;
		this.epochDays = epochDays;
		this.phaseAngle = phaseAngle;
		this.zoom = zoom;
	}
	
	public class MarsPatch {
		public FloatBuffer vertices;
		public FloatBuffer texCoords;
		public int vertexCount;
		public int texture;
		
		public MarsPatch(int texture) {
			this.texture = texture;
		}
		
		// r : angular radius of Mars; returns true when it exceeds the minimum drawn size
		public boolean buildPatch(CoordMath.Spherical center, float r) {
			
			float[] vertexCoords = new float[12];
			float[] texCoords = new float[8];
			int vp = 0, tp = 0;
			boolean beyond = false;
			
			
			// h is panY * 0.8 / panX / zoom, and the disc counts as large when r exceeds viewScale
			// converted from degrees to radians times h; a panX of 0 divides by zero. The result
			// only sets the return value, and the quad size comes from dr below.
			float h = panY * 0.8f / panX / zoom;
			if (r > (float)(viewScale*2.0f*Math.PI / 360.0f * h)) {
				beyond = true;
			} else {
				beyond = false;
			}
			

			// Half a degree in radians, scaled by the distance ratio
			float dr = (float)(0.008726646f * (marsDistance / center.distance));
			
			float[][] offsets = {
				{-dr,  dr},
				{ dr,  dr},
				{-dr, -dr},
				{ dr, -dr},
			};
			
			// Same corner layout, azimuth correction and axis remap as JupiterSystem.ShadowArc, at
			// radius viewScale, giving a vertexCount of 4.
			for (int i=0; i<4; i++) {
				CoordMath.HorizonCoord origin = model.toHorizon(center);
				origin.altitude += offsets[i][0];
				origin.azimuth = (float)(origin.azimuth + offsets[i][1] / Math.abs(Math.cos(origin.altitude)));
				CoordMath.Point2D factor = model.toPoint(origin);
				vertexCoords[vp++] = -viewScale * factor.x;
				vertexCoords[vp++] =  viewScale * factor.z;
				vertexCoords[vp++] =  viewScale * factor.y;
				
				texCoords[tp++] = ((offsets[i][0] < 0f) ? 1f : 0f);
				texCoords[tp++] = ((offsets[i][1] > 0f) ? 1f : 0f);
			}
			
			ByteBuffer bb = ByteBuffer.allocateDirect(vertexCoords.length * 4);
			bb.order(ByteOrder.nativeOrder());
			this.vertices = bb.asFloatBuffer();
			this.vertices.put(vertexCoords);
			this.vertices.position(0);
			this.vertexCount = vp/3;

			ByteBuffer bb2 = ByteBuffer.allocateDirect(texCoords.length * 4);
			bb2.order(ByteOrder.nativeOrder());
			this.texCoords = bb2.asFloatBuffer();
			this.texCoords.put(texCoords);
			this.texCoords.position(0);
			
			return beyond;
		}
		
		
		public void draw(ShaderProgram.ShaderHandles shaderHandles) {
			if (this.vertices == null) return;
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.texture);
			GLES20.glUniform1i(shaderHandles.textureHandle, 0);
	
			// Texture coordinates
			GLES20.glVertexAttribPointer(shaderHandles.texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, this.texCoords);
			// Vertex positions
			GLES20.glVertexAttribPointer(shaderHandles.positionHandle, 3, GLES20.GL_FLOAT, false, 0, this.vertices);
			
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, this.vertexCount);
	
		}
	}

}
