/*
 * Builds two concentric sphere-like shells of radius 0.5 and 100 as direct float buffers, then
 * draws one of them with a translucent solid-colour texture. Each shell has three parts: a top cap
 * fan from the north pole to the 60° latitude ring, eight bands between neighbouring 45° meridians
 * that run from 60° down to -60°, and a bottom cap fan to the south pole. The constructor fills
 * every buffer. createTextures must then run with a current GL context to fill textureIds before
 * draw is called. draw uses its nightMode flag to pick the shell and the texture together, and
 * both shells share the same texture-coordinate buffers.
 */
package jp.co.norvirel.MarsBook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlobeGrid {
    // 球面グリッド (上下のキャップと経線の帯)
    public final float ringRadii[] = {
            0.5f, 100.0f };
    // OpenGL ES用のバッファ
    public FloatBuffer upperCapBuffer[] = new FloatBuffer[2];
    public FloatBuffer lowerCapBuffer[] = new FloatBuffer[2];
    /**
     * Indexed [shell][m]; entry m is the band between longitudes m*45° and (m+1)*45°, stored as
     * five latitude rows of two vertices each.
     */
    public FloatBuffer meridianBuffers[][] = new FloatBuffer[2][8];
    /**
     * Despite its name, this holds the (u,v) texture coordinates for the top cap fan, one pair for
     * each of its 10 vertices.
     */
    public FloatBuffer quadVertices;
    public FloatBuffer quadTexCoords;
    /**
     * One texture-coordinate strip per band, shared by both shells because the values do not
     * depend on radius.
     */
    public FloatBuffer meridianTexCoords[] = new FloatBuffer[8];
    /**
     * Filled by createTextures; draw binds slot 0 in night mode and slot 1 otherwise.
     */
    public int textureIds[] = new int[2];

    //----------------------------------------
    // 球面グリッドの初期設定
    //----------------------------------------
    public GlobeGrid() {

        // Pass 0 builds the radius 0.5 shell and pass 1 the radius 100 shell, each stored at the
        // same array index that draw later selects.
        for (int ringIndex = 0; ringIndex < 2; ringIndex ++){
            // 極点 + 8点 + 閉じる点
            float circleVertices[] = new float[30];
            // 30 floats is 10 vertices of 3 floats each; latitudeDegrees is reused below as the
            // band loop variable and then reset to -60.
            float latitudeDegrees = 60.0f;

            // 最初に極点
            int i = 0;
            circleVertices[i++] = 0.0f;
            circleVertices[i++] = ringRadii[ringIndex];
            circleVertices[i++] = 0.0f;
            // 次に60度の緯度線(上部緯度線）
            for (int n = 0; n < 8; n++) {
                // For radius 100, the horizontal radius is 100*cos60° = 50 and y is 100*sin60° ≈
                // 86.6, so n = 2 (90°) gives about (0, 86.6, 50).
                float x = ringRadii[ringIndex] * (float)Math.cos(Math.toRadians(latitudeDegrees));
                circleVertices[i++] = x * (float)Math.cos(Math.toRadians(n * 360.0 / 8));
                circleVertices[i++] = ringRadii[ringIndex] * (float)Math.sin(Math.toRadians(latitudeDegrees));
                circleVertices[i++] = x * (float)Math.sin(Math.toRadians(n * 360.0 / 8));
            }
            // 閉じる
            circleVertices[i++] = circleVertices[3];
            // Repeats the first ring vertex (floats 3 to 5) so the fan closes the wedge from n = 7
            // back to n = 0.
            circleVertices[i++] = circleVertices[4];
            circleVertices[i++] = circleVertices[5];

            // バッファを構築
            ByteBuffer circleByteBuffer = ByteBuffer.allocateDirect(circleVertices.length * 4);
            // GL reads the raw bytes of a direct buffer, so the floats must be in native byte
            // order.
            circleByteBuffer.order(ByteOrder.nativeOrder());
            upperCapBuffer[ringIndex] = circleByteBuffer.asFloatBuffer();
            upperCapBuffer[ringIndex].put(circleVertices);
            // put leaves the position at the end, and glVertexAttribPointer reads from the current
            // position, so it is rewound to 0.
            upperCapBuffer[ringIndex].position(0);

            // 子午線
            float[][] meridianVertices = new float[8][30];
            int index = 0;
            for (int m = 0; m < 8; m++) {
                index = 0;
                // Latitudes 60, 30, 0, -30 and -60 give 5 rows × 2 vertices = 10 vertices, which
                // fills the 30 floats and matches the count of 10 in draw.
                for (latitudeDegrees = 60.0f;
                     latitudeDegrees >= -60.0f;
                     latitudeDegrees -= 30.0f) {
                    float x = ringRadii[ringIndex] * (float)Math.cos(Math.toRadians(latitudeDegrees));
                    meridianVertices[m][index++] = x * (float)Math.cos(Math.toRadians(m * 360.0 / 8));
                    meridianVertices[m][index++] = ringRadii[ringIndex] * (float)Math.sin(Math.toRadians(latitudeDegrees));
                    meridianVertices[m][index++] = x * (float)Math.sin(Math.toRadians(m * 360.0 / 8));

                    // Wraps band 7 to longitude 0 so the last band closes the full circle.
                    int m_adj = m == 7 ? 0 : m + 1;
                    meridianVertices[m][index++] = x * (float)Math.cos(Math.toRadians(m_adj * 360.0 / 8));
                    meridianVertices[m][index++] = ringRadii[ringIndex] * (float)Math.sin(Math.toRadians(latitudeDegrees));
                    meridianVertices[m][index++] = x * (float)Math.sin(Math.toRadians(m_adj * 360.0 / 8));
                }

                // バッファを構築
                ByteBuffer meridianByteBuffer = ByteBuffer.allocateDirect(meridianVertices[m].length * 4);
                meridianByteBuffer.order(ByteOrder.nativeOrder());
                meridianBuffers[ringIndex][m] = meridianByteBuffer.asFloatBuffer();
                meridianBuffers[ringIndex][m].put(meridianVertices[m]);
                meridianBuffers[ringIndex][m].position(0);
            }

            // 下部緯度線
            latitudeDegrees = -60.0f;

            // 極点
            i = 0;
            // The same array is overwritten for the bottom cap; the top cap has already been
            // copied into its own direct buffer.
            circleVertices[i++] = 0.0f;
            // The negative y puts this fan's centre at the south pole.
            circleVertices[i++] = -ringRadii[ringIndex];
            circleVertices[i++] = 0.0f;
            // 次に-60度の緯度線(下部緯度線）
            for (int n = 0; n < 8; n++) {
                float x = ringRadii[ringIndex] * (float)Math.cos(Math.toRadians(latitudeDegrees));
                circleVertices[i++] = x * (float)Math.cos(Math.toRadians(n * 360.0 / 8));
                circleVertices[i++] = ringRadii[ringIndex] * (float)Math.sin(Math.toRadians(latitudeDegrees));
                circleVertices[i++] = x * (float)Math.sin(Math.toRadians(n * 360.0 / 8));
            }
            //閉じる
            circleVertices[i++] = circleVertices[3];
            circleVertices[i++] = circleVertices[4];
            circleVertices[i++] = circleVertices[5];

            // バッファを構築
            circleByteBuffer = ByteBuffer.allocateDirect(circleVertices.length * 4);
            circleByteBuffer.order(ByteOrder.nativeOrder());
            lowerCapBuffer[ringIndex] = circleByteBuffer.asFloatBuffer();
            lowerCapBuffer[ringIndex].put(circleVertices);
            lowerCapBuffer[ringIndex].position(0);

            // quad用のバッファ
            float[] quadVertex = new float[2 + 8 * 2 + 2]; // 2*10
            // The pole gets (0,0); ring vertices alternate u between 0 and 1 with v = 1.
            index = 0;
            quadVertex[index++] = 0.0f;
            quadVertex[index++] = 0.0f;
            for (int k = 0; k < 8; k++) {
                quadVertex[index++] = (k & 1) == 0 ? 0.0f : 1.0f;
                quadVertex[index++] = 1.0f;
            }
            // The closing vertex copies the first ring vertex's (0,1).
            quadVertex[index++] = quadVertex[2];
            quadVertex[index++] = quadVertex[3];
            // バッファを構築
            ByteBuffer quadVertexByteBuffer = ByteBuffer.allocateDirect(120);
            quadVertexByteBuffer.order(ByteOrder.nativeOrder());
            // This is rebuilt with identical values on each shell pass, so the object kept is the
            // one from the second pass.
            quadVertices = quadVertexByteBuffer.asFloatBuffer();
            quadVertices.put(quadVertex);
            quadVertices.position(0);

            // 縦線用のバッファ
            float[][] meridianTexVertices = new float[8][20];
            for (int m = 0; m < 8; m++) {
                index = 0;
                for (int k = 0; k < 5; k++) {
                    // Only the second row (k = 1, the 30° latitude) gets v = 1; the other four
                    // rows get v = 0 at both edges of the band.
                    float u = k == 1 ? 1.0f : 0.0f;
                    meridianTexVertices[m][index++] = 0.0f;
                    meridianTexVertices[m][index++] = u;
                    meridianTexVertices[m][index++] = 1.0f;
                    meridianTexVertices[m][index++] = u;
                }
                // バッファを構築
                ByteBuffer meridianByteBuffer = ByteBuffer.allocateDirect(meridianTexVertices[m].length * 4);
                meridianByteBuffer.order(ByteOrder.nativeOrder());
                meridianTexCoords[m] = meridianByteBuffer.asFloatBuffer();
                meridianTexCoords[m].put(meridianTexVertices[m]);
                meridianTexCoords[m].position(0);
            }

            // 下部キャップ用のテクスチャー座標
            float[] quadTexVertex = new float[2 + 8 * 2 + 2]; // 2*10
            // Uses the same pattern as the top-cap coordinates, for the bottom cap fan.
            index = 0;
            quadTexVertex[index++] = 0.0f;
            quadTexVertex[index++] = 0.0f;
            for (int k = 0; k < 8; k++) {
                quadTexVertex[index++] = (k & 1) == 0 ? 0.0f : 1.0f;
                quadTexVertex[index++] = 1.0f;
            }
            quadTexVertex[index++] = quadTexVertex[2];
            quadTexVertex[index++] = quadTexVertex[3];
            // バッファを構築
            ByteBuffer quadTexByteBuffer = ByteBuffer.allocateDirect(120);
            quadTexByteBuffer.order(ByteOrder.nativeOrder());
            quadTexCoords = quadTexByteBuffer.asFloatBuffer();
            quadTexCoords.put(quadTexVertex);
            quadTexCoords.position(0);
        }
    }

    //-----------------------------------------------
    // テクスチャーを生成する
    //-----------------------------------------------
    public void createTextures() {
        // テクスチャーのハンドルを作成
        int[] textures = new int[2];
        // Needs a current GL context; this must run before draw, which binds these handles.
        GLES20.glGenTextures(2, textures, 0);

        for (int i = 0; i < 2; i++) {
            // テクスチャーを作成
            textureIds[i] = textures[i];
            Bitmap canvas = Bitmap.createBitmap(
                    64, 64,
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(canvas);
            if (i == 0) {
                // Slot 0, used in night mode, is a translucent red (alpha 220); slot 1 is a
                // translucent grey.
                c.drawARGB(220, 200, 0, 0);
            } else {
                c.drawARGB(220, 120, 120, 120);
            }

            // テクスチャーをアップロード
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                    GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            // texImage2D copies the pixels into GL, which is why the bitmap can be recycled
            // straight after.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, canvas, 0);
            canvas.recycle();
        }
    }
    //---------------------
    // 特定の球体を描画する
    //----------------------
    public void draw(ShaderProgram.ShaderHandles shaderHandles, boolean nightMode
    ) {

            // nightMode selects texture 0 together with the radius 0.5 shell; otherwise texture 1
            // and the radius 100 shell are used.
            int index = nightMode ? 0 : 1;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[index]);

            // テクスチャーユニットを0に指定
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glUniform1i(shaderHandles.textureHandle, 0);

            // アルファチャンネル作成用のテクスチャー座標
            GLES20.glVertexAttribPointer(
                    shaderHandles.texCoordHandle, 2, GLES20.GL_FLOAT, false,
                    0, quadVertices);

            // 上面
            GLES20.glVertexAttribPointer(
                    shaderHandles.positionHandle, 3, GLES20.GL_FLOAT, false,
                    0, upperCapBuffer[index]);
            // 10 vertices: the pole, the eight ring points and the closing point.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 10);

            // テクスチャー座標を指定
            // 縦線
            for (int m = 0; m < 8; m++) {
                GLES20.glVertexAttribPointer(
                        shaderHandles.texCoordHandle, 2, GLES20.GL_FLOAT, false,
                        0, meridianTexCoords[m]);
                // 座標
                GLES20.glVertexAttribPointer(
                        shaderHandles.positionHandle, 3, GLES20.GL_FLOAT, false,
                        0, meridianBuffers[index][m]);
                // Each band is a 10-vertex strip pairing the left and right meridian points at
                // each latitude row.
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 10);
            }
            // アルファチャンネル作成用のテクスチャー座標
            GLES20.glVertexAttribPointer(
                    shaderHandles.texCoordHandle, 2, GLES20.GL_FLOAT, false,
                    0, quadTexCoords);
            // 底面
            GLES20.glVertexAttribPointer(
                    shaderHandles.positionHandle, 3, GLES20.GL_FLOAT, false,
                    0, lowerCapBuffer[index]);
            // The bottom cap is drawn last with its own texture-coordinate buffer.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 10);

    }
}
