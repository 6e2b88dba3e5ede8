/*
 * Turns a series of horizon coordinates that may contain null gaps into a single GL line strip.
 * The one-argument constructor places each point on a sphere of radius 8 from its altitude and
 * azimuth. The two-argument constructor instead scales the point from Ephemeris.toPoint by that
 * coordinate's own radius. Both constructors drop interior nulls. If the first or last entry is
 * null, line stays null and draw does nothing.
 */
package jp.co.norvirel.MarsBook;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

//
// 天体の軌跡を折れ線でプロット
//
public class OrbitPolyline {

    // 天体の軌跡
    public class PolylineSegment {
        public FloatBuffer vertices;
        public final float radius = 8.0f;   // 天球の半径
        /**
         * Equals the number of points passed in, after nulls have been removed.
         */
        public final int vertexCount;

        /**
         * Only the first pos_count entries are read, so later slots may be null.
         */
        public PolylineSegment(CoordMath.HorizonCoord[] pos, int pos_count) {
            final int coordsPerVertex = 3;
            float[] vertexData = new float[pos_count * coordsPerVertex];
            int index = 0;

            // 星座盤上の座標に変換する
            for (int i = 0; i < pos_count; i++) {
                // 球面座標をCartesian座標に変換
                float X = radius * (float)Math.cos(pos[i].altitude);
                // Altitude and azimuth are used as radians, and x is negated: altitude 0 with
                // azimuth 0 gives (-8, 0, 0).
                vertexData[index++] = -X * (float)Math.cos((pos[i].azimuth));
                vertexData[index++] = radius * (float)Math.sin(pos[i].altitude);
                vertexData[index++] = X * (float)Math.sin(pos[i].azimuth);
            }

            // Allocate a buffer
            ByteBuffer bb = ByteBuffer.allocateDirect(vertexData.length *4);
            bb.order(ByteOrder.nativeOrder());
            vertices = bb.asFloatBuffer();
            vertices.put(vertexData);
            vertices.position(0);

            // index has advanced by 3 per point, so this equals pos_count.
            vertexCount = index / coordsPerVertex;
        }

        /**
         * radius[i] scales cartesian_pos[i]; both arrays must hold at least pos_count entries.
         */
        public PolylineSegment(CoordMath.Point2D[] cartesian_pos,
                               int pos_count,
                               float[] radius) {
            final int coordsPerVertex = 3;
            float[] vertexData = new float[pos_count * coordsPerVertex];
            int index = 0;

            // 星座盤上の座標に変換する
            for (int i = 0; i < pos_count; i++) {
                // Axes are remapped: x is negated, the point's z becomes GL y, and its y becomes
                // GL z.
                vertexData[index++] = -radius[i] * cartesian_pos[i].x;  // X
                vertexData[index++] = radius[i] * cartesian_pos[i].z;  // Y
                vertexData[index++] = radius[i] * cartesian_pos[i].y;  // Z
            }

            // Allocate a buffer
            ByteBuffer bb = ByteBuffer.allocateDirect(vertexData.length *4);
            bb.order(ByteOrder.nativeOrder());
            vertices = bb.asFloatBuffer();
            vertices.put(vertexData);
            vertices.position(0);

            vertexCount = index / coordsPerVertex;
        }

        public void draw(ShaderProgram.ShaderHandles shaderHandles, boolean emphasize) {
            GLES20.glVertexAttribPointer(
                    shaderHandles.positionHandle, 3, GLES20.GL_FLOAT, false,
                    0, vertices);

            // 描画
            GLES20.glLineWidth(emphasize ? 4.0f : 2.0f);
            // Draws an open polyline through every vertex in order.
            GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, vertexCount);
        }
    }

    /**
     * Stays null when a constructor returns early because of a null end point.
     */
    public PolylineSegment line = null;

    //------------------
    // 球面座標コンストラクタ
    //------------------
    public OrbitPolyline(CoordMath.HorizonCoord[] position) {
        // An empty array fails at position[0] with an index exception.
        int pos_count = position.length;

        // 最初と最後の点をチェック
        if (position[0] == null || position[pos_count - 1] == null)
            return;

        // Sized to the full input length; only the first index entries are filled.
        CoordMath.HorizonCoord[] posData = new CoordMath.HorizonCoord[pos_count];

        // null でない点を集める
        int index = 0;
        for (int i = 0; i < pos_count; i++) {
            if (position[i] != null) {
                posData[index++] = position[i];
            }
        }
        // Because interior nulls were skipped, the strip joins the neighbours on either side of
        // each gap directly.
        line = new PolylineSegment(posData, index);
    }
    //------------------
    // 距離付き球面座標コンストラクタ
    //------------------
    public OrbitPolyline(CoordMath.HorizonCoord[] position, boolean dummy) {
        // The boolean only selects this overload and is not read.
        int pos_count = position.length;

        // 最初と最後の点をチェック
        if (position[0] == null || position[pos_count - 1] == null)
            return;

        Ephemeris ephemeris = new Ephemeris();
        float[] radius = new float[pos_count];
        CoordMath.Point2D[] cartesian = new CoordMath.Point2D[pos_count];

        // null でない点を集める
        int index = 0;
        for (int i = 0; i < pos_count; i++) {
            if (position[i] != null) {
                // radius and cartesian share the compacted index, so they stay paired.
                radius[index] = position[i].radius;
                cartesian[index] = ephemeris.toPoint(position[i]);
                index++;
            }
        }
        line = new PolylineSegment(cartesian, index, radius);
    }

    //------------------------------------------
    // セグメントをOpenGLに送って描画する
    //------------------------------------------
    public void draw(ShaderProgram.ShaderHandles shaderHandles, boolean emphasize) {
        // Skips drawing when construction returned early.
        if (line != null) {
            line.draw(shaderHandles, emphasize);
        }
    }

}
