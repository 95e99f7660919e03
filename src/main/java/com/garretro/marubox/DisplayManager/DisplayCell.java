/*
 * One tile of a GL surface. draw paints the tile's screen rectangle black, draws the latest
 * decoded frame through the YUV renderer once one has been marked dirty, and can then add an
 * outline. updateRect keeps a top-left logical rectangle and a bottom-left GL rectangle in step,
 * and resetTransform clears the renderer's zoom and pan. The cell object is the lock shared with
 * the decode thread and with surface setup, so renderer state changes only while it is held. The
 * static screen size must be set before updateRect is called.
 */
package com.garretro.marubox.DisplayManager;

import android.graphics.Rect;
import android.opengl.GLES20;

public final class DisplayCell extends GLES20 {
    /**
     * Layout in view coordinates with a top-left origin, as passed to updateRect.
     */
    public Rect logicalRect;
    /**
     * The same area in GL viewport coordinates with a bottom-left origin; every draw call uses
     * this one.
     */
    public Rect screenRect;
    /**
     * Set by the decode thread after it hands a frame to the renderer. draw never clears it, so
     * after the first frame the video is redrawn on every call.
     */
    public boolean dirty;
    /**
     * Surface size in pixels, shared by all cells and written by onSurfaceChanged.
     */
    public static int screenWidth;
    public static int screenHeight;
    public YuvRenderer renderer;
    public SolidColorProgram program;
    public boolean bordered;
    public boolean selected;
    public boolean visible;

    public final void draw() {
        SolidColorProgram program = this.program;
        Rect screenRect = this.screenRect;
        float width = screenRect.width();
        float height = screenRect.height();
        // Two triangles in strip order cover the whole viewport: bottom-left, bottom-right,
        // top-left, top-right.
        float fillCoords[] = { 0.0F, 0.0F, width, 0.0F, 0.0F, height, width, height,};
        final float[] primaryColor = new float[] {0.0F, 0.0F, 0.0F, 1.0F};
        program.drawQuad(screenRect, fillCoords, primaryColor);
        glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);

        Rect cellRect;
        if (this.dirty) {
            YuvRenderer renderer = this.renderer;
            cellRect = this.screenRect;
            // Locks the cell, as the decode thread and resetTransform do, while its textures are
            // updated and drawn.
            synchronized(this) {
                // Textures are rebuilt when the aligned video size no longer matches them, for
                // example after the stream changes resolution.
                if (ShaderProgram.alignedSize(renderer.videoWidth) != renderer.textureWidth
                        || ShaderProgram.alignedSize(renderer.videoHeight) != renderer.textureHeight) {
                    renderer.createTextures();
                }
                renderer.updateTextures();
                renderer.render(cellRect);
            }
        }

        // outline: green and 2px wide when selected, grey and 1px otherwise
        if (bordered) {
            SolidColorProgram colorProg = this.program;
            Rect cellRect2 = this.screenRect;
            boolean isSelected = this.selected;
            float thickness = 1.0f;
            float offset = 1.0f;

            float maxX = cellRect2.width();
            float maxY = cellRect2.height();
            float[] vertexCoords = {0,0,0,0,0,0,0,0};
            float[] color = {0.0F, 0.0F, 0.0F, 0.0F};

            if (isSelected) {
                color[0] = 0;
                color[1] = 1;
                color[2] = 0;
                color[3] = 1;

                offset = 1;
                thickness = 2;
            }
            else {
                color[0] = 0.5f;
                color[1] = 0.5f;
                color[2] = 0.5f;
                color[3] = 1;

                thickness = 1;
                offset = 0.5F;
            }

            // The inset keeps the line inside the viewport. For a 200x100 cell that is not
            // selected, the corners run from (0.5, 0.5) to (199.5, 99.5).
            maxX -= offset;
            maxY -= offset;
            vertexCoords[0] = offset;
            vertexCoords[1] = offset;
            vertexCoords[2] = maxX;
            vertexCoords[3] = offset;
            vertexCoords[4] = maxX;
            vertexCoords[5] = maxY;
            vertexCoords[6] = offset;
            vertexCoords[7] = maxY;

            colorProg.drawQuad(cellRect2, vertexCoords, color);

            GLES20.glLineWidth(thickness);
            GLES20.glDrawArrays(GLES20.GL_LINE_LOOP, 0, 4);
        }
    }

    public final synchronized void resetTransform() {
        YuvRenderer renderer = this.renderer;
        if (renderer != null) {
            renderer.scale = 1;
            renderer.offsetX = 0;
            renderer.offsetY = 0;
        }
    }

    public final void updateRect(Rect rect) {
        logicalRect.set(rect);

        // GL viewport origin is bottom-left, so the top edge is flipped
        int height = rect.height();
        // For example, with screenHeight 1080 and a rect whose top is 100 and height is 300,
        // glBottom is 680, so screenRect spans 680 to 980.
        int glBottom = DisplayCell.screenHeight - rect.height() - rect.top;
        int left = rect.left;
        int right = rect.right;
        screenRect.set(left, glBottom, right, height + glBottom);
    }
}
