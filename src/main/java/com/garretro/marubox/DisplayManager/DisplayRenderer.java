/*
 * Drives the GL thread for the multi-cell view. onSurfaceCreated gives every cell a new YUV
 * renderer and a new solid-colour program while holding that cell's lock. onSurfaceChanged stores
 * the surface size and asks the view to relayout. onDrawFrame clears the screen and draws the
 * visible cells, with the active one last. The per-cell GL objects are rebuilt on every surface
 * creation.
 */
package com.garretro.marubox.DisplayManager;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class DisplayRenderer implements GLSurfaceView.Renderer {
    public final DisplayManagerView view;

    public DisplayRenderer(DisplayManagerView view) {
        super();
        this.view = view;
    }


    @Override
    public final void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        DisplayCell cell;
        for(int i = 0; i < view.cellCount; ++i) {
            cell = (DisplayCell) view.cells[i].first;

            // Skipping the active cell here keeps it from being drawn twice. It is drawn below
            // even when it is not marked visible.
            if (cell.visible && cell != view.activeCell)
                cell.draw();
        }

        // the active cell is drawn last so it stays on top
        view.activeCell.draw();
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        // These are stored before relayout because updateRect reads screenHeight.
        DisplayCell.screenWidth = width;
        DisplayCell.screenHeight = height;

        view.relayout();
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // A row alignment of 1 lets texture uploads take planes whose width is not a multiple of
        // 4, as odd-sized YUV chroma planes can be.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);

        for(int i = 0; i < view.cellCount; ++i) {
            DisplayCell cell = (DisplayCell) view.cells[i].first;
            // Holding the cell's lock keeps the decode thread from calling setFrame on a renderer
            // that is being replaced.
            synchronized(cell) {
                cell.renderer = null;
                cell.program = null;

                YuvRenderer yuvRenderer = new YuvRenderer();
                yuvRenderer.attribHandles = new int[2];
                yuvRenderer.uniformHandles = new int[4];
                yuvRenderer.textureIds = new int[3];
                yuvRenderer.scale = 1;
                yuvRenderer.offsetX = 0;
                yuvRenderer.offsetY = 0;
                yuvRenderer.texturesCreated = false;

                cell.renderer = yuvRenderer;
                SolidColorProgram solidColorProgram = new SolidColorProgram();

                solidColorProgram.attribHandles = new int[1];
                solidColorProgram.uniformHandles = new int[2];

                cell.program = solidColorProgram;

                cell.renderer.init();
                cell.program.init();
            }
        }
    }
}
