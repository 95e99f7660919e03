/*
 * Builds the live view's GL surface: a fixed array of cells, each paired with a slot rectangle,
 * and a renderer that draws only on request. relayout divides the screen size held by DisplayCell
 * into a near-square grid and pushes each slot's rect to its cell. findCellAt does the reverse,
 * mapping a touch point to a slot index. relayout walks cellCount entries and findCellAt walks
 * gridCount, so cells must hold at least gridCount slots.
 */
package com.garretro.marubox.DisplayManager;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.Handler;

/**
 * The GL surface of the live view. It holds gridCount cells in a square grid; cells[i].first is
 * the DisplayCell in slot i and cells[i].second the slot's Rect in view coordinates. The live view
 * uses a single cell, so dragging cells is locked.
 */
public final class DisplayManagerView extends GLSurfaceView {

    /**
     * An untyped pair; the code always casts first to DisplayCell and second to Rect.
     */
    public static final class Slot {
        public Object first;
        public Object second;
    }

    /**
     * Grid positions used by the layout and hit tests, while cellCount is how many cells exist;
     * both are 1 here.
     */
    public final int gridCount;
    public final int cellCount;
    public final Slot[] cells;
    public DisplayCell activeCell;
    public int draggedIndex;
    /**
     * Starts locked, so a single cell is never dragged out of its slot.
     */
    public boolean dragLocked = true;
    public boolean scrolled;
    public boolean cellMoved;
    public float scale = 1.0f;
    public DisplayCallback callback;
    public Handler handler;

    public DisplayManagerView(Context context) {
        super(context);
        gridCount = 1;
        cellCount = 1;
        cells = new Slot[cellCount];
        for (int i = 0; i < cellCount; i++) {
            DisplayCell cell = new DisplayCell();
            cell.logicalRect = new Rect();
            cell.screenRect = new Rect();
            cell.visible = true;
            cells[i] = new Slot();
            cells[i].first = cell;
            cells[i].second = new Rect();
        }
        activeCell = (DisplayCell) cells[0].first;
        draggedIndex = 0;

        // Selects an OpenGL ES 2.0 context for the shader programs; GLSurfaceView needs this
        // before setRenderer, and the render mode after it.
        setEGLContextClientVersion(2);
        setRenderer(new DisplayRenderer(this));
        // Frames are drawn when VideoDecodeTask hands one over, not continuously.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Lays the slots out over DisplayCell.screenWidth x screenHeight and moves each cell to its
     * slot. Runs on the GL thread after a size change.
     */
    public final void relayout() {
        // For example, gridCount 4 gives 2 columns and 2 rows, so a 1920x1080 screen yields
        // 960x540 slots and slot 3 starts at (960, 540); gridCount 1 gives one slot covering the
        // whole screen.
        int columns = (int) Math.ceil(Math.sqrt(gridCount));
        int rows = (gridCount + columns - 1) / columns;
        // Integer division can leave a few pixels unused along the right and bottom edges.
        int cellWidth = DisplayCell.screenWidth / columns;
        int cellHeight = DisplayCell.screenHeight / rows;
        for (int i = 0; i < cellCount; i++) {
            int left = (i % columns) * cellWidth;
            int top = (i / columns) * cellHeight;
            Rect slot = (Rect) cells[i].second;
            slot.set(left, top, left + cellWidth, top + cellHeight);
            ((DisplayCell) cells[i].first).updateRect(slot);
        }
    }

    /**
     * Index of the slot holding point, skipping slot exclude; gridCount when none does.
     */
    public static int findCellAt(DisplayManagerView view, Point point, int exclude) {
        for (int i = 0; i < view.gridCount; i++) {
            if (i != exclude && ((Rect) view.cells[i].second).contains(point.x, point.y)) {
                return i;
            }
        }
        // gridCount is one past the last index, so it serves as the "no slot" answer.
        return view.gridCount;
    }
}
