/*
 * Renders one I420 picture with a three-texture GL program. init compiles the shaders and looks up
 * their locations; setFrame copies a picture into three direct plane buffers; createTextures sizes
 * the GL textures to the aligned video size; updateTextures uploads the planes; render draws a
 * zoomed, panned quad into the cell. createTextures reads the size the last setFrame stored, so it
 * must run after a frame arrives and again whenever the video size changes. attribHandles and
 * uniformHandles are written by init but not created here, so they must be allocated beforehand.
 */
package com.garretro.marubox.DisplayManager;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;

/**
 * Draws one I420 picture into a cell. setFrame may be called from any thread; every other method
 * must run on the GL thread with the renderer locked (DisplayCell.draw does both).
 */
public final class YuvRenderer extends ShaderProgram {
    /**
     * Slot 0 holds the inPosition location and slot 1 the inTexCoord location.
     */
    public int[] attribHandles;
    /**
     * Slots 0 to 2 hold the Y, U and V sampler locations and slot 3 the
     * modelViewProjectionMatrix location.
     */
    public int[] uniformHandles;
    /**
     * Holds the Y, U and V texture ids, in that order, matching sampler slots 0 to 2.
     */
    public int[] textureIds;
    /**
     * Zoom and pan set by gestures: scale 1 with no offset fills the cell.
     */
    public float scale;
    public float offsetX;
    public float offsetY;
    /**
     * Set once createTextures has run; render and updateTextures do nothing until then.
     */
    public boolean texturesCreated;

    /**
     * The picture size from the last accepted setFrame.
     */
    public int videoWidth;
    public int videoHeight;
    /**
     * The aligned size the textures were created with, always a multiple of 16 and at least the
     * video size.
     */
    public int textureWidth;
    public int textureHeight;
    /**
     * Direct buffers so glTexSubImage2D can read them without copying; U and V always have the
     * same capacity.
     */
    public ByteBuffer yPlane;
    public ByteBuffer uPlane;
    public ByteBuffer vPlane;

    public final void init() {
        // The vertex shader moves each pixel-space corner through the matrix and passes its
        // texture coordinate on unchanged.
        String vertexSrc = "uniform mat4 modelViewProjectionMatrix;\n"
                + "attribute vec4 inPosition;\n"
                + "attribute vec2 inTexCoord;\n"
                + "varying vec2 texCoord;\n"
                + "void main(void) {\n"
                + "    gl_Position = modelViewProjectionMatrix * inPosition;\n"
                + "    texCoord = inTexCoord;\n"
                + "}\n";

        // BT.601 limited range to RGB.
        String fragmentSrc = "#ifdef GL_ES\n"
                + "precision mediump float;\n"
                + "#endif\n"
                + "varying vec2 texCoord;\n"
                + "uniform sampler2D texY;\n"
                + "uniform sampler2D texU;\n"
                + "uniform sampler2D texV;\n"
                + "void main(void) {\n"
                + "    float y = 1.1643 * (texture2D(texY, texCoord).r - 0.0625);\n"
                + "    float u = texture2D(texU, texCoord).r - 0.5;\n"
                + "    float v = texture2D(texV, texCoord).r - 0.5;\n"
                + "    gl_FragColor = vec4(y + 1.5958 * v, y - 0.39173 * u - 0.8129 * v, y + 2.017 * u, 1.0);\n"
                + "}\n";

        // On a failed compile or link, init returns early and leaves programId and the handle
        // arrays as they were.
        if (!createProgram(vertexSrc, fragmentSrc))
            return;
        GLES20.glUseProgram(programId);
        uniformHandles[0] = GLES20.glGetUniformLocation(programId, "texY");
        uniformHandles[1] = GLES20.glGetUniformLocation(programId, "texU");
        uniformHandles[2] = GLES20.glGetUniformLocation(programId, "texV");
        uniformHandles[3] = GLES20.glGetUniformLocation(programId, "modelViewProjectionMatrix");
        attribHandles[0] = GLES20.glGetAttribLocation(programId, "inPosition");
        attribHandles[1] = GLES20.glGetAttribLocation(programId, "inTexCoord");
    }

    /**
     * Keeps a copy of the picture; the textures take it at the next draw. yuv holds the Y plane
     * (width * height bytes) followed by the U and V planes (a quarter of that each).
     */
    public final synchronized void setFrame(byte[] yuv, int width, int height) {
        // For example, 1280x720 gives ySize 921600 and cSize 640 * 360 = 230400, so yuv must hold
        // at least 1382400 bytes, 1.5 bytes per pixel.
        int ySize = width * height;
        int cSize = (width / 2) * (height / 2);
        // Invalid or too short input is dropped silently and the previous picture stays in the
        // buffers.
        if (yuv == null || width <= 0 || height <= 0 || yuv.length < ySize + 2 * cSize)
            return;
        // The planes are reallocated only when the picture size changes; checking U is enough,
        // since V is always allocated with it.
        if (yPlane == null || yPlane.capacity() != ySize || uPlane.capacity() != cSize) {
            yPlane = ByteBuffer.allocateDirect(ySize);
            uPlane = ByteBuffer.allocateDirect(cSize);
            vPlane = ByteBuffer.allocateDirect(cSize);
        }
        // clear resets the position before put, and position(0) afterwards lets GL read each plane
        // from its start.
        yPlane.clear();
        yPlane.put(yuv, 0, ySize).position(0);
        uPlane.clear();
        uPlane.put(yuv, ySize, cSize).position(0);
        vPlane.clear();
        vPlane.put(yuv, ySize + cSize, cSize).position(0);
        videoWidth = width;
        videoHeight = height;
    }

    /**
     * (Re)creates the three luminance textures at the aligned video size; chroma is half size.
     */
    public final void createTextures() {
        if (texturesCreated) {
            // The old textures are deleted before new ones are made, so repeated size changes do
            // not pile up texture objects.
            GLES20.glDeleteTextures(3, textureIds, 0);
        }
        textureWidth = alignedSize(videoWidth);
        textureHeight = alignedSize(videoHeight);
        // For example, 1920x1080 gives a 1920x1088 Y texture and 960x544 U and V textures.
        GLES20.glGenTextures(3, textureIds, 0);
        for (int i = 0; i < 3; i++) {
            int w = i == 0 ? textureWidth : textureWidth / 2;
            int h = i == 0 ? textureHeight : textureHeight / 2;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
            // Linear filtering without mipmaps and clamp-to-edge wrapping keep these
            // non-power-of-two textures usable in OpenGL ES 2.0.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // Passing null only reserves the storage; the pixels arrive later through
            // updateTextures.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, null);
        }
        texturesCreated = true;
    }

    /**
     * Uploads the current planes into the top-left video-size region of each texture; the padding
     * up to the aligned size is never written, and render crops it away.
     */
    public final void updateTextures() {
        // Does nothing before the textures exist or before the first frame has arrived.
        if (!texturesCreated || yPlane == null)
            return;
        ByteBuffer[] planes = {yPlane, uPlane, vPlane};
        for (int i = 0; i < 3; i++) {
            int w = i == 0 ? videoWidth : videoWidth / 2;
            int h = i == 0 ? videoHeight : videoHeight / 2;
            // Unit i receives plane i, the same unit render assigns to sampler i.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, w, h,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, planes[i]);
        }
    }

    /**
     * Fills the cell with the picture, zoomed by scale around the cell centre and moved by
     * offsetX/offsetY pixels (y grows downwards, as on screen).
     */
    public final void render(Rect cellRect) {
        // Nothing is drawn until createTextures has run, so the cell keeps whatever was last drawn
        // there.
        if (!texturesCreated)
            return;
        float width = cellRect.width();
        float height = cellRect.height();
        GLES20.glViewport(cellRect.left, cellRect.top, (int) width, (int) height);

        float[] projMatrix = new float[16];
        float[] modelMatrix = new float[16];
        float[] mvpMatrix = new float[16];
        // The orthographic projection maps 0..width and 0..height to clip space, so vertices can
        // be given in pixels.
        Matrix.orthoM(projMatrix, 0, 0, width, 0, height, -1, 1);
        Matrix.setIdentityM(modelMatrix, 0);
        // Translate to the centre plus the offset, scale, then translate back, so zoom pivots on
        // the cell centre. For example, width 1000, scale 2 and no offset map x=0 to -500 and
        // x=1000 to 1500, with the centre still at 500. offsetY is subtracted because GL's y axis
        // points up.
        Matrix.translateM(modelMatrix, 0, width / 2 + offsetX, height / 2 - offsetY, 0);
        Matrix.scaleM(modelMatrix, 0, scale, scale, 1);
        Matrix.translateM(modelMatrix, 0, -width / 2, -height / 2, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projMatrix, 0, modelMatrix, 0);

        // Only the video's part of the aligned textures is shown; picture row 0 is the top.
        float maxS = (float) videoWidth / textureWidth;
        // For example, 1920x1080 video gives maxS = 1 and maxT = 1080 / 1088, about 0.993, cutting
        // off the eight padding rows.
        float maxT = (float) videoHeight / textureHeight;
        // Triangle-strip order: bottom-left, bottom-right, top-left, top-right.
        float[] vertices = {0, 0, width, 0, 0, height, width, height};
        // t = maxT sits on the bottom vertices and t = 0 on the top ones, so the first uploaded
        // row, which lies at t = 0, appears at the top.
        float[] texCoords = {0, maxT, maxS, maxT, 0, 0, maxS, 0};

        GLES20.glUseProgram(programId);
        GLES20.glUniformMatrix4fv(uniformHandles[3], 1, false, mvpMatrix, 0);
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[i]);
            // Binds sampler uniform i to texture unit i, matching the texture bound just above.
            GLES20.glUniform1i(uniformHandles[i], i);
        }
        GLES20.glEnableVertexAttribArray(attribHandles[0]);
        // Each attribute holds two tightly packed floats per vertex (stride 0), in a buffer built
        // fresh on every draw.
        GLES20.glVertexAttribPointer(attribHandles[0], 2, GLES20.GL_FLOAT, false, 0, asFloatBuffer(vertices));
        GLES20.glEnableVertexAttribArray(attribHandles[1]);
        GLES20.glVertexAttribPointer(attribHandles[1], 2, GLES20.GL_FLOAT, false, 0, asFloatBuffer(texCoords));
        // Four strip vertices give the two triangles that cover the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
