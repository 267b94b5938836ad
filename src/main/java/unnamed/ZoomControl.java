package unnamed;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Touch-driven zoom and pan: callers pass touch events, set the image and view rectangles, and
 * draw with getMatrix. Translation bounds come from the two rectangles, so they should be set
 * before touches arrive.
 */
public interface ZoomControl {

    /**
     * Set maximum scaling factor
     *
     * @param maxScale maximum scaling factor
     */
    void setMaxScale(float maxScale);

    /**
     * Set transformation listener for receiving transformation callback
     *
     * @param listener transformation listener
     */
    void setTransformListener(TransformChangeListener listener);

    /**
     * Enable transformation
     *
     * @param enable flag to control if transformation is processed
     */
    void setEnabled(boolean enable);

    /**
     * Check enabled state
     *
     * @return {@code true} if transformation is enabled,
     * {@code false} if transformation is disabled.
     */
    boolean isEnabled();

    /**
     * Set rectangle enclosing image
     *
     * @param rect rectangle to update internal reference to
     */
    void setImageRect(RectF rect);

    /**
     * Set rectangle enclosing view
     *
     * @param rect rectangle to update internal reference to
     */
    void setViewRect(RectF rect);

    /**
     * Pass the touch event to detector
     *
     * @return detector's response to the touch event
     */
    boolean onTouchEvent(MotionEvent event);

    /**
     * @return the final transformMatrix
     */
    Matrix getMatrix();

    /**
     * @return the current scale
     */
    float getScale();

    /**
     * Transform Interface
     */
    interface TransformChangeListener {

        /**
         * Called when matrix is changed
         *
         * @param matrix the new transformation matrix
         */
        void onTransformChanged(Matrix matrix);
    }
}
