/*
 * Builds and draws two rings of given angular sizes, both centred at heading 270° on the horizon,
 * each with a cross marker and a label point, plus eight label textures. setDirection stores the
 * scale and angles and rebuilds the mesh at once. loadTextures prints the angles in four colour
 * sets. draw renders the rings, unless longiArReverse is set, and always the markers, and
 * drawLabels picks a texture pair from two flags. setDirection must run before draw or drawLabels,
 * which read the buffers without null checks.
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

public class GridRenderer {
	public final float baseRadius = 0.5f;
	public float radius = baseRadius;
	public int textureIds[] = new int[8]; //0-1:Dec-U, 2-3:Dec-D, 4-5:AR-U, 6-7:AR-D
	public float angles[] = new float[2];
	public boolean needsInit = true;

	public LineMesh mesh = new LineMesh();

	//マップパラメータ
	public void setDirection(float dec, float ar, float scale) {
		// Set before build because every vertex is multiplied by radius.
		radius = baseRadius * scale;
		angles[0] = dec;
		angles[1] = ar;

		needsInit = true;
		mesh.build(angles);
	}
	
	/**
	 * ラベル用テクスチャ生成
	 */
	public void loadTextures() {
		// A nonzero first name means textures were generated before, since GL never returns name
		// 0.
		if(textureIds[0] > 0) {
			//旧ロードデータは開放
			GLES20.glDeleteTextures(8, textureIds, 0);
		}
		
		// テクスチャを生成
    	int newIds[] = new int[8];
		GLES20.glGenTextures(8, newIds, 0);

		for(int i = 0; i < 8; i++){
	        textureIds[i] = newIds[i];
	        
			
			Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(bitmap);
	        Paint paint = new Paint();

			paint.setTextSize(36.f);
			// Within each colour pair, i % 2 picks angles[0] or angles[1] for the text below.
			if(i < 4) {
				if(i < 2) {
					paint.setColor(Color.rgb(30, 150, 30));//DecUP
				}else{
					paint.setColor(Color.rgb(180, 180, 180));//DecDown
				}
			}else{
				if(i < 6) {
					paint.setColor(Color.rgb(128, 0, 0));//ArUP
				}else{
					paint.setColor(Color.rgb(90, 0, 0));//ArDown
				}
			}

			// Same format as the axis labels: 0.5 prints "30.0’" and 3 prints "3.0°".
			if(angles[i % 2] >= 1.0f) {
				canvas.drawText(new DecimalFormat("0.0").format(Math.abs(angles[i % 2])) + "°", 50, 59, paint);
			}else{
				canvas.drawText(new DecimalFormat("0.0").format(Math.abs(angles[i % 2]) * 60.0f) + "’", 30, 59, paint);
			}

			GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);

			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
		}
	}

	/**
	 * GridMap描画
	 * 
	 * @param longiArReverse trueなら円を描かずマーカーのみ描く
	 */
	public void draw(ShaderProgram.ShaderHandles handles, boolean longiArReverse) {
		if(needsInit){
			needsInit = false;
		}

		mesh.drawRings(handles, longiArReverse);


	}

	public void drawLabels(ShaderProgram.ShaderHandles handles, boolean longiDec, float position_scale, boolean longiArReverse) {
		// Example: longiDec true and longiArReverse false give 4 + 2 = 6, so textures 6 and 7.
		int baseIndex = longiDec ? 4 : 0;
		if (!longiArReverse) baseIndex += 2;  

		for (int i = 0; i != 2; ++i) {
			 mesh.drawLabel(handles, baseIndex+i,i, position_scale);
		}
	}

	/**
	 * 湾曲したグリッドラインのメッシュ。
	 */
	public class LineMesh {
		public FloatBuffer[] circleBuffers = new FloatBuffer[2];
		public FloatBuffer[] ringBuffers = new FloatBuffer[2];
		public FloatBuffer[] labelBuffers = new FloatBuffer[2];
		public int vertexCount;
		public int ringVertexCount;
		
		public void build(float[] angles) {

			// cos 270° = 0 and sin 270° = −1, so the ring centre is at (0, 0, −radius).
			float phi_begin = (float) Math.toRadians(270); // starting angle (heading)

			vertexCount = 36;
			int vertexStride = 3;
			int coordinateStride = 3;


			// 36 / 4 = 9, theta 90°, so each label sits at the top of its ring.
			int label_vertex = vertexCount * 1 / 4;
			double theta_step = 360.0 / vertexCount; // 度単位

			for (int i = 0; i != 2; ++i) {
				// Half the angle in radians: 10° gives 5°, about 0.0873.
				float radius_scale = (float)Math.toRadians(angles[i] / 2.0f);

				//-----------円
				float vertexData[] = new float[vertexStride * vertexCount];

				int offset = 0;

				double theta = 0;
				for (int j = 0; j != vertexCount; ++j) {
					// No latitude offset: both rings are centred on the horizon.
					double phi = Math.cos(theta) * radius_scale + phi_begin;
					double lat = Math.sin(theta) * radius_scale;

					// position
					int i0 = offset + coordinateStride * 0;
					vertexData[i0 + 0] = (float) Math.cos(phi) * radius;
					// The height is sin(lat) · radius, where AxisRenderer uses tan(lat) · radius.
					vertexData[i0 + 1] = (float) Math.sin(lat) * radius;
					vertexData[i0 + 2] = (float) Math.sin(phi) * radius;

					offset += vertexStride;

					theta += Math.toRadians(theta_step);

					if (j == label_vertex) {
						float label_data[] = new float[3];
						int lo = coordinateStride * 0;
						label_data[lo + 0] = (float) Math.cos(phi) * radius;
						label_data[lo + 1] = (float) Math.sin(lat) * radius;
						label_data[lo + 2] = (float) Math.sin(phi) * radius;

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
				circleBuffers[i] = vbb.asFloatBuffer();
				circleBuffers[i].put(vertexData);
				circleBuffers[i].position(0);

				//-------------マーカー線
				{
					// Both rings' markers take their size from angles[0]; 8° gives a half-length
					// of 0.5°.
					float du = (float)Math.toRadians((angles[0] / 2.0f) / 8.0f);// マーカー線の半長
					// markerLines[0] is a horizontal line and markerLines[1] a vertical one, each three
					// points through the center.
					float markerLines[][][] = {{{-du, 0}, {0, 0}, {du, 0}}, {{0, -du}, {0, 0}, {0, du}}};

					// Ring i gets marker i, so ring 0 carries the horizontal line and ring 1 the
					// vertical one.
					ringVertexCount = 3;

					float ringPoints[] = new float[vertexStride * ringVertexCount];
					offset = 0;
					for (int j = 0; j != ringVertexCount; ++j) {
						// position
						int io2 = offset + coordinateStride * 0;
						ringPoints[io2 + 0] = (float) Math.cos(markerLines[i][j][0] + phi_begin) * radius;
						ringPoints[io2 + 1] = (float) Math.sin(markerLines[i][j][1]) * radius;
						ringPoints[io2 + 2] = (float) Math.sin(markerLines[i][j][0] + phi_begin) * radius;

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

		public void drawRings(ShaderProgram.ShaderHandles handles, boolean longiArReverse) {

			// When longiArReverse is true the rings are skipped and only the markers draw.
			if(!longiArReverse){
				//----------ラインバッファ描画
				GLES20.glLineWidth(2.f);// 線の太さ
				for (int i = 0; i != 2; ++i) {
					GLES20.glVertexAttribPointer(handles.positionHandle, 3, GLES20.GL_FLOAT, false, 0, circleBuffers[i]);
					// GL_LINE_LOOP closes each ring back to its first vertex.
					GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, vertexCount);
				}
			}

			//----------マーカー描画
			GLES20.glLineWidth(2.f);// 線の太さ
			for (int i = 0; i != 2; ++i) {
				GLES20.glVertexAttribPointer(handles.positionHandle, 3, GLES20.GL_FLOAT, false, 0, ringBuffers[i]);
				GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, ringVertexCount);
			}
		}
		
		public void drawLabel(ShaderProgram.ShaderHandles handles, int texture_to_use, int buffer_to_use, float position_scale) {
			
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[texture_to_use]);
			GLES20.glUniform1i(handles.textureHandle, 0);
			// Point size in pixels: position_scale 2 gives 140.
			GLES20.glUniform1f(handles.pointSizeHandle, position_scale * 70.0f);
			
			GLES20.glVertexAttribPointer(handles.positionHandle, 3, GLES20.GL_FLOAT, false, 0, labelBuffers[buffer_to_use]);
			GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
		}
	}
}
