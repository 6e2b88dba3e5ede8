/*
 * Builds point markers for the entries of a MarkerTable and the textures they show. The
 * constructor makes a Marker for each entry index that maps to a table row, placing it by rotating
 * the row's vector with the supplied matrix. loadTextures, called afterwards with a GL context
 * current, uploads one texture per drawable and paints a numbered texture for each marker.
 * drawMarkers then draws each marker twice at one vertex, first its numbered texture and then the
 * shared image for its category.
 */
package jp.co.norvirel.MarsBook;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import unnamed.MarkerTable;

public class LabelSet {
	public ArrayList<Marker> markers = new ArrayList<Marker>();

	public Bitmap[] images;
	
	public CoordMath model = new CoordMath();
	
	public class Marker {
		/**
		 * Position in entryIndex; this, not the table row, is the number drawn on the marker.
		 */
		public int index;
		public int category;
		public CoordMath.Spherical position;
		public int orbit;
		public CoordMath.Vector3 v;
		public int texture;
		public int labelTexture;
		public FloatBuffer vertices;
		public final float markerSize = 200f;
		/**
		 * The first point uses the marker's numbered texture at scale * 80 pixels; the second
		 * reuses the same vertex with the category image at markerSize / 2.5, which is 80 pixels.
		 */
		public void draw(ShaderProgram.ShaderHandles shaderHandles, float scale) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.texture);
			GLES20.glUniform1i(shaderHandles.textureHandle, 0);
			GLES20.glUniform1f(shaderHandles.pointSizeHandle, scale * 80.0f);
			// Vertex position
			GLES20.glVertexAttribPointer(shaderHandles.positionHandle, 3, GLES20.GL_FLOAT, false, 0, this.vertices);

			GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
			
	
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.labelTexture);
			GLES20.glUniform1i(shaderHandles.textureHandle, 0);
			GLES20.glUniform1f(shaderHandles.pointSizeHandle, this.markerSize / 2.5f);
	
			GLES20.glVertexAttribPointer(shaderHandles.positionHandle, 3, GLES20.GL_FLOAT, false, 0, this.vertices);
			GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
			
			
		}
		
		/**
		 * category is type minus 1, with any value above 4 folded to 1, so type 6 gives 5 and is
		 * stored as 1. It later indexes images and textures, so types must be at least 1 and
		 * drawables must cover every category used.
		 */
		public Marker(MarkerTable markerTable, int index, CoordMath.Matrix3 g) {
			this.index = index;
			int m = markerTable.entryIndex[index];
			MarkerTable.Entry e = markerTable.entries[m];

			this.category = e.type - 1;
			if (this.category > 4) {
				this.category = 1;
			}
			this.orbit = e.orbit;
			this.v = model.vector(e.coordinates[0], e.coordinates[1], e.coordinates[2]);
			
			updatePosition(g);
		}
		
		public void updatePosition(CoordMath.Matrix3 g) {
			// Rotates the stored vector by g, keeps its spherical form, and writes one vertex (-x,
			// z, y) times markerSize; w = (0, 0, 1) gives (0, 200, 0).
			CoordMath.Vector3 w = model.rotate(g, v);
			this.position = model.toSpherical(w);
			ByteBuffer bb = ByteBuffer.allocateDirect(
					3 * 4); // 4bytes per float

			bb.order(ByteOrder.nativeOrder());
			this.vertices = bb.asFloatBuffer();

			this.vertices.put((float)-w.x * markerSize);
			this.vertices.put((float)w.z * markerSize);
			this.vertices.put((float)w.y * markerSize);
			this.vertices.position(0);
			
		}
	}

	public void drawMarkers(ShaderProgram.ShaderHandles shaderHandles, int size, float scale) {
		for(Marker marker : this.markers) {
			marker.draw(shaderHandles, scale);
        }
		
	}

	
	public LabelSet(CoordMath.Matrix3 g) {
		MarkerTable markerTable = new MarkerTable();
        // Negative entryIndex values are skipped, so there can be fewer markers than
        // entryIndex.length, and marker.index keeps the gaps.
        for (int i=0; i<markerTable.entryIndex.length; i++) {
	        if (markerTable.entryIndex[i]<0) continue;
	        this.markers.add(new Marker(markerTable, i, g));
        }
	}
	
	/**
	 * The decoded images stay in images because the second loop sizes each marker bitmap from the
	 * image of its category.
	 */
	public void loadTextures(Resources res, int[] drawables) {
		this.images = new Bitmap[drawables.length];
		for (int i=0; i<drawables.length; i++) {
			this.images[i] = BitmapFactory.decodeResource(res, drawables[i]);
		}
		
		int[] textures = new int[drawables.length];
		GLES20.glGenTextures(drawables.length, textures, 0);
		for (int i=0; i<drawables.length; i++) {
	        Bitmap bitmap = Bitmap.createBitmap(this.images[i].getWidth(), this.images[i].getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(bitmap);
	        Paint paint = new Paint();

			canvas.drawBitmap(this.images[i], 0, 0, paint);
	        
	        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
	        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
	        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
	        bitmap.recycle();
	    }
		// Each marker bitmap is blank except for "M" plus its index, drawn at (66, 51); index 31
		// in category 1 reads M31 in rgb(180, 0, 80). Categories 0 and 4 use blue, and the rest
		// use gray.
		int[] textures2 = new int[this.markers.size()];
		GLES20.glGenTextures(this.markers.size(), textures2, 0);
		int i=0;
		for(Marker marker : this.markers) {
			marker.texture = textures2[i];
			marker.labelTexture = textures[marker.category];
	        Bitmap bitmap = Bitmap.createBitmap(this.images[marker.category].getWidth(), this.images[marker.category].getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(bitmap);
	        Paint paint = new Paint();
	        paint.setTextSize(24.0f);
	        paint.setAntiAlias(true);
	        if (marker.category == 0 || marker.category == 4) {
	        	paint.setColor(Color.rgb(100, 100, 255));
			} else if (marker.category == 1) {
	        	paint.setColor(Color.rgb(180, 0, 80));
			} else {
				paint.setColor(Color.GRAY);
			}
	        canvas.drawText("M" + Integer.toString(marker.index), 66, 51, paint);
	        
	        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
	        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, marker.texture);
	        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
	        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
	        bitmap.recycle();
	        i++;
	    }

	}

}
