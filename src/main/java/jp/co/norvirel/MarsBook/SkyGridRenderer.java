/*
 * Builds the celestial coordinate grid as vertex buffers on a sphere of radius 10, with y toward
 * the pole, and draws it with OpenGL ES 2.0. The constructor creates 24 hour lines followed by 17
 * declination circles, and draw walks them in that order. Each line only sets the position
 * attribute pointer and issues its draw call, leaving program selection and attribute enabling to
 * the caller.
 */
package jp.co.norvirel.MarsBook;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import jp.co.norvirel.MarsBook.ShaderProgram.ShaderHandles;

public class SkyGridRenderer {
	public ArrayList<GridLine> segments = new ArrayList<>();

	/**
	 * One grid line: vertexCount 33 marks an hour line drawn as an open strip, and 48 a closed
	 * circle drawn as a loop.
	 */
	public class GridLine {
		public final float radius = 10.0f;
		public final int vertexCount;
		public FloatBuffer vertices;

		public GridLine(boolean timeGrid, int index) {
			vertexCount = timeGrid ? 33 : 48;
			if (timeGrid) {
				float[] coords = new float[vertexCount * 3];
				int offset = 0;
				// Hour lines run from +80 to −80 degrees in 5-degree steps and stop short of the
				// poles. Each is 15 degrees of right ascension from the last.
				for (int decIndex = 80; decIndex >= -80; decIndex -= 5) {
					float r = radius * (float)Math.cos(Math.toRadians(decIndex));
					coords[offset + 0] = r * (float)Math.cos(Math.toRadians(15 * index));
					coords[offset + 1] = radius * (float)Math.sin(Math.toRadians(decIndex));
					coords[offset + 2] = r * (float)Math.sin(Math.toRadians(15 * index));
					offset += 3;
				}
				// A direct, native-order buffer lets GLES read the floats; position is reset to 0
				// so drawing starts at the first vertex.
				ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * vertexCount * 3);
				byteBuffer.order(ByteOrder.nativeOrder());
				vertices = byteBuffer.asFloatBuffer();
				vertices.put(coords);				
				((Buffer) vertices).position(0);
			} else {
				float[] coords = new float[vertexCount * 3];
				int offset = 0;
				// Circle at declination index degrees, with one vertex every 7.5 degrees, so 48
				// vertices cover the full 360.
				for (int i = 0; i < vertexCount; ++i) {
					float r = radius * (float)Math.cos(Math.toRadians(index));
					coords[offset + 0] = r * (float)Math.cos(Math.toRadians(i / 2f * 15));
					coords[offset + 1] = radius * (float)Math.sin(Math.toRadians(index)); 
					coords[offset + 2] = r * (float)Math.sin(Math.toRadians(i / 2f * 15));
					offset += 3;
				}
				ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * vertexCount * 3);
				byteBuffer.order(ByteOrder.nativeOrder());
				vertices = byteBuffer.asFloatBuffer();
				vertices.put(coords);				
				((Buffer) vertices).position(0);
			}
		}

		public void draw(ShaderHandles shaderHandles) {
			GLES20.glVertexAttribPointer(shaderHandles.positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertices);
			GLES20.glLineWidth(1);
			if (vertexCount == 33) {
				GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, vertexCount);
			} else 
			GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, vertexCount);
            
		}
	}

	public SkyGridRenderer() {
		for (int raIndex = 0; raIndex < 24; ++raIndex) {
			segments.add(new GridLine(true, raIndex));
		}
		// Declination circles from +80 to −80 in 10-degree steps, 17 circles.
		for (int decIndex = 80; decIndex >= -80; decIndex -= 10) {
			segments.add(new GridLine(false, decIndex));
		}
	}

	public void draw(ShaderHandles shaderHandles) {
		Iterator<GridLine> it = segments.iterator();
		while (it.hasNext()) { it.next().draw(shaderHandles); }
	}
}
