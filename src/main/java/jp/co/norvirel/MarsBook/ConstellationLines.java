/*
 * Turns a flat list of star-index pairs into polylines: each pair whose end equals the next pair's
 * start is chained into one strip, and each strip becomes an ArcMesh. Every ArcMesh holds two
 * vertex buffers built once from catalog coordinates, one transformed by eq_to_local and one
 * rotated 23.439291° about X, both on a sphere of radius 900. draw renders every strip as a line
 * strip from the buffer chosen by useAlt.
 */
package jp.co.norvirel.MarsBook;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import unnamed.BodyCatalog;
import unnamed.ConstellationData;

/**
 * 星座線の配置座標等。
 */
public class ConstellationLines {
	public CoordMath transform = new CoordMath();
	public ArrayList<ArcMesh> arcs = new ArrayList<>();

	/**
	 * コンストラクタ
	 * @param eq_to_local 頂点に掛ける変換行列
	 * @param catalog 星の座標データ
	 */
	public ConstellationLines(CoordMath.Matrix3 eq_to_local, BodyCatalog catalog) {
		ConstellationData constellationData = new ConstellationData();
		// Holds the star indices of the strip being built; bIndex counts them and resets after
		// each strip, so one strip has at most 50 points.
		int[] indices = new int[50];
		int bIndex = 0;
		int line_start   = 0;
		int line_end     = 0;
		for(int i = 0; i < constellationData.lines.length; i += 2) {
			line_start = constellationData.lines[i];
			line_end   = constellationData.lines[i + 1];
			
			// Index 0 can therefore never be a line endpoint.
			if(line_start == 0 || line_end == 0){//番兵に達したら終了
				break;
			}

			indices[bIndex++] = line_start;
			// 次の線が続かなければ一本の折れ線として登録
			if (constellationData.lines[i + 2] != line_end) {
				indices[bIndex++] = line_end;
				// ArcMesh reads indices only in its constructor, so the array can be reused for
				// the next strip.
				arcs.add(new ArcMesh(indices, bIndex, catalog, eq_to_local));
				bIndex = 0;
			}
		}

	}
	
	/**
	 * 描画
	 * @param useAlt trueなら23.439291°回転した座標で描画
	 */
	public void draw(ShaderProgram.ShaderHandles handles, boolean useAlt) {
		Iterator<ArcMesh> it = arcs.iterator();
		ArcMesh arcMesh;
		while (it.hasNext()) {
			arcMesh = it.next();
			// Buffer 1 holds the rotated coordinates, buffer 0 the eq_to_local ones.
			arcMesh.drawArc(handles, useAlt ? 1 : 0);
		}
	}
	
	/**
	 * 星座線のメッシュ
	 */
	public class ArcMesh {
		public FloatBuffer[] buffers = new FloatBuffer[2];
		public CoordMath.Vector3[] points;
		public final float radius = 900.f;
		public final int vertexCount;

		public ArcMesh(int[] indices, int bIndex, BodyCatalog catalog, CoordMath.Matrix3 eq_to_local) {
			float[] points_values;
			float[] points_valuesAlt;
			
			int vertexStride  = 3;
			int coordinateStride = 3;
			
			points_values = new float[vertexStride * bIndex];
			points_valuesAlt = new float[vertexStride * bIndex];
			points = new CoordMath.Vector3[bIndex];

			int offset    = 0;
			int offsetAlt = 0;
			for (int j = 0; j != bIndex; ++j) {
				// Coordinates are looked up by star index; points keeps the untransformed vectors.
				points[j] = transform.vector(catalog.data[indices[j]].coords[0],catalog.data[indices[j]].coords[1],catalog.data[indices[j]].coords[2]);
				CoordMath.Vector3 local = transform.rotate(eq_to_local, points[j]);

				int i0    = offset    + coordinateStride * 0;
				// The axes are remapped as (−x, z, y) so z becomes GL's up axis; local (1,0,0)
				// gives (−900, 0, 0).
				points_values[i0 + 0] = (float)-local.x * radius;//x
				points_values[i0 + 1] = (float)local.z * radius;//z
				points_values[i0 + 2] = (float)local.y * radius;//y

				offset += vertexStride;

				// The rotation is applied to the raw point, not to the eq_to_local result.
				CoordMath.Vector3 alt = transform.rotate(transform.rotationX(Math.toRadians(23.439291)), points[j]);

				int i0Alt = offsetAlt + coordinateStride * 0;
				points_valuesAlt[i0Alt + 0] = (float)-alt.x * radius;//x
				points_valuesAlt[i0Alt + 1] = (float)alt.z * radius;//z
				points_valuesAlt[i0Alt + 2] = (float)alt.y * radius;//y

				offsetAlt += vertexStride;
			}

			// Initialize the buffers.
			{// eq_to_local で変換した座標
				ByteBuffer vbb = ByteBuffer.allocateDirect(points_values.length * 4);
				vbb.order(ByteOrder.nativeOrder());
				buffers[0] = vbb.asFloatBuffer();
				buffers[0].put(points_values);
				buffers[0].position(0);
			}

			{// 23.439291°回転した座標
				ByteBuffer vbb = ByteBuffer.allocateDirect(points_valuesAlt.length * 4);
				vbb.order(ByteOrder.nativeOrder());
				buffers[1] = vbb.asFloatBuffer();
				buffers[1].put(points_valuesAlt);
				buffers[1].position(0);
			}

			// offset advanced by 3 per point, so this equals bIndex.
			vertexCount = offset / vertexStride;
		}

		public void drawArc(ShaderProgram.ShaderHandles handles, int which) {
			GLES20.glVertexAttribPointer(handles.positionHandle, 3, GLES20.GL_FLOAT, false, 0, buffers[which]);
			GLES20.glLineWidth(1);
			GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, vertexCount);
		}
	}


}
