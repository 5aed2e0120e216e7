package com.pelsatec.smarthome.player.hsl;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws on its GLSurfaceView the decoded frames that the HSL SDK writes into it through
 * writeSample (YUV 4:2:0 planar), converting them to RGB in a shader.
 */
public class MyRender implements GLSurfaceView.Renderer {

    public interface RenderListener {
        /** A frame of a new size arrived: its byte count, width and height. */
        void initComplete(int size, int width, int height);

        void takePicture(byte[] rgbdata, int height, int width);
    }

    private static final String VERTEX_SHADER = "attribute vec2 pos; attribute vec2 tex; varying vec2 uv;"
            + "void main() { gl_Position = vec4(pos, 0.0, 1.0); uv = tex; }";
    private static final String FRAGMENT_SHADER = "precision mediump float; varying vec2 uv;"
            + "uniform sampler2D ty; uniform sampler2D tu; uniform sampler2D tv;"
            + "void main() { float y = texture2D(ty, uv).r; float u = texture2D(tu, uv).r - 0.5;"
            + " float v = texture2D(tv, uv).r - 0.5;"
            + " gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0); }";
    // x, y, u, v of the four corners, as a triangle strip
    private static final float[] QUAD = { -1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0 };

    private final GLSurfaceView view;
    private RenderListener listener;

    private final int[] textures = new int[3];
    private int program;
    private FloatBuffer quad;

    private ByteBuffer frame;
    private int width;
    private int height;
    private boolean fresh;

    public MyRender(GLSurfaceView view) {
        this.view = view;
        // must come before setRenderer
        view.setEGLContextClientVersion(2);
    }

    public void setListener(RenderListener listener) {
        this.listener = listener;
    }

    /**
     * Called by the SDK with each decoded frame.
     */
    public void writeSample(byte[] yuv, int width, int height) {
        int size = width * height * 3 / 2;
        boolean resized;
        synchronized (this) {
            resized = width != this.width || height != this.height;
            if (frame == null || frame.capacity() < size) {
                frame = ByteBuffer.allocateDirect(size);
            }
            frame.clear();
            frame.put(yuv, 0, size);
            this.width = width;
            this.height = height;
            fresh = true;
        }
        if (resized && listener != null) {
            listener.initComplete(size, width, height);
        }
        view.requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        GLES20.glUseProgram(program);

        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
        int pos = GLES20.glGetAttribLocation(program, "pos");
        int tex = GLES20.glGetAttribLocation(program, "tex");
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, quad);
        quad.position(2);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glEnableVertexAttribArray(tex);

        GLES20.glGenTextures(3, textures, 0);
        String[] samplers = { "ty", "tu", "tv" };
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplers[i]), i);
        }
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        synchronized (this) {
            fresh = frame != null;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (this) {
            if (frame == null) {
                return;
            }
            if (fresh) {
                int ySize = width * height;
                upload(0, 0, width, height);
                upload(1, ySize, width / 2, height / 2);
                upload(2, ySize + ySize / 4, width / 2, height / 2);
                fresh = false;
            }
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private void upload(int plane, int offset, int w, int h) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + plane);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[plane]);
        frame.position(offset);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE,
                GLES20.GL_UNSIGNED_BYTE, frame);
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
