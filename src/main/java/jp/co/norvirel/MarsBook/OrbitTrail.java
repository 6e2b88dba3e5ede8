/*
 * Places a body's path on a sky sphere of radius 8 and splits it into three line strips. The start
 * strip holds the first point and the second, the middle strip holds all non-null interior points,
 * and the end strip holds the second-to-last point and the last. drawMiddle and drawEnds let the
 * middle and the two end pieces be drawn separately. If the first or last input is null, no
 * segment is built and both draw methods do nothing.
 */
package jp.co.norvirel.MarsBook;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

//
// 天体の軌跡を天球上にプロット
//
public class OrbitTrail {

    // 天体の軌跡
    public class PathSegment {
        /**
         * Direct buffer of x,y,z floats, three per point.
         */
        public FloatBuffer vertices;
        public final float radius = 8.0f;   // 天球の半径
        public final int vertexCount;

        public PathSegment(CoordMath.HorizonCoord[] pos, int pos_count) {
            final int coordsPerVertex = 3;
            float[] vertexData = new float[pos_count * coordsPerVertex];
            int index = 0;

            // 星座盤上の座標に変換する
            for (int i = 0; i < pos_count; i++) {
                // 経度を星座盤上の角度に変換
                float root_angle = (float)Math.toDegrees(pos[i].azimuth) + 180.0f;
                // The azimuth is turned by 180° and wrapped into [0, 360): π/2 gives 270, and 3π/2
                // gives 450, then 90.
                if (root_angle >= 360.0f)
                    root_angle -= 360.0f;
                if (root_angle < 0.0f)
                    root_angle += 360.0f;

                // 球面座標をCartesian座標に変換
                float declination = (float)Math.toDegrees(pos[i].altitude);
                // The altitude is converted to degrees and back, so its value is unchanged.
                float X = radius * (float)Math.cos(Math.toRadians(declination));
                vertexData[index++] = X * (float)Math.cos((Math.toRadians(root_angle)));
                vertexData[index++] = radius * (float)Math.sin(Math.toRadians(declination));
                vertexData[index++] = X * (float)Math.sin(Math.toRadians(root_angle));
            }

            // Allocate a buffer
            ByteBuffer bb = ByteBuffer.allocateDirect(vertexData.length *4);
            bb.order(ByteOrder.nativeOrder());
            vertices = bb.asFloatBuffer();
            vertices.put(vertexData);
            vertices.position(0);

            vertexCount = index / coordsPerVertex;
        }

        public void draw(ShaderProgram.ShaderHandles shaderHandles) {
            GLES20.glVertexAttribPointer(
                    shaderHandles.positionHandle, 3, GLES20.GL_FLOAT, false,
                    0, vertices);

            // 描画
            GLES20.glLineWidth(vertexCount > 2 ? 5.0f : 2.0f);
            // Strips with more than two vertices are drawn 5 wide; the one- or two-point end
            // strips are drawn 2 wide.
            GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, vertexCount);
        }
    }

    public PathSegment startSegment = null;
    public PathSegment middleSegment = null;
    public PathSegment endSegment = null;

    //------------------
    // コンストラクタ
    //------------------
    public OrbitTrail(CoordMath.HorizonCoord[] position) {
        // Needs at least two elements, because position[1] is read below without a length check.
        int pos_count = position.length;

        // 最初と最後の点をチェック
        if (position[0] == null || position[pos_count - 1] == null)
            return;

        {
            // Scratch array reused for all three segments; each PathSegment copies what it needs
            // into its own buffer.
            CoordMath.HorizonCoord[] posData = new CoordMath.HorizonCoord[pos_count];

            // "中間" セグメント
            int index = 0;
            // Covers indices 1 to pos_count-2; with exactly two inputs the loop is skipped and the
            // middle segment has 0 vertices.
            for (int i = 1; i <= pos_count - 2; i++) {
                if (position[i] != null) {
                    posData[index++] = position[i];
                }
            }
            middleSegment = new PathSegment(posData, index);

            // スタートセグメント
            index = 0;
            // The start segment always has the first point, plus the second point when that one is
            // not null.
            posData[index++] = position[0];
            if (position[1] != null)
                posData[index++] = position[1];
            startSegment = new PathSegment(posData, index);

            // エンドセグメント
            index = 0;
            if (position[pos_count - 2] != null)
                posData[index++] = position[pos_count - 2];
            posData[index++] = position[pos_count - 1];
            // The end segment always has the last point, preceded by the second-to-last point when
            // that one is not null.
            endSegment = new PathSegment(posData, index);
        }
    }

    //------------------------------------------
    // セグメント(中間)をOpenGLに送って描画する
    //------------------------------------------
    public void drawMiddle(ShaderProgram.ShaderHandles shaderHandles) {
        // startSegment is set alongside middleSegment and endSegment, so testing it guards all
        // three.
        if (startSegment != null) {
            middleSegment.draw(shaderHandles);
        }
    }

    //-------------------------------------------
    // セグメント(始点・終点)をOpenGLに送って描画する
    //-------------------------------------------
    public void drawEnds(ShaderProgram.ShaderHandles shaderHandles) {
        if (startSegment != null) {
            startSegment.draw(shaderHandles);
            endSegment.draw(shaderHandles);
        }
    }

}
