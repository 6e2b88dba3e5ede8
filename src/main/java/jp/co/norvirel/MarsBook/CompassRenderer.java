/*
 * Builds and draws a compass on the y = 0 plane with OpenGL ES 2.0: a ring of 24 points with
 * radius 0.8 for the horizon, and eight textured point sprites for the direction labels, placed
 * every 45 degrees on the same ring. The constructor builds only the ring. loadLabelTextures must
 * run on a thread with a current GL context to create the textures and fill labels; until then
 * drawLabels draws nothing. Both draw paths only supply the position attribute and issue the draw
 * call, so the caller must already have a program in use and the attribute array enabled.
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

public class CompassRenderer {
    public final float radius = 0.8f; // 円の半径

    // 方角ラベルのデータ保持用
    public ArrayList<DirectionLabel> labels;

    public HorizonCircle circle;

    // 内部クラス：地平線の円
    public class HorizonCircle {
        public FloatBuffer vertexBuffer;
        /**
         * 24 points at the constructor's 15-degree step cover exactly 360 degrees, so changing one
         * of these numbers means changing the other.
         */
        public final int vertexCount = 24; // 地平線用の円は24点で構成

        public HorizonCircle() {
            float[] vertices = new float[vertexCount * 3]; // xyz座標
            int index = 0;
            for (int i = 0; i < vertexCount; i++) {
                // Point i sits at 15*i degrees; for example, i = 6 gives 90 degrees, so x = 0 and
                // z = 0.8.
                double angle = 15 * i;
                vertices[index++] = (float) Math.cos(Math.toRadians(angle)) * radius;
                vertices[index++] = 0; // y=0の平面
                vertices[index++] = (float) Math.sin(Math.toRadians(angle)) * radius;
            }

            // A direct buffer in native byte order, 4 bytes per float, is what
            // glVertexAttribPointer needs for client-side vertex data. The position is reset to 0
            // so GL reads from the first vertex.
            ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
            bb.order(ByteOrder.nativeOrder());
            vertexBuffer = bb.asFloatBuffer();
            vertexBuffer.put(vertices);
            vertexBuffer.position(0);
        }

        public void draw(ShaderProgram.ShaderHandles shaderHandles) {
            GLES20.glVertexAttribPointer(shaderHandles.positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glLineWidth( 1.0f );
            GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, vertexCount);
        }
    }


    // 内部クラス：方角ラベル
    public class DirectionLabel {
        public int textureId;
        public FloatBuffer vertexBuffer;

        /**
         * position must hold exactly three floats; a longer array overflows the 12-byte buffer.
         */
        public DirectionLabel(int textureId, float[] position) {
            this.textureId = textureId;

            // 頂点バッファの作成
            ByteBuffer bb = ByteBuffer.allocateDirect(3 * 4);
            bb.order(ByteOrder.nativeOrder());
            vertexBuffer = bb.asFloatBuffer();
            vertexBuffer.put(position);
            vertexBuffer.position(0);
        }

        public void draw(ShaderProgram.ShaderHandles shaderHandles, float spriteScale) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(shaderHandles.textureHandle, 0);
            // The point size in pixels scales with spriteScale; for example, 0.5 gives 50.
            GLES20.glUniform1f(shaderHandles.pointSizeHandle, spriteScale*100.0f);
            GLES20.glVertexAttribPointer(shaderHandles.positionHandle, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
        }
    }

    public CompassRenderer()
    {
        labels = new ArrayList<>();
        circle = new HorizonCircle();
    }

    // 方角ラベルのテクスチャ作成
    public void loadLabelTextures(int lang) {
        // Row 0 is Japanese and row 1 is English. Both list the same eight directions in the same
        // order, starting from south.
        String[][] directions = {
                {"南", "南西", "西", "北西", "北", "北東", "東", "南東"},
                {"S","SW","W","NW","N","NE","E","SE"},
                    };
        // Any positive lang selects English, and 0 keeps Japanese.
        if( lang>0 )
            lang=1;
        int[] textures = new int[directions[lang].length];
        GLES20.glGenTextures(directions[lang].length, textures, 0);

        // Each call generates eight new textures and appends eight new labels; labels from earlier
        // calls stay in the list.
        for (int i = 0; i < directions[lang].length; i++) {
            float[] position = new float[3];
            // Label i is placed at 45*i degrees: i = 0 (south) lands at x = 0.8, z = 0, and i = 2
            // (west) lands at x = 0, z = 0.8. The order of the directions in the rows must
            // therefore follow this angle step.
            double angle = 45 * i;
            position[0] = (float) Math.cos(Math.toRadians(angle)) * radius;
            position[1] = 0;
            position[2] = (float) Math.sin(Math.toRadians(angle)) * radius;
            labels.add(new DirectionLabel(textures[i], position));


            // テクスチャの作成
            int size = 128;
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();

            paint.setTextSize(28);
            paint.setAntiAlias(true);
            paint.setColor(Color.rgb(120,200,200)); // シアンっぽく
            float width = paint.measureText(directions[lang][i]);
            canvas.drawText(directions[lang][i], size/2.0f - width/2.0f, 100, paint);

            // OpenGLテクスチャとしてバインド
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            // ここを合わせないとテクスチャが表示されないことあり.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            // texImage2D has already copied the pixels into GL, so the bitmap's memory can be
            // released at once.
            bitmap.recycle();
        }
    }

    public void drawCircle( ShaderProgram.ShaderHandles shaderHandles ) {
        circle.draw( shaderHandles );
    }

    public void drawLabels( ShaderProgram.ShaderHandles shaderHandles, float spriteScale ) {
        for (int i = 0; i < labels.size(); i++) {
            DirectionLabel label = labels.get(i);
            label.draw(shaderHandles, spriteScale);
        }
    }

}
