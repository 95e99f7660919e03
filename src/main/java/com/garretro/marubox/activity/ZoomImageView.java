/*
 * Image view that supports pinch zoom and panning through one Matrix. The first global layout fits
 * the drawable to the view and records that fit as minScale. After that, onTouch sends events
 * first to a GestureDetector, then to a ScaleGestureDetector that calls onScale. It then pans
 * using the mean point of all fingers. Every change is made to imageMatrix, clamped so the image
 * stays centered or edge-aligned, and applied with setImageMatrix.
 */
package com.garretro.marubox.activity;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.garretro.marubox.DisplayManager.PlayerGestureListener;

public class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener,
        View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener
{

    /**
     * Cleared after the first layout that has a drawable; while true, every global layout tries
     * the fit again.
     */
    public boolean needsInitialFit = true;
    /**
     * Reused buffer for getValues, so reading the scale allocates nothing.
     */
    public final float[] matrixValues = new float[9];
    /**
     * Lower zoom bound for onScale, set to the fit scale at first layout; 1 when the image already
     * fits.
     */
    public float minScale = 1f;

    public boolean isZoomAnimating;

    public ScaleGestureDetector scaleDetector = null;
    public final GestureDetector gestureDetector;
    /**
     * Holds every scale and translation; changes show only after setImageMatrix is called with it.
     */
    public final Matrix imageMatrix = new Matrix();

    // Touch state
    public boolean isDragging;
    public float lastFocusX;
    public float lastFocusY;
    /**
     * Compared on each touch event to detect a finger landing or lifting; reset to 0 on up or
     * cancel.
     */
    public int lastPointerCount;
    /**
     * Both flags are recomputed on each drag move; an axis is false when the image is narrower
     * than the view along it.
     */
    public boolean canScrollVertically = true;
    public boolean canScrollHorizontally = true;


    public ZoomImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // 保持为MATRIX类型来支持缩放
        super.setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(
                context,
                new PlayerGestureListener(this, 2)
        );
        scaleDetector = new ScaleGestureDetector(context, this);
        // The view is its own touch listener, so onTouch receives every event.
        setOnTouchListener(this);
    }

    /**
     * Maps the drawable's intrinsic bounds through imageMatrix to get its on-screen rectangle;
     * with no drawable it returns an empty rectangle at the origin.
     */
    private RectF getMatrixRectF()
    {
        Matrix matrix = imageMatrix;
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (null != d)
        {
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
        }
        return rect;
    }

    /**
     * Scale is only ever applied equally to both axes, so the X scale entry stands for the zoom
     * level.
     */
    public final float getScale()
    {
        imageMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Limits the image translation to keep it within the ImageView bounds.
     */
    public final void clampTranslation()
    {
        // Used after scaling; onTouch does its own edge clamp while panning.
        RectF rect = getMatrixRectF();
        int width = getWidth();
        int height = getHeight();

        float deltaX = 0, deltaY = 0;

        // 水平方向限制
        if (rect.width() >= width)
        {
            // 图片宽度大于View宽度，允许在范围内自由移动
            if (rect.left > 0)
            {
                deltaX = -rect.left;  // 左边贴齐View左边
            }
            if (rect.right < width)
            {
                deltaX = width - rect.right;  // 右边贴齐View右边
            }
        }
        else
        {
            // 图片宽度小于View宽度，应该居中显示
            deltaX = 0;
        }

        // 垂直方向限制
        if (rect.height() >= height)
        {
            // 图片高度大于View高度，允许在范围内自由移动
            if (rect.top > 0)
            {
                deltaY = -rect.top;  // 上边贴齐View上边
            }
            if (rect.bottom < height)
            {
                deltaY = height - rect.bottom;  // 下边贴齐View下边
            }
        }
        else
        {
            // 图片高度小于View高度，应该居中显示
            deltaY = 0;
        }

        // 缩小状态下居中
        if (rect.width() < width)
        {
            // 水平居中
            float centerX = width * 0.5f;
            // This equals view center minus rect center. For example, view width 1000 and rect 100
            // to 500 gives 500 - 500 + 200 = 200, which moves it to 300 to 700.
            deltaX = centerX - rect.right + rect.width() * 0.5f;
        }

        if (rect.height() < height)
        {
            // 垂直居中
            float centerY = height * 0.5f;
            deltaY = centerY - rect.bottom + rect.height() * 0.5f;
        }

        // Applies only to imageMatrix; the caller must then call setImageMatrix.
        imageMatrix.postTranslate(deltaX, deltaY);
    }

    @Override
    public final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // The listener is added on attach and removed on detach, so the first fit waits until the
        // view has real dimensions.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public final void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public final void onGlobalLayout()
    {
        if (needsInitialFit)
        {
            Drawable d = getDrawable();
            if (d == null)
            {
                // With no drawable yet, the flag stays set and the fit is retried on the next
                // layout.
                return;
            }

            // 获取图片的原始尺寸
            int intrinsicWidth = d.getIntrinsicWidth();
            int intrinsicHeight = d.getIntrinsicHeight();
            // 获取 ImageView 的尺寸
            int viewWidth = getWidth();
            int viewHeight = getHeight();

            // 计算适合 ImageView 尺寸的缩放比例
            float scale = 1.0f; // 默认不缩放

            // 如果图片的宽度大于 ImageView 的宽度且高度不大于 ImageView 的高度，则按照宽度缩放
            if (intrinsicWidth > viewWidth && intrinsicHeight <= viewHeight)
            {
                scale = (1.f * viewWidth) / intrinsicWidth;
            }

            // 如果图片的高度大于 ImageView 的高度且宽度不大于 ImageView 的宽度，则按照高度缩放
            if (intrinsicHeight > viewHeight && intrinsicWidth <= viewWidth)
            {
                scale = (1.f * viewHeight) / intrinsicHeight;
            }

            // 如果图片的宽度和高度都大于 ImageView 的宽度和高度，则取较小的缩放比例
            if (intrinsicWidth > viewWidth && intrinsicHeight > viewHeight)
            {
                float scaleX = (1.f * viewWidth) / intrinsicWidth;
                float scaleY = (1.f * viewHeight) / intrinsicHeight;
                // For example, a 2000x1000 image in a 1000x800 view gives scaleX 0.5 and scaleY
                // 0.8, so 0.5 is used and the whole image fits.
                scale = Math.min(scaleX, scaleY);
            }

            this.minScale = scale;
            Matrix matrix = imageMatrix;
            // 平移图片到中心
            float dx = (viewWidth - intrinsicWidth) / 2;
            float dy = (viewHeight - intrinsicHeight) / 2;
            matrix.postTranslate(dx, dy);
            // 以中心点为基准进行缩放
            matrix.postScale(scale, scale, getWidth() / 2, getHeight() / 2);
            setImageMatrix(matrix);

            needsInitialFit = false;
        }
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector)
    {
        float scale = getScale();
        float scaleFactor = detector.getScaleFactor();

        // 检查是否有图片
        if (getDrawable() == null)
        {
            return true;
        }

        // 检查缩放限制
        if ((scale < 4f && scaleFactor > 1f) || (scale > minScale && scaleFactor < 1f))
        {
            /**
             * 这里确保缩放比例不会超出上限，minScale ≤ scale ≤ 4
             */
            scaleFactor = (scaleFactor * scale < minScale) ? minScale / scale : scaleFactor;
            // The factor is clipped so the result lands exactly on a bound. For example, scale 3.5
            // times 1.2 would be 4.2, so the factor becomes 4/3.5, about 1.143.
            scaleFactor = (scaleFactor * scale > 4f) ? 4f / scale : scaleFactor;
            Matrix imageMatrix = this.imageMatrix;
            imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            clampTranslation();
            setImageMatrix(imageMatrix);
        }
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector)
    {
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector detector)
    {
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        // If the gesture detector consumes the event, scaling and panning are skipped for that
        // event.
        if (gestureDetector.onTouchEvent(event))
        {
            return true;
        }
        scaleDetector.onTouchEvent(event);

        // 计算所有手指的中心点
        float focusX = 0;
        float focusY = 0;
        int pointerCount = event.getPointerCount();

        for (int i = 0; i < pointerCount; i++)
        {
            focusX += event.getX(i);
            focusY += event.getY(i);
        }

        // Pointer count is at least 1 for any MotionEvent, so this division is defined.
        focusX /= pointerCount;
        focusY /= pointerCount;

        // 重置拖动状态当手指数量变化时
        if (pointerCount != lastPointerCount)
        {
            isDragging = false;
            lastFocusX = focusX;
            lastFocusY = focusY;
        }

        lastPointerCount = pointerCount;

        RectF rect = getMatrixRectF();

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // When the image is larger than the view, the parent is asked not to intercept, so
                // a drag pans the image instead of scrolling the container.
                if ((rect.width() > getWidth()) || (rect.height() > getHeight()))
                {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if ((rect.width() > getWidth()) || (rect.height() > getHeight()))
                {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                // 计算移动距离
                float dx = focusX - lastFocusX;
                float dy = focusY - lastFocusY;

                if (!isDragging)
                {
                    isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= 0;
                }

                if (isDragging && getDrawable() != null)
                {
                    canScrollVertically = true;
                    canScrollHorizontally = true;
                    // 应用移动
                    if (rect.width() < getWidth())
                    {
                        // An axis narrower than the view gets no movement and no edge clamp, so it
                        // keeps the centering set by clampTranslation.
                        canScrollHorizontally = false;
                        dx = 0;
                    }
                    if (rect.height() < getHeight())
                    {
                        canScrollVertically = false;
                        dy = 0;
                    }
                    imageMatrix.postTranslate(dx, dy);

                    // 限制平移
                    RectF mRect = getMatrixRectF();
                    float viewWidth = getWidth();
                    float viewHeight = getHeight();

                    float extraX = 0, extraY = 0;

                    // 垂直方向可滚动时才限制上下边界
                    if (canScrollVertically)
                    {
                        if (mRect.top > 0)
                        {
                            // For example, a move that leaves the top edge at 20 gives extraY -20,
                            // which snaps the edge back to 0; an edge past the bottom is checked
                            // second and wins.
                            extraY = -mRect.top;  // 限制顶部
                        }
                        if (mRect.bottom < viewHeight)
                        {
                            extraY = viewHeight - mRect.bottom;  // 限制底部
                        }
                    }

                    // 水平方向可滚动时才限制左右边界
                    if (canScrollHorizontally)
                    {
                        if (mRect.left > 0)
                        {
                            extraX = -mRect.left;  // 限制左侧
                        }
                        if (mRect.right < viewWidth)
                        {
                            extraX = viewWidth - mRect.right;  // 限制右侧
                        }
                    }

                    imageMatrix.postTranslate(extraX, extraY);

                    setImageMatrix(imageMatrix);
                }

                // 更新最后的位置
                lastFocusX = focusX;
                lastFocusY = focusY;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting to 0 means the next single-finger down counts as a pointer change and
                // refreshes the last focus point.
                lastPointerCount = 0;
                break;


            default:
                break;
        }
        return true;
    }
}
