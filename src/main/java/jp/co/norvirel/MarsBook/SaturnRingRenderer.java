/*
 * Builds and draws a textured square around Saturn's position that shows its rings at the current
 * tilt. createTextures pre-renders nine Saturn images whose tilts step from about 26.94 down to
 * -26.94 degrees. setBody supplies the ephemeris and scale, updateRing rebuilds the square from
 * the body's position and angular size, and draw picks the image whose tilt is nearest the pole
 * latitude.
 */
package jp.co.norvirel.MarsBook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class SaturnRingRenderer {
	public CoordMath projector = new CoordMath();

	public int bodyIndex;
	public Ephemeris body;

	public class RingMesh {
		public FloatBuffer vertices;
		public FloatBuffer texCoords;
		public int vertexCount;

		// 天体の周囲に正方形の4頂点を作る
		public boolean buildRing(CoordMath.Spherical sphere, float angularRadius) {
			float[] vert = new float[3 * 4];
			float[] uv = new float[2 * 4];
			float tmp = tiltAngle * 1.2f / earthAngle / sizeFactor;
			float distanceScale = scale + (float) sphere.distance / 30.0f;
			float minAngle = (float) (distanceScale * (Math.PI * 2.0) / 360.0 * tmp);
			boolean haveHitSaturn = false;
			float ringRadius = angularRadius;

			if (angularRadius > minAngle) {
				ringRadius = angularRadius;
				haveHitSaturn = true;
			} else if (visible) {
				ringRadius = minAngle;
			}

			// Altitude and azimuth offsets are ordered so that a triangle strip through the four
			// corners covers the square.
			float[][] uvOffset = { { -ringRadius, ringRadius }, { ringRadius, ringRadius },
					{ -ringRadius, -ringRadius }, { ringRadius, -ringRadius } };

			int vertexIndex = 0;
			int uvIndex = 0;

			for (int i = 0; i < 4; i++) {
				CoordMath.HorizonCoord pos = projector.toHorizon(sphere);

				pos.altitude += uvOffset[i][0];
				// Azimuth steps are divided by |cos(altitude)| because azimuth circles shrink with
				// altitude, which keeps the square's width on the sky equal to its height.
				pos.azimuth += uvOffset[i][1] / Math.abs(Math.cos(pos.altitude));
				CoordMath.Point2D p = projector.toPoint(pos);

				vert[vertexIndex++] = -p.x * distanceScale;
				vert[vertexIndex++] = p.z * distanceScale;
				vert[vertexIndex++] = p.y * distanceScale;

				// u is 1 on the lower-altitude side and v is 1 on the positive-azimuth side.
				uv[uvIndex++] = (uvOffset[i][0] < 0) ? 1 : 0;
				uv[uvIndex++] = (uvOffset[i][1] > 0) ? 1 : 0;
			}

			ByteBuffer bb = ByteBuffer.allocateDirect(4 * vert.length).order(ByteOrder.nativeOrder());
			vertices = bb.asFloatBuffer();
			vertices.put(vert);
			vertices.position(0);
			// Always 4, one vertex per corner.
			vertexCount = vertexIndex / 3;

			bb = ByteBuffer.allocateDirect(4 * uv.length).order(ByteOrder.nativeOrder());
			texCoords = bb.asFloatBuffer();
			texCoords.put(uv);
			texCoords.position(0);

			return haveHitSaturn;
		}

		public void draw(ShaderProgram.ShaderHandles h, int ringTexture) {
			if (vertices != null) {
				GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ringTexture);
				GLES20.glUniform1i(h.textureHandle, 0);
				GLES20.glVertexAttribPointer(h.texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoords);
				GLES20.glVertexAttribPointer(h.positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertices);
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
			}
		}
	}

	public final int textureSize = 64;
	public final float initialScale = 1.5f;

	public boolean visible;
	public RingMesh ringMesh = new RingMesh();
	public int[] ringTextures = new int[9];
	public float scale = initialScale;
	public float sizeFactor = 1.0f;
	public float earthAngle;
	public float tiltAngle;

	public SaturnRingRenderer(int bodyIndex, Ephemeris body) {
		this.bodyIndex = bodyIndex;
		this.body = body;
	}

	public boolean updateRing(boolean visible, float earthAngle, float tiltAngle) {
		this.visible = visible;
		this.earthAngle = earthAngle;
		this.tiltAngle = tiltAngle;

		float angularRadius = angularRadius(bodyIndex);

		return ringMesh.buildRing(body.positions[bodyIndex], angularRadius);
	}

	/**
	 * Angle in radians subtended by the body's equatorial radius, with distance converted from AU
	 * to km. Only indices 0 to 6 have a radius.
	 */
	public final float angularRadius(int bodyIndex) {
		double radii[] = { 696000.0, // Sun(km)
				1737.4, // Moon(km)
				2439.7, // Mercury(km)
				6051.8, // Venus(km)
				3397.2, // Mars(km)
				71492.0, // Jupiter(km)
				60268.0, // Saturn(km)
		};

		return (float) Math.atan2(radii[bodyIndex], body.positions[bodyIndex].distance * 1.4959787e+8);
	}

	public void createTextures() {
		int[] tex = new int[9];
		Bitmap bitmap;
		Canvas canvas;
		Paint paint;
		PlanetRenderer painter;
		int halfTextureSize = textureSize / 2;
		// Tilts start at 26.941845 degrees and drop by 6.735461 per image, reaching about -26.94
		// at the ninth.
		float angle = 26.941845f;
		float deltaAngle = 6.735461f;

		GLES20.glGenTextures(9, tex, 0);

		for (int i = 0; i < 9; i++) {
			ringTextures[i] = tex[i];

			bitmap = Bitmap.createBitmap(textureSize, textureSize, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(bitmap);
			paint = new Paint();
			painter = new PlanetRenderer();

			float tilt = (float) Math.toRadians(angle);
			painter.drawPlanet(canvas, paint, Ephemeris.Body.SATURN, halfTextureSize, halfTextureSize,
					12,
					0,
					(float) Math.PI / 2.0f,
					tilt,
					1.0f,
					null, // date
					false,
					false);

			GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1); // 1バイト境界で転送
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ringTextures[i]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();

			angle -= deltaAngle;
		}
	}

	public void draw(ShaderProgram.ShaderHandles h, Ephemeris planetModel) {
		int index = 8;
		// Thresholds start 3.367731 below the first image's tilt, which is half a step, so each
		// threshold falls midway between neighbouring images and the nearest image is picked.
		// Example: 12 degrees fails 23.57 and 16.84, passes 10.10, and selects image 2, drawn at
		// 13.47. At or below -30.31 the default index 8 stays.
		float angle = (float) Math.toDegrees(body.saturnPole().latitude);
		float currentAngle = 23.574114f;
		for (int i = 0; i < 9; i++) {
			if (angle > currentAngle) {
				index = i;
				break;
			}
			currentAngle -= 6.735461f;
		}
		ringMesh.draw(h, ringTextures[index]);
	}

	public void setBody(Ephemeris planetModel, float sizeFactor) {
		this.body = planetModel;
		this.sizeFactor = sizeFactor;
		// scale is derived again from initialScale, so repeated calls do not compound.
		scale = initialScale * sizeFactor;

	}
}
