/*
 * Flat-colour GL program used for cell backgrounds and outlines. init compiles the shaders and
 * caches the locations of the matrix, colour and position inputs. drawQuad then sets the viewport
 * to a screen rectangle, loads a pixel-unit orthographic matrix, and binds the vertices and
 * colour. The caller issues glDrawArrays afterwards with the primitive it wants. The handle arrays
 * must be allocated, and init must have run on the GL thread, before drawQuad is called.
 */
package com.garretro.marubox.DisplayManager;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;

/**
 * Primitive rendering - flat color.
 */
public final class SolidColorProgram extends ShaderProgram {
    public int[] uniformHandles;
    public int[] attribHandles;


    public final void init() {
        String vertexSrc = "#ifdef GL_ES\n"
                + "precision highp float;\n"
                + "#endif\n"
                + "uniform mat4 modelViewProjectionMatrix;\n"
                + "#if __VERSION__ >= 140\n"
                + "in vec4 inPosition;\n"
                + "#else\n"
                + "attribute vec4 inPosition;\n"
                + "#endif\n"
                + "void main(void) {\n"
                + "    gl_Position = modelViewProjectionMatrix * inPosition;\n"
                + "}\n";

        String fragmentSrc = "#ifdef GL_ES\n"
                + "precision highp float;\n"
                + "#endif\n"
                + "uniform vec4 color;\n"
                + "void main(void) {\n"
                + "#if __VERSION__ >= 140\n"
                + "    fragColor = color;\n"
                + "#else\n"
                + "    gl_FragColor = color;\n"
                + "#endif\n"
                + "}\n";


        // If createProgram fails, the handle arrays keep their zero values and no uniforms or
        // attributes are looked up.
        if (!createProgram(vertexSrc, fragmentSrc))
            return;
        GLES20.glUseProgram(programId);
        uniformHandles[0] = GLES20.glGetUniformLocation(programId, "modelViewProjectionMatrix");
        uniformHandles[1] = GLES20.glGetUniformLocation(programId, "color");
        attribHandles[0] = GLES20.glGetAttribLocation(programId, "inPosition");
    }

    public final void drawQuad(Rect screenRect, float[] vertexCoords, float[] color) {
        float[] modelViewProjMatrix = new float[16];
        float[] projMatrix = new float[16];
        float[] modelMatrix = new float[16];

        final float width = screenRect.width();
        final float height = screenRect.height();

        // The viewport clips drawing to the cell, so coordinates are relative to the cell's
        // bottom-left corner.
        GLES20.glViewport(screenRect.left, screenRect.top, (int)width, (int)height);

        // Maps 0..width and 0..height to clip space, so vertices are given in pixels within the
        // cell; for example, (width, height) lands on the viewport's top-right corner.
        Matrix.orthoM(projMatrix, 0, 0, width, 0, height, -1, 1);
        // With an identity model matrix, the product below equals the projection.
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.multiplyMM(modelViewProjMatrix, 0, projMatrix, 0, modelMatrix, 0);

        GLES20.glUseProgram(programId);

        GLES20.glUniformMatrix4fv(uniformHandles[0], 1, false, modelViewProjMatrix, 0);
        GLES20.glUniform4fv(uniformHandles[1], 1, color, 0);

        GLES20.glEnableVertexAttribArray(attribHandles[0]);
        // Two floats per vertex, tightly packed. With a client-side array, GL reads the buffer
        // when glDrawArrays runs, so the coordinates must still be in it at that point.
        GLES20.glVertexAttribPointer(attribHandles[0], 2, GLES20.GL_FLOAT, false, 0, asFloatBuffer(vertexCoords));
    }
}
