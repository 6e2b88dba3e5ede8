/*
 * Builds and draws a textured square marker for the Moon on the sky. configure must first supply
 * the viewpoint, the ephemeris, the time, the observer's location and the zoom. update then
 * computes body positions and sizes the quad from the Moon's angular radius. A highlighted marker
 * is widened to a minimum on-screen size, and update reports whether the natural size already
 * exceeded that minimum. uploadTexture needs icon and computed positions; it replaces the GL
 * texture and rebuilds the quad. draw renders only after update has set ready.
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

public class PlanetMarker {

    // 四角形マーカーとテクスチャー
    public class MarkerQuad {
        public FloatBuffer vertices;
        public FloatBuffer texCoords;
        public int vertexCount;

        //---------------------------
        // Update the quad
        //---------------------------
        public boolean updateQuad(Ephemeris.Spherical position, float opening_angle_rad) {
            // The quad has four corners with 3 position floats and 2 texture floats each, ordered
            // for a two-triangle strip.
            final int coordsPerVertex = 3;
            final int textureVectors = 2;

            float[] V = new float[4*coordsPerVertex];
            float[] T = new float[4*textureVectors];

            // 中心点からマーカー四隅までの角度
            float markerRadius_rad = 1.0158731f * opening_angle_rad;

            // 画面上の最小マーカー半径
            float minimumMarkerRadius = screenHeight * 0.8f
                    / screenWidth / zoom;
            // Scaling by 2π/360 treats the screen ratio as degrees. For a 1080×1920 screen at zoom
            // 1: 0.8*1080/1920 = 0.45, and 1.6 × 0.0174533 × 0.45 ≈ 0.01257 rad.
            float minimumMarkerRadius_rad = (float) (sizeFactor
                    * 6.283185307179586 / 360.0 * minimumMarkerRadius);
            boolean largerThanMinimum;
            // When the marker is not above the minimum, false is returned whether or not it is
            // widened; only a highlighted marker is actually grown.
            if (markerRadius_rad > minimumMarkerRadius_rad) {
                largerThanMinimum = true;
            } else {
                // 強調表示のときは最小半径まで広げる
                if (highlighted)
                    markerRadius_rad = minimumMarkerRadius_rad;
                largerThanMinimum = false;
            }
            // Each pair is an (altitude offset, azimuth offset) in radians for one corner.
            float[][] E = new float[4][2];
            E[0] = new float[]{-markerRadius_rad, markerRadius_rad};
            E[1] = new float[]{markerRadius_rad, markerRadius_rad};
            E[2] = new float[]{-markerRadius_rad, -markerRadius_rad};
            E[3] = new float[]{markerRadius_rad, -markerRadius_rad};
            CoordMath.HorizonCoord[] P = new CoordMath.HorizonCoord[4];
            int indexV = 0;
            int indexT = 0;
            for (int i = 0; i < 4; i++) {
                // Each corner starts from its own toHorizon copy of position.
                P[i] = ephemeris.toHorizon(position);
                // The altitude is shifted first, then the azimuth offset is divided by |cos| of
                // the new altitude. This keeps the sky width about even: at 60° the cosine is 0.5,
                // so the azimuth offset doubles.
                P[i].azimuth += E[i][1] / Math.abs(Math.cos(P[i].altitude += E[i][0]));

                // 一つ一つの座標点をOpenGL ESのCartesian座標に変換
                CoordMath.Point2D corner = ephemeris.toPoint(P[i]);
                // Uses the same axis remap as the orbit lines (negated x, swapped y and z), scaled
                // by sizeFactor.
                V[indexV++] = -corner.x * sizeFactor;
                V[indexV++] = corner.z * sizeFactor;
                V[indexV++] = corner.y * sizeFactor;

                // テクスチャー座標
                T[indexT++] = (E[i][0] < 0.0f) ? 1.0f : 0.0f;
                // u is 1 for negative altitude offsets and v is 1 for positive azimuth offsets, so
                // corners 0 to 3 get (1,1), (0,1), (1,0) and (0,0).
                T[indexT++] = (E[i][1] > 0.0f) ? 1.0f : 0.0f;
            }

            // 頂点バッファを確保し、座標を書き込む
            ByteBuffer bb = ByteBuffer.allocateDirect(V.length *4);
            bb.order(ByteOrder.nativeOrder());
            vertices = bb.asFloatBuffer();
            vertices.put(V);
            // Both buffers are rewound because put leaves the position at the end.
            vertices.position(0);
            vertexCount = indexV / coordsPerVertex;

            // テクスチャー座標バッファを確保し、座標を書き込む
            bb = ByteBuffer.allocateDirect(T.length *4);
            bb.order(ByteOrder.nativeOrder());
            texCoords = bb.asFloatBuffer();
            texCoords.put(T);
            texCoords.position(0);

            // True only when the natural size was above the minimum.
            return largerThanMinimum;
        }
        //---------------------------
        // Draw the quad
        //---------------------------
        public void draw(ShaderProgram.ShaderHandles shaderHandles, int texture_handle) {
            // Draw the quad
            if (vertices != null) {
                // テクスチャーの指定
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                // The texture is bound after unit 0 is made active, and the sampler is pointed at
                // unit 0.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_handle);
                GLES20.glUniform1i(shaderHandles.textureHandle, 0);

                // テクスチャー座標情報の送出
                GLES20.glVertexAttribPointer(
                        shaderHandles.texCoordHandle, 2, GLES20.GL_FLOAT, false,
                        0, texCoords);
                // 座標情報の送出 ... 四角形マーカー
                GLES20.glVertexAttribPointer(
                        shaderHandles.positionHandle, 3, GLES20.GL_FLOAT, false,
                        0, vertices);

                // 描画
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
            }
        }
    }

    /**
     * The renderer argument is not stored or used.
     */
    public PlanetMarker(MoonRenderer renderer) {
    }

    /**
     * Edge length in pixels of the bitmap that the icon is drawn into.
     */
    public final int textureSize = 128;
    /**
     * Set by update; until then draw does nothing.
     */
    public boolean ready = false;
    public MarkerQuad marker = new MarkerQuad();
    /**
     * Index of the Moon in the ephemeris positions array.
     */
    public final int planetIndex = Ephemeris.Body.MOON.index();
    public double offsetDegrees = 0.0;
    public long time;
    public double observerLatitude;
    public double observerLongitude;
    /**
     * Supplied through configure; update and uploadTexture read positions from it.
     */
    public Ephemeris planet;
    /**
     * Used for the horizon and Cartesian conversions of each corner.
     */
    public Ephemeris ephemeris = new Ephemeris();
    public boolean highlighted;
    public float screenWidth;
    public float screenHeight;
    public int frameCounter = 0;
    /**
     * Scales both the corner coordinates and the minimum marker radius.
     */
    public float sizeFactor = 1.6f;
    /**
     * Divides the minimum radius, so zoom 2 halves it.
     */
    public float zoom = 1.0f;
    public Ephemeris.Rotation viewpoint;

    //---------------------------
    // キャッシュを更新する
    //---------------------------
    public boolean update(boolean highlighted,
                        final float width, final float height) {
        // Screen size and the highlight flag are stored first, because updateQuad reads them from
        // the fields.
        boolean largerThanMinimum = false;
        this.highlighted = highlighted;
        screenWidth = width;
        screenHeight = height;

        // 惑星の座標を求める
        planet.computePositions(time, observerLatitude, observerLongitude);

        // 四角形マーカーの定義
       if (marker.updateQuad(planet.positions[planetIndex],
                                getAngularRadius())) largerThanMinimum = true;
       // Set even when the quad stays below the minimum size.
       ready = true;
       return largerThanMinimum;
    }
    //---------------------------
    // 開き角半径を求める
    //---------------------------
    public final float getAngularRadius() {
        // 月の半径 1737.4km と距離 (AU を km に換算) から求める
        return (float) Math.atan2( 1737.4, (planet.positions[planetIndex].distance * 1.4959787E08) );

    }
    //---------------------------
    // テクスチャーを設定する
    //---------------------------
    public void uploadTexture() {
        // 前回のテクスチャーをグラフィックスメモリから削除
        if (texture > 0) {
            // Releases the previous handle; 0 means none has been created yet.
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
        // テクスチャーハンドルを新規作成
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        texture = textures[0];

        // The quad is rebuilt with whatever highlight and screen size were last stored.
        marker.updateQuad(planet.positions[planetIndex], getAngularRadius());

        // Bitmap を作成し、マーカーのスプライトイメージを埋め込む
        Bitmap bitmap = Bitmap.createBitmap(
                textureSize, textureSize,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // The icon is drawn at a (2,2) offset in the bitmap.
        canvas.drawBitmap(icon, 2f, 2f, paint);

        // テクスチャーをuploadする
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexParameteri(
                GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // texImage2D has copied the pixels, so the bitmap can be recycled.
        bitmap.recycle();
    }
    //---------------
    // OpenGLに送る
    //---------------
    public void draw(ShaderProgram.ShaderHandles shaderHandles) {
        // Draws nothing until update has run at least once.
        if (ready)
            marker.draw(shaderHandles, texture);
    }
    /**
     * Must be set before uploadTexture, which draws it.
     */
    public Bitmap icon;
    /**
     * GL handle; 0 means no texture has been created yet.
     */
    public int texture = 0;

    /**
     * Only stores its arguments; positions are computed later, in update.
     */
    public void configure(Ephemeris.Rotation viewpoint, Ephemeris planet, long julian, double latitude, double longitude,
                   float zoom) {
        this.viewpoint = viewpoint;
        this.planet = planet;
        this.time = julian;
        this.observerLatitude = latitude;
        this.observerLongitude = longitude;
        this.zoom = zoom;
    }
}
