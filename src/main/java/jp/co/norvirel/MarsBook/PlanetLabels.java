/*
 * Shows one point-sprite name label per ConstellationData entry. The constructor builds a
 * LabelMesh per entry with two fixed positions on a sphere of radius 900: raw coordinates, and
 * coordinates rotated 23.439291° about X. loadTextures renders each entry's chosen name into its
 * own texture, and draw pairs the i-th mesh with texture i. Until loadTextures runs, textureIds
 * holds zeros and draw binds texture name 0.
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
import java.util.ArrayList;
import java.util.Iterator;

import unnamed.ConstellationData;

/**
 * 名前ラベルの配置座標とテクスチャ
 */
public class PlanetLabels {
	public CoordMath transform = new CoordMath();
	public ArrayList<LabelMesh> labels = new ArrayList<>();
	public int[] textureIds;
	
	/**
	 * コンストラクタ
	 */
	public PlanetLabels() {		
		ConstellationData constellationData = new ConstellationData();
		// One texture per entry, in the same order as labels.
		textureIds = new int[constellationData.entries.length];
		for(int i = 0; i < constellationData.entries.length; ++i) {
			labels.add(new LabelMesh(constellationData.entries[i], i));
		}
	}
	
	/**
	 * 描画
	 * @param scale ポイントサイズの倍率
	 * @param useAlt trueなら23.439291°回転した座標で描画
	 */
	public void draw(ShaderProgram.ShaderHandles handles, float scale, boolean useAlt) {
		int index = 0;
		Iterator<LabelMesh> it = labels.iterator();
		LabelMesh e;
		while (it.hasNext()) {
			e = it.next();
			// index follows constructor order, so label i always uses texture i.
			e.drawLabel(handles, index, scale, useAlt ? 1 : 0);
			++index;
		}
	}
	
	/**
	 * テクスチャロード
	 * @param nameIndex 描画する名前のインデックス（2は3として扱う）
	 * @param textScale 文字サイズの倍率
	 */
	public void loadTextures(int nameIndex, float textScale) {
		ConstellationData constellationData = new ConstellationData();
		// This local array receives the new names, which are copied into the field of the same
		// name below.
		int[] textureIds = new int[constellationData.entries.length];
		// On the first call the field holds only zeros, which glDeleteTextures ignores.
		GLES20.glDeleteTextures(this.textureIds.length, this.textureIds, 0);
		GLES20.glGenTextures(constellationData.entries.length, textureIds, 0);

		// names[2] is never read; any other nameIndex is used as the index directly.
		final int star_name_offset = (nameIndex == 2) ? 3 : nameIndex;

		for(int i = 0; i < constellationData.entries.length; i++) {
			this.textureIds[i] = textureIds[i];

			// Each name is drawn at (50, 115) in a 256×256 bitmap. Text size is 24 × textScale, e.g.
			// 1.5 gives 36.
			Bitmap bitmap = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();

			paint.setTextSize(24 * textScale);
			paint.setAntiAlias(true);
			// Anti-aliasing smooths the glyph edges in the uploaded texture.
			paint.setColor(Color.rgb(160, 160, 200));

			canvas.drawText(constellationData.entries[i].names[ star_name_offset ], 50, 115, paint);

			GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);

			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[i]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
		}
	}
	
	/**
	 * ラベルのメッシュ
	 */
	public class LabelMesh {
		public FloatBuffer[] buffers = new FloatBuffer[2];
		/**
		 * The same radius and the same (−x, z, y) axis remap as ConstellationLines, so labels sit
		 * on the same sphere as the lines.
		 */
		public final float radius = 900.f;
		
		/**
		 * コンストラクタ
		 * @param entry 星名情報。
		 */
		public LabelMesh(ConstellationData.Entry entry, int count) {
			// そのままの座標
			{
				ByteBuffer vbb = ByteBuffer.allocateDirect(3 * 4);
				vbb.order(ByteOrder.nativeOrder());
				buffers[0] = vbb.asFloatBuffer();

				buffers[0].put(-entry.coords[0] * radius);//px 
				buffers[0].put( entry.coords[2] * radius);//py 
				buffers[0].put( entry.coords[1] * radius);//pz 


				buffers[0].position(0);
			}

			// 23.439291°回転した座標
			{
				ByteBuffer vbb = ByteBuffer.allocateDirect(3 * 4);
				vbb.order(ByteOrder.nativeOrder());
				buffers[1] = vbb.asFloatBuffer();
				
				CoordMath.Vector3 p1 = transform.vector(entry.coords[0], entry.coords[1], entry.coords[2]);
				
				// Rotates about the X axis; the angle is converted from degrees to radians.
				CoordMath.Vector3 p2 = transform.rotate(transform.rotationX(Math.toRadians(23.439291)), p1);

				buffers[1].put((float)-p2.x * radius);//px 
				buffers[1].put((float) p2.z * radius);//py 
				buffers[1].put((float) p2.y * radius);//pz 
				
				buffers[1].position(0);
			}
		}

		public void drawLabel(ShaderProgram.ShaderHandles handles, int textureID, float scale, int which) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[textureID]);
			GLES20.glUniform1i(handles.textureHandle, 0);
			// Point size in pixels: scale 0.5 gives 100.
			GLES20.glUniform1f(handles.pointSizeHandle, scale * 200.0f);

			GLES20.glVertexAttribPointer(handles.positionHandle, 3, GLES20.GL_FLOAT, false, 0, buffers[which]);
			// A single point; the sprite shows the texture bound above.
			GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
		}
	}

}
