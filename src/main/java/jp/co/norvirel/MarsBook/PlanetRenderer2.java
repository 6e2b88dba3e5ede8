/*
 * Draws the Sun, Moon and planets as textured GLES20 point sprites, each with an icon and a text
 * label. setObserver comes first: it stores the camera, ephemeris, time, location and sprite
 * scale. createTextures then uses them to compute positions, render one label bitmap and one icon
 * bitmap per body, and build bodySprites in body-index order. updatePositions later moves those
 * sprites, sortByDistance fills drawOrder farthest first, and drawBody and drawSunSprite issue the
 * draw calls, so every GL call here needs a current GL context.
 */
package jp.co.norvirel.MarsBook;

import android.content.Context;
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
import java.util.Calendar;

public class PlanetRenderer2 {

	public CoordMath projector = new CoordMath();

	/**
	 * One point vertex per body plus the ids of its icon and label textures; drawIcon and
	 * drawLabel both draw that same point with a different texture.
	 */
	public class BodySprite {
		public int bodyIndex; // 天体種別インデックス値
		public int iconTexture; // アイコンテクスチャ
		public int labelTexture; // ラベルテクスチャ
		public FloatBuffer vertices; // 頂点

		/**
		 * Stores one point with its axes reordered to (-x, z, y) and pushed outward by spriteScale
		 * plus the float argument over 30. Callers pass the body's distance, so spriteScale 1.5
		 * and a distance of 3 give a factor of 1.6.
		 */
		public BodySprite(CoordMath.Point2D pos, float angle, int bodyIndex, int iconTexture, int labelTexture) {
			this.bodyIndex = bodyIndex;
			this.iconTexture = iconTexture;
			this.labelTexture = labelTexture;

			ByteBuffer buffer = ByteBuffer.allocateDirect(4 * 3);
			buffer.order(ByteOrder.nativeOrder());
			vertices = buffer.asFloatBuffer();
			vertices.put(-pos.x * (spriteScale + angle / 30.0f));
			vertices.put(pos.z * (spriteScale + angle / 30.0f));
			vertices.put(pos.y * (spriteScale + angle / 30.0f));
			vertices.position(0);
		}

		/**
		 * Replaces the point with a fresh direct buffer scaled the same way as the constructor;
		 * position(0) rewinds it so GL reads from its start.
		 */
		public void setLabelVertices(CoordMath.Point2D pos, float angle) {
			ByteBuffer buffer = ByteBuffer.allocateDirect(4 * 3);
			buffer.order(ByteOrder.nativeOrder());
			vertices = buffer.asFloatBuffer();
			vertices.put(-pos.x * (spriteScale + angle / 30.0f));
			vertices.put(pos.z * (spriteScale + angle / 30.0f));
			vertices.put(pos.y * (spriteScale + angle / 30.0f));
			vertices.position(0);
		}

		/**
		 * Unlike setLabelVertices, this scales the point by the float argument alone, with no
		 * spriteScale term.
		 */
		public void setIconVertices(CoordMath.Point2D pos, float angle) {
			ByteBuffer buffer = ByteBuffer.allocateDirect(4 * 3);
			buffer.order(ByteOrder.nativeOrder());
			vertices = buffer.asFloatBuffer();
			vertices.put(-pos.x * angle);
			vertices.put(pos.z * angle);
			vertices.put(pos.y * angle);
			vertices.position(0);
		}

		public void drawIcon(ShaderProgram.ShaderHandles handles, float sizeFactor) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, iconTexture);
			GLES20.glUniform1i(handles.textureHandle, 0);
			// Icons use half the point size of labels, matching their 64-pixel bitmaps against the
			// 256-pixel label bitmaps.
			GLES20.glUniform1f(handles.pointSizeHandle, 85.0f * sizeFactor);
			GLES20.glVertexAttribPointer(handles.positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertices);
			GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
		}

		public void drawLabel(ShaderProgram.ShaderHandles handles, float sizeFactor) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, labelTexture);
			GLES20.glUniform1i(handles.textureHandle, 0);
			GLES20.glUniform1f(handles.pointSizeHandle, 170.0f * sizeFactor);
			GLES20.glVertexAttribPointer(handles.positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertices);
			GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
		}
	}

	public ArrayList<BodySprite> bodySprites = new ArrayList<>();
	public BodySprite sunSprite = null;
	public final int bodyCount;
	public int[] drawOrder;
	public float scale = 300; // スプライトの拡大率
	public final float baseSpriteSize = 1.5f; // スプライト描画サイズの基準値
	public float spriteScale = baseSpriteSize;
	public Ephemeris planetModel;
	public long timeMillis;
	public double observerLongitude, observerLatitude;
	public CoordMath.Matrix3 camera;
	public boolean showEarth = false;

	public PlanetRenderer2(boolean showEarth) {
		this.showEarth = showEarth;
		// bodyCount covers every index up to and including PLUTO, which sizes the texture and
		// draw-order arrays.
		bodyCount = Ephemeris.Body.PLUTO.index() + 1;
	}

	/**
	 * Positions are recomputed only when recompute is set, so success stays true otherwise.
	 * ephemerisOnly takes auxPositions with icon scaling; otherwise it takes positions with label
	 * scaling.
	 */
	public boolean updatePositions(boolean recompute, boolean ephemerisOnly) {
		boolean success = true;

		if (recompute) {
			planetModel.computePositions(timeMillis, observerLatitude, observerLongitude);
			success = planetModel.isValid();
		}
		if (ephemerisOnly) {
			for (BodySprite sprite : bodySprites) {
				sprite.setIconVertices(projector.toPoint(projector.toHorizon(planetModel.auxPositions[sprite.bodyIndex])),
						(float) planetModel.auxPositions[sprite.bodyIndex].distance);
			}
		} else {
			for (BodySprite sprite : bodySprites) {
				sprite.setLabelVertices(projector.toPoint(projector.toHorizon(planetModel.positions[sprite.bodyIndex])),
						(float) planetModel.positions[sprite.bodyIndex].distance);
			}
		}
		return success;
	}

	/**
	 * planetModel must already be set, since positions are computed before the sizes are derived.
	 * Each call appends bodyCount sprites to bodySprites.
	 */
	public boolean createTextures(Context context, int lang, boolean withMoons) {
		boolean success = true;
		BodySprite sprite;
		int i;

		planetModel.computePositions(timeMillis, observerLatitude, observerLongitude);
		success = planetModel.isValid();

		double radii[] = { 1392000.0 / 2, // Sun(km)
				3474.8 / 2, // Moon(km)
				4879.4 / 2, // Mercury(km)
				12103.6 / 2, // Venus(km)
				6794.4 / 2, // Mars(km)
				142984.0 / 2, // Jupiter(km)
				120536.0 / 2, // Saturn(km)
		};

		int[] size = new int[Ephemeris.Body.PLUTO.index() + 1];
		int[] minSize = { 12, 12, 6, 6, 6, 9, 8, 6, 6, 6 };
		for (i = Ephemeris.Body.SUN.index(); i <= Ephemeris.Body.SATURN.index(); ++i) {
			// Apparent size is the angular radius (radius in km over distance in AU times km per
			// AU) times scale, clamped to minSize..5×minSize. Example: Jupiter at 5 AU gives
			// atan(71492 / 7.48e8) × 300 ≈ 0.03, which truncates to 0 and is raised to 9.
			size[i] = (int) (Math.atan(radii[i] / (planetModel.positions[i].distance * 1.4959787e+8)) * scale);
			if (size[i] < minSize[i])
				size[i] = minSize[i];
			if (size[i] > minSize[i] * 5)
				size[i] = minSize[i] * 5;
		}
		for (i = Ephemeris.Body.URANUS.index(); i <= Ephemeris.Body.PLUTO.index(); ++i) {
			// Uranus through Pluto get a fixed size of 3.
			size[i] = 3;
		}
		// テクスチャ生成
		int[] iconTexture = new int[bodyCount];
		GLES20.glGenTextures(bodyCount, iconTexture, 0);
		int[] labelTexture = new int[bodyCount];
		GLES20.glGenTextures(bodyCount, labelTexture, 0);

		// A -1 id marks a body with no icon. Both the icon rendering below and drawBody test for
		// an id above 0, so such a body gets no icon bitmap and no icon draw.
		if (!withMoons) {
			iconTexture[Ephemeris.Body.MOON.index()] = -1;
			iconTexture[Ephemeris.Body.JUPITER.index()] = -1;
			iconTexture[Ephemeris.Body.SATURN.index()] = -1;
		}

		for (i = 0; i < bodyCount; ++i) {
			int moon = Ephemeris.Body.MOON.index();
			sprite = new BodySprite(projector.toPoint(projector.toHorizon(planetModel.positions[i])),
					(float) planetModel.positions[i].distance, i, iconTexture[i], labelTexture[i]);
			bodySprites.add(sprite);
			renderLabelTexture(false, i, moon, labelTexture[i], size[i], lang); // ラベルテクスチャのレンダリング
			if (iconTexture[i] > 0)
				renderLabelTexture(true, i, moon, iconTexture[i], size[i], lang); // アイコンテクスチャのレンダリング
		}

		// With showEarth, an extra glow sprite is placed at the origin, where a zero position
		// leaves the point at zero. It is drawn only through drawSunSprite.
		if (showEarth) {
			int[] sunTexture = new int[1];
			GLES20.glGenTextures(1, sunTexture, 0);
			renderGlowTexture(sunTexture[0], size[0]);
			sunSprite = new BodySprite(projector.createPoint(0, 0, 0), 0, 0, sunTexture[0], 0);
		}

		return success;
	}

	/**
	 * depth indexes bodySprites, which are stored in body-index order. The label point size is
	 * scaled by both factors, the icon by sprite_size alone.
	 */
	public void drawBody(ShaderProgram.ShaderHandles h, float sprite_size, float label_size, int depth) {
		BodySprite sprite = bodySprites.get(depth);
		sprite.drawLabel(h, sprite_size * label_size);

		if (sprite.iconTexture > 0) {
			sprite.drawIcon(h, sprite_size);
		}
	}

	/**
	 * Renders the sun into a 64-pixel bitmap centred at 32,32 with radius diameter/2. The bitmap
	 * is uploaded with byte alignment and linear minification, then recycled, because it is needed
	 * only until GL holds the pixels.
	 */
	public final void renderGlowTexture(int texture, int diameter) {
		// テクスチャ画像
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		PlanetRenderer painter = new PlanetRenderer();

		paint.setAntiAlias(true);
		painter.drawSun(canvas, paint, 32, 32, diameter / 2);

		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1); // 1バイト境界で転送
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}

	/**
	 * Renders either a 64-pixel icon bitmap or a 256-pixel label bitmap for one body into the
	 * given texture id, choosing the size with the icon flag.
	 */
	public final void renderLabelTexture(boolean icon, int body, int moon, int texture, int diameter,
			int language) {
		PlanetRenderer painter = new PlanetRenderer();
		Bitmap bitmap = null;
		int halfSize, size;
		Canvas canvas = null;
		Paint paint = null;
		String text;

		size = (icon) ? 64 : 256;
		halfSize = size / 2;
		bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(26.0f);
		paint.setColor(Color.LTGRAY);

		Ephemeris.Body b = Ephemeris.Body.fromIndex(body);

		if (body <= moon)
			diameter /= 2; // 太陽と月は半径を半分にする

		if (icon) { // アイコンテクスチャ -----------
			// This sets the shared model's phase to 0 before drawing, so the phase arguments below
			// are always π and 0.
			planetModel.phase = 0.0f;
			if (body == Ephemeris.Body.SUN.index()) {
				// With showEarth, the sun slot stands for Earth, so a planet disc is drawn there
				// instead of the sun.
				if (showEarth) {
					painter.drawPlanet(canvas, paint, Ephemeris.Body.MERCURY, halfSize, halfSize, diameter,
							planetModel.phase + (float) Math.PI, 0.5f, planetModel.phase, 1.0f,
							Calendar.getInstance(), false, false);
				} else {
					painter.drawSun(canvas, paint, halfSize, halfSize, diameter);
				}
			} else {
				painter.drawPlanet(canvas, paint, b, halfSize, halfSize, diameter, planetModel.phase + (float) Math.PI,
						0.5f, planetModel.phase, 1.0f, Calendar.getInstance(), false, false);
			}
		} else { // ラベルテクスチャ -----------
			if (showEarth && body == Ephemeris.Body.SUN.index()) {
				// Language 0 selects the escaped string; any other value selects English.
				text = (language == 0) ? "\u5730\u7403" : "Earth";
				// Text starts to the right of centre by the body's diameter, with its baseline 4
				// pixels above centre.
				canvas.drawText(text, halfSize + diameter, halfSize - 4, paint);
			} else {
				text = b.localizedName(language);
				canvas.drawText(text, halfSize + diameter, halfSize - 4, paint);
			}
		}

		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1); // 1バイト境界で転送
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
	}

	public void setObserver(CoordMath.Matrix3 camera, Ephemeris planetModel, long timeMillis, double observerLongitude,
			double observerLatitude, float sizeFactor) {
		this.camera = camera;
		this.planetModel = planetModel;
		this.timeMillis = timeMillis;
		this.observerLongitude = observerLongitude;
		this.observerLatitude = observerLatitude;
		// Sprite scale is derived again from the base size on each call, so size factors do not
		// compound.
		spriteScale = baseSpriteSize * sizeFactor;
	}

	/**
	 * Needs computed positions. It starts from reversed body order and exchanges pairs until
	 * distances descend, so drawOrder[0] holds the farthest body.
	 */
	public void sortByDistance() {
		drawOrder = new int[bodyCount];
		for (int i = Ephemeris.Body.SUN.index(); i <= Ephemeris.Body.PLUTO.index(); ++i)
			drawOrder[i] = Ephemeris.Body.PLUTO.index() - i;

		// 遠い順に並べる
		for (int i = Ephemeris.Body.SUN.index(); i <= Ephemeris.Body.PLUTO.index(); ++i) {
			for (int j = i + 1; j <= Ephemeris.Body.PLUTO.index(); ++j) {
				if (planetModel.positions[drawOrder[i]].distance < planetModel.positions[drawOrder[j]].distance) {
					int t = drawOrder[i];
					drawOrder[i] = drawOrder[j];
					drawOrder[j] = t;
				}
			}
		}
	}

	/**
	 * sunSprite exists only after createTextures has run with showEarth set; otherwise it is null.
	 */
	public void drawSunSprite(ShaderProgram.ShaderHandles h, float sizeFactor) {
		sunSprite.drawIcon(h, sizeFactor);
	}
}
