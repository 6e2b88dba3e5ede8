/*
 * Holds a two-vertex line joining the sun's and Mars's sky positions and draws it with OpenGL ES
 * 2.0. updateLines turns both ephemeris positions into horizon coordinates and rebuilds the vertex
 * buffer. draw does nothing until that has happened once.
 */
package jp.co.norvirel.MarsBook;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.norvirel.MarsBook.ShaderProgram.ShaderHandles;

public class DirectionLineRenderer {
	public LineBuffer lines;
	
	public DirectionLineRenderer() {
		lines = new LineBuffer();
	}
	
	public void draw(ShaderHandles shader,boolean nightMode) {	
		if (lines.vertexCount > 0){
		    lines.draw(shader,nightMode);
        }
	}
	
	public void updateLines(Ephemeris eph) {
		CoordMath coordMath = new CoordMath();
		        
        CoordMath.HorizonCoord sun =  coordMath.toHorizon(eph.positions[Ephemeris.Body.SUN.index()]);
        CoordMath.HorizonCoord mars =  coordMath.toHorizon(eph.positions[Ephemeris.Body.MARS.index()]);
        lines.setVertices(sun,mars);
	}
	
	//太陽と火星を結ぶ線分の頂点バッファ
	public class LineBuffer {
		public FloatBuffer vertices;
		public int vertexCount;
		
		public LineBuffer() {
			
	    } 
	 
	    public void setVertices(CoordMath.HorizonCoord a,  CoordMath.HorizonCoord b) {
			vertexCount = 2;
			float [] retVertex= new float[3*vertexCount]; 
			{
				CoordMath coordMath = new CoordMath();
		    	CoordMath.Point2D xy = coordMath.toPoint(a);
		    	float q=a.radius;
		    	// Each point is the direction from toPoint scaled by its radius, with the axes
		    	// reordered to (-x, z, y).
		    	retVertex[0] =      q*(-xy.x);
		    	retVertex[1] =      q*( xy.z);
		    	retVertex[2] =      q*( xy.y);
		    	
		    	xy = coordMath.toPoint(b);
		    	q=b.radius;
		    	retVertex[3] =      q*(-xy.x);
		    	retVertex[4] =      q*( xy.z);
		    	retVertex[5] =      q*( xy.y);
		    }
			// glVertexAttribPointer reads this client-side, so the buffer is direct and uses
			// native byte order at 4 bytes per float. Setting the position back to 0 makes reading
			// start at the first vertex.
			ByteBuffer bb = ByteBuffer.allocateDirect(retVertex.length * 4);
	        bb.order(ByteOrder.nativeOrder());
	        vertices = bb.asFloatBuffer();
	        vertices.put(retVertex);
	        vertices.position(0);
		}
		
		public void draw(ShaderHandles shader,boolean nightMode) {
			GLES20.glVertexAttribPointer(shader.positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertices);
			GLES20.glLineWidth(nightMode ? 4 : 2);
			
			// A strip of two vertices draws one segment, and night mode doubles its width.
			GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, vertexCount);
		}
	}	
}
