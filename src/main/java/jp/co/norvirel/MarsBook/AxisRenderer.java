/*
 * Builds two small circles of set angular sizes around a longitude/latitude direction, a cross
 * marker for each and one label point per circle, then draws them with GLES20. setAngles stores
 * the two sizes in degrees, and the next build sizes the circles from them and the next
 * loadTextures prints them. setPosition sets the radius and rebuilds the mesh only when the
 * position differs from the last one, so new angles or a new scale show only after a position
 * change. draw and drawLabels then issue line and point-sprite draws with the caller's shader
 * handles. loadTextures needs a current GL context.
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
import java.text.DecimalFormat;

/**
 * 指定位置周りの円とマーカーのメッシュ生成とテクスチャロード
 */
public class AxisRenderer {
	/**
	 * Scaled by setPosition's scale into radius, which multiplies every vertex built in
	 * TickMesh.build.
	 */
	public final float baseRadius = 0.5f;
	public float radius = baseRadius;
	/**
	 * Indices 0-1 are the bright red labels for angles[0] and angles[1], and 2-3 are the dark red
	 * labels for the same two angles (i % 2 picks the angle).
	 */
	public int textureIds[] = new int[4];
	/**
	 * Degrees; build uses half of each value as the circle's angular radius, so each value is a
	 * circle's diameter.
	 */
	public float angles[] = new float[2]; //DecとAR表示角度
	public TickMesh mesh;
	
	/**
	 * Both start at 0, so a first setPosition at exactly (0, 0) skips build and leaves the buffers
	 * null, which drawLines and drawLabel check for.
	 */
	public float lastLon, lastLat;
	
	/**
	 * コンストラクタ
	 */
	public AxisRenderer() {
		mesh = new TickMesh();
	}
	
	/**
	 * ラベル用テクスチャ生成
	 */
	public void loadTextures() {
		// GL never returns texture name 0, so a nonzero first entry means textures were already
		// generated.
		if(textureIds[0] > 0) {
			//旧ロードデータは開放
			GLES20.glDeleteTextures(4, textureIds, 0);
		}
		
		// テクスチャを生成
    	int newIds[] = new int[4];
		GLES20.glGenTextures(4, newIds, 0);
		
		for(int i = 0; i < 4; i++){
	        textureIds[i] = newIds[i];
	        
			
			Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(bitmap);
	        Paint paint = new Paint();

			paint.setTextSize(36.f);
			// Textures 0-1 get bright red and 2-3 dark red.
			if(i < 2) {
				paint.setColor(Color.rgb(255, 0, 0));
			}else{
				paint.setColor(Color.rgb(128, 0, 0));
			}

			// One degree or more prints as degrees, less prints as arcminutes: 2.5 gives "2.5°"
			// and 0.25 gives 0.25 × 60 = "15.0’".
			if(angles[i % 2] >= 1.0f) {
				canvas.drawText(new DecimalFormat("0.0").format(Math.abs(angles[i % 2])) + "°", 50, 59, paint);
			}else{
				canvas.drawText(new DecimalFormat("0.0").format(Math.abs(angles[i % 2]) * 60.0f) + "’", 30, 59, paint);
			}

			// Row alignment 1 makes the upload assume no row padding.
			GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);

			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			// The pixels are copied into the GL texture by texImage2D, so the bitmap can be freed
			// right away.
			bitmap.recycle();
		}
	}

	/**
	 * 座標位置設定
	 * 
	 * @param lon 経度（ラジアン）
	 * @param lat 緯度（ラジアン）
	 * @param scale 半径の倍率
	 */
	public void setPosition(float lon, float lat, float scale) {
		// radius is stored even when no rebuild follows, so a new scale alone shows only at the next
		// rebuild.
		radius = baseRadius * scale;

		// Exact float comparison; any change in either coordinate triggers a full rebuild of both
		// circles and markers.
		if(lastLon == lon && lastLat == lat){
			return;
		}

		mesh.build(lon, lat);
		lastLon = lon;lastLat = lat;
	}
	
	/**
	 * 描画
	 */
	public void draw(ShaderProgram.ShaderHandles handles) {
		mesh.drawLines(handles);
	}
	
	/**
	 * ラベル描画
	 */
	public void drawLabels(ShaderProgram.ShaderHandles handles, boolean useAlt, float position_scale) {
		// useAlt selects the dark textures 2-3. Label buffer i pairs with texture baseIndex+i.
		int baseIndex = useAlt ? 2 : 0;
		// Draws one label for each circle: buffer i with texture baseIndex + i.
		for(int i=0; i < 2; i++){
			mesh.drawLabel(handles, baseIndex+i, i, position_scale);
		}
	}
	
	/**
	 * ティックマークのメッシュ。
	 */
	public class TickMesh {
		/**
		 * Index i in each array belongs to the circle sized by angles[i].
		 */
		public FloatBuffer lineBuffers[] = new FloatBuffer[2];
		public FloatBuffer ringBuffers[] = new FloatBuffer[2];
		public FloatBuffer labelBuffers[] = new FloatBuffer[2];
		/**
		 * Vertex count per circle (36), used by drawLines; ringVertexCount is the 3 points of each
		 * marker.
		 */
		public int vertexCount;
		public int ringVertexCount;
		
		/**
		 * 構築。
		 * @param longitude 経度（ラジアン）
		 * @param latitude 緯度（ラジアン）
		 */
		public void build(float longitude, float latitude) {
			int   vertexStride    = 3;
			int coordinateStride  = 3;

			// For longitude 0 this is −π, so the centre vertex x = cos(−π) · radius = −radius.
			float phi_begin = (float)(longitude - Math.PI); // 経度から180°ずらした基準角

			//--------円--------
			{
				int    theta_slices = 36;
				double theta_step   = 360.0 / theta_slices; // 度単位

				vertexCount = theta_slices;
				// 36 / 4 = 9; at j = 9 theta is 90°, so the label sits at the top of the circle,
				// latitude + radiusScale.
				int label_vertex = vertexCount * 1 / 4;

				for (int i = 0; i != 2; ++i) {
					// Half the angle in radians: angles[i] = 2 gives 1°, about 0.01745.
					float radiusScale = (float)Math.toRadians(angles[i] / 2.0f);
					
					float vertexData[] = new float[vertexStride * vertexCount];

					int offset = 0;

					double theta = 0;
					for (int j = 0; j != vertexCount; ++j) {
						// Dividing by |cos latitude| widens the longitude offset off the equator;
						// at latitude 60° the offsets double, so the circle keeps its angular
						// width on the sky.
						double lon = Math.cos(theta) * radiusScale / Math.abs(Math.cos(latitude)) + phi_begin;
						double lat = Math.sin(theta) * radiusScale + latitude;

						// position
						int i0 = offset + coordinateStride * 0;
						vertexData[i0 + 0] = (float)Math.cos(lon) * radius;
						// x and z lie on a circle of radius radius and y = tan(lat) · radius, so
						// the point lies on the ray at elevation lat from the origin.
						vertexData[i0 + 1] = (float)Math.tan(lat) * radius;
						vertexData[i0 + 2] = (float)Math.sin(lon) * radius;

						offset += vertexStride;

						// 10° per step, so 36 steps close the circle.
						theta += Math.toRadians(theta_step);
	
						// label position
						if(j == label_vertex) {
							float label_data[] = new float[3];
							int lo = coordinateStride * 0;
							label_data[lo+0] = (float)Math.cos(lon) * radius;
							label_data[lo+1] = (float)Math.tan(lat) * radius;
							label_data[lo+2] = (float)Math.sin(lon) * radius;
													
							// A direct buffer in native order is what glVertexAttribPointer reads;
							// 12 bytes hold one xyz point.
							ByteBuffer bb = ByteBuffer.allocateDirect(3 * 4);
							bb.order(ByteOrder.nativeOrder());
						
							labelBuffers[i] = bb.asFloatBuffer();
							labelBuffers[i].put(label_data);
							labelBuffers[i].position(0);
						}						
					}

					// Initialize the buffers.
					ByteBuffer vbb = ByteBuffer.allocateDirect(vertexData.length * 4);
					vbb.order(ByteOrder.nativeOrder());
					lineBuffers[i] = vbb.asFloatBuffer();
					lineBuffers[i].put(vertexData);
					// Rewinds to 0 after put so GL reads from the first vertex.
					lineBuffers[i].position(0);
				}
			}
			
			//--------マーカー線----------------------
			{
				// Both markers use angles[0]: 2° gives a half-length of 2 / 2 / 8 = 0.125°, in
				// radians.
				float du = (float)Math.toRadians((angles[0] / 2.0f) / 8.0f);// マーカー線の半長
				// Marker 0 is a horizontal line and marker 1 a vertical one, each three points
				// through the centre as (longitude offset, latitude offset).
				float markerLines[][][] = { { { -du, 0 }, { 0, 0 }, { du, 0 } }, 
									{ {  0, -du }, { 0, 0 }, { 0, du } } };

				ringVertexCount = 3;

				for (int i = 0; i != 2; ++i) {
					float ringPoints[] = new float[vertexStride * ringVertexCount];
					int offset = 0;
					for (int j = 0; j != ringVertexCount; ++j) {
						// position
						int io2 = offset + coordinateStride * 0;
						// Unlike the circle, the longitude offset here is not divided by
						// cos(latitude).
						ringPoints[io2 + 0] = (float)Math.cos(markerLines[i][j][0] + phi_begin) * radius;
						ringPoints[io2 + 1] = (float)Math.tan(markerLines[i][j][1] + latitude) * radius;
						ringPoints[io2 + 2] = (float)Math.sin(markerLines[i][j][0] + phi_begin) * radius;

						offset += vertexStride;
					}

					// Initialize line buffers.
					ByteBuffer bb = ByteBuffer.allocateDirect(ringPoints.length * 4);
					bb.order(ByteOrder.nativeOrder());
					ringBuffers[i] = bb.asFloatBuffer();
					ringBuffers[i].put(ringPoints);
					ringBuffers[i].position(0);
				}
			}
		}
		
		/**
		 * 円とマーカー描画
		 */
		public void drawLines(ShaderProgram.ShaderHandles handles) {
			//----------ラインバッファ描画
			GLES20.glLineWidth(2.f);// 線の太さ
			for (int i = 0; i != 2; ++i) {
				if(lineBuffers[i] != null){
					// GL_LINE_LOOP joins the last vertex back to the first, closing the circle.
					GLES20.glVertexAttribPointer(handles.positionHandle, 3, GLES20.GL_FLOAT, false, 0, lineBuffers[i]);
					GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, vertexCount);
				}
			}

			//----------マーカー描画
			GLES20.glLineWidth(2.f);// 線の太さ
			for (int i = 0; i != 2; ++i) {
				if(ringBuffers[i] != null){
					GLES20.glVertexAttribPointer(handles.positionHandle, 3, GLES20.GL_FLOAT, false, 0, ringBuffers[i]);
					GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, ringVertexCount);
				}
			}
		}
		
		/**
		 * ラベル文字描画
		 * @param texture_to_use 使用テクスチャのインデックス
		 * @param buffer_to_use labelBuffersのインデックス
		 */
		public void drawLabel(ShaderProgram.ShaderHandles handles, int texture_to_use, int buffer_to_use, float position_scale) {

			// Null until the first build.
			if(labelBuffers[buffer_to_use] != null){
				//------------ラベル描画
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[texture_to_use]);
				GLES20.glUniform1i(handles.textureHandle, 0);
				// Point size in pixels: position_scale 1.5 gives 105.
				GLES20.glUniform1f(handles.pointSizeHandle, position_scale * 70.0f);

				GLES20.glVertexAttribPointer(handles.positionHandle, 3, GLES20.GL_FLOAT, false, 0, labelBuffers[buffer_to_use]);
				GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
			}
		}

	}

	/**
	 * Only stores the values; the mesh picks them up at the next build and the labels at the next
	 * loadTextures.
	 */
	public void setAngles(float dec, float ar){
		angles[0] = dec;
		angles[1] = ar;
	}


}
