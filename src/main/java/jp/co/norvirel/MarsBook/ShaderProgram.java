/*
 * Compiles and links three GLSL ES 2.0 programs when constructed, and keeps each program's id and
 * variable locations in a ShaderHandles. Before drawing, a caller passes one of the three handle
 * sets to use(), which binds it and sets the shared matrix and colour uniforms. The caller then
 * issues its own vertex setup and draw calls with the returned handles. Each program declares only
 * some of the six names, so the locations it lacks hold -1. Construction needs a current GL
 * context.
 */
package jp.co.norvirel.MarsBook;

import android.opengl.GLES20;

/**
 * 星図で使うシェーダー: 単色の線、gl_PointCoord でテクスチャを貼るポイントスプライト、
 * テクスチャ座標付きの三角形ストリップ。描画の前に use() で切り替える。
 */
public class ShaderProgram {

	/**
	 * Holds a linked program and its locations, which are looked up after linking; any name the
	 * program does not declare is stored as -1. For example, lines has only aPosition, uMatrix and
	 * uColor, and textured has no uPointSize.
	 */
	public static class ShaderHandles {
		public int program;
		public int positionHandle;
		public int texCoordHandle;
		public int textureHandle;
		public int pointSizeHandle;
		public int matrixHandle;
		public int colorHandle;
	}

	private static final String LINE_VERTEX =
			"uniform mat4 uMatrix;\n"
			+ "attribute vec4 aPosition;\n"
			+ "void main() { gl_Position = uMatrix * aPosition; }\n";

	/**
	 * One uniform sets gl_PointSize, so every point in a single draw call has the same size.
	 */
	private static final String SPRITE_VERTEX =
			"uniform mat4 uMatrix;\n"
			+ "uniform float uPointSize;\n"
			+ "attribute vec4 aPosition;\n"
			+ "void main() { gl_Position = uMatrix * aPosition; gl_PointSize = uPointSize; }\n";

	private static final String TEXTURED_VERTEX =
			"uniform mat4 uMatrix;\n"
			+ "attribute vec4 aPosition;\n"
			+ "attribute vec2 aTexCoord;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() { gl_Position = uMatrix * aPosition; vTexCoord = aTexCoord; }\n";

	private static final String LINE_FRAGMENT =
			"precision mediump float;\n"
			+ "uniform vec4 uColor;\n"
			+ "void main() { gl_FragColor = uColor; }\n";

	/**
	 * gl_PointCoord runs from 0 to 1 across each point's square, so the whole texture covers every
	 * point and is tinted by multiplying with uColor.
	 */
	private static final String SPRITE_FRAGMENT =
			"precision mediump float;\n"
			+ "uniform sampler2D uTexture;\n"
			+ "uniform vec4 uColor;\n"
			+ "void main() { gl_FragColor = texture2D(uTexture, gl_PointCoord) * uColor; }\n";

	/**
	 * The texture colour is multiplied by uColor, so a colour alpha below 1 fades the whole mesh.
	 * The globe, for example, is drawn with alpha 0.25.
	 */
	private static final String TEXTURED_FRAGMENT =
			"precision mediump float;\n"
			+ "uniform sampler2D uTexture;\n"
			+ "uniform vec4 uColor;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() { gl_FragColor = texture2D(uTexture, vTexCoord) * uColor; }\n";

	public final ShaderHandles lines;
	public final ShaderHandles sprites;
	public final ShaderHandles textured;

	/** GL のコンテキストがあるスレッドで作ること。 */
	public ShaderProgram() {
		lines = link(LINE_VERTEX, LINE_FRAGMENT);
		sprites = link(SPRITE_VERTEX, SPRITE_FRAGMENT);
		textured = link(TEXTURED_VERTEX, TEXTURED_FRAGMENT);
	}

	/**
	 * Attributes and uniforms get their locations when the program is linked, so they are queried
	 * only after glLinkProgram.
	 */
	private ShaderHandles link(String vertexSource, String fragmentSource) {
		ShaderHandles h = new ShaderHandles();
		h.program = GLES20.glCreateProgram();
		GLES20.glAttachShader(h.program, compile(GLES20.GL_VERTEX_SHADER, vertexSource));
		GLES20.glAttachShader(h.program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
		GLES20.glLinkProgram(h.program);
		h.positionHandle = GLES20.glGetAttribLocation(h.program, "aPosition");
		h.texCoordHandle = GLES20.glGetAttribLocation(h.program, "aTexCoord");
		h.textureHandle = GLES20.glGetUniformLocation(h.program, "uTexture");
		h.pointSizeHandle = GLES20.glGetUniformLocation(h.program, "uPointSize");
		h.matrixHandle = GLES20.glGetUniformLocation(h.program, "uMatrix");
		h.colorHandle = GLES20.glGetUniformLocation(h.program, "uColor");
		return h;
	}

	/**
	 * Returns the shader object name so that link can attach it to the program.
	 */
	private int compile(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	/**
	 * プログラムを切り替え、頂点属性を有効にして行列と色を設定する。
	 */
	public ShaderHandles use(ShaderHandles h, float[] matrix, float[] color) {
		GLES20.glUseProgram(h.program);
		GLES20.glEnableVertexAttribArray(h.positionHandle);
		// Only the textured program declares aTexCoord; in the other two the location is -1, and
		// that is not a valid attribute index to enable.
		if (h.texCoordHandle >= 0) {
			GLES20.glEnableVertexAttribArray(h.texCoordHandle);
		}
		// The matrix is 16 floats in column-major order, with no transpose, which ES 2.0 requires.
		// The colour is 4 floats in RGBA order. All three programs declare uMatrix and uColor.
		GLES20.glUniformMatrix4fv(h.matrixHandle, 1, false, matrix, 0);
		GLES20.glUniform4fv(h.colorHandle, 1, color, 0);
		// Returning h lets callers write h = shaders.use(...) and go straight to their draw calls.
		return h;
	}
}
