/*
 * Shared GL plumbing for the renderers: shader compilation, program linking, texture size rounding
 * and direct float buffers for vertex data.
 */
package com.garretro.marubox.DisplayManager;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Base of the GL programs: compiles and links one vertex and one fragment shader. Every method
 * except alignedSize and asFloatBuffer must run on the GL thread.
 */
public class ShaderProgram {
    /**
     * Stays 0 until createProgram first succeeds.
     */
    public int programId;

    /**
     * Texture sizes are the video size rounded up to a multiple of 16, so that the half-size chroma
     * planes keep whole rows. For example 1280 stays 1280 and 720 becomes 720, 1080 becomes 1088.
     */
    public static int alignedSize(int size) {
        // Adding 15 and then clearing the low four bits rounds up to a multiple of 16: 1080 + 15 =
        // 1095, and 1095 & ~15 = 1088.
        return (size + 15) & ~15;
    }

    /**
     * Four bytes per float, in a direct buffer with native byte order, because GL reads vertex
     * arrays straight from that memory.
     */
    public static FloatBuffer asFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        // The position is reset to 0 after put so GL reads from the first value.
        buffer.position(0);
        return buffer;
    }

    /**
     * Returns 0, GL's "no object" value, when compilation fails, after deleting the shader;
     * createProgram checks for that 0.
     */
    public static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Returns false and keeps the previous programId when either shader fails to compile or the
     * program fails to link.
     */
    public final boolean createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertexShader == 0 || fragmentShader == 0) {
            return false;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            GLES20.glDeleteProgram(program);
            return false;
        }
        // programId is replaced only after a successful link, so a failed call leaves the earlier
        // program in use.
        programId = program;
        return true;
    }
}
