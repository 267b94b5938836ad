package unnamed;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * transformMatrix is baseMatrix plus the current gesture; baseMatrix holds the result of earlier
 * gestures. Starts disabled, with rotation off and scale limited to 1 through 3.
 */
public class ZoomController implements TransformGestureDetector.TransformGestureListener, ZoomControl {

    private TransformGestureDetector detector;
    private TransformChangeListener listener = null;
    private boolean enabled = false;
    private boolean rotateEnabled = false;
    private boolean scaleEnabled = true;
    private boolean translateEnabled = true;
    /**
     * No setter exists, so the scale never drops below the identity scale.
     */
    private float minScale = 1.0f;
    private float maxScale = 3.0f;
    private final RectF viewRect = new RectF();
    private final RectF imageRect = new RectF();
    private final RectF tempRect = new RectF();
    private final Matrix baseMatrix = new Matrix();
    private final Matrix transformMatrix = new Matrix();
    private final Matrix scratchMatrix = new Matrix();
    /**
     * A reused buffer, so getScale does not allocate on every move.
     */
    private final float[] matrixValues = new float[9];

    public static ZoomController create() {
        return new ZoomController(TransformGestureDetector.create());
    }

    public ZoomController(TransformGestureDetector detector) {
        this.detector = detector;
        this.detector.setListener(this);
    }

    /**
     * Set transformation listener for receiving transformation callback
     *
     * @param listener transformation listener
     */
    @Override
    public void setTransformListener(TransformChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Set maximum scaling factor
     *
     * @param maxScale maximum scaling factor
     */
    @Override
    public void setMaxScale(float maxScale) {
        // Values at or below 1 become 1, so the maximum never falls below minScale.
        this.maxScale = (maxScale > 1) ? maxScale : 1;
    }

    /**
     * Reset detector transformation
     */
    public void reset() {
        // The listener is not notified of this reset.
        detector.reset();
        baseMatrix.reset();
        transformMatrix.reset();
    }

    /**
     * Enable transformation
     *
     * @param enable flag to control if transformation is processed
     */
    @Override
    public void setEnabled(boolean enable) {
        this.enabled = enable;
        if (!enable) {
            /* reset any active transformation */
            reset();
        }
    }

    /**
     * Check enabled state
     *
     * @return {@code true} if transformation is enabled,
     * {@code false} if transformation is disabled.
     */
    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Set rectangle enclosing image
     *
     * @param rect rectangle to update internal reference to
     */
    @Override
    public void setImageRect(RectF rect) {
        imageRect.set(rect);
    }

    /**
     * Set rectangle enclosing view
     *
     * @param rect rectangle to update internal reference to
     */
    @Override
    public void setViewRect(RectF rect) {
        viewRect.set(rect);
    }

    @Override
    public Matrix getMatrix() {
        // Returns the live matrix that the next move overwrites.
        return transformMatrix;
    }

    /**
     * Pass the touch event to detector
     *
     * @return detector's response to the touch event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        /* pass touch event to detector */
        return enabled ? detector.onTouchEvent(event) : false;
    }

    /**
     * TransformGestureListener callback methods
     */
    @Override
    public void onTransformBegin(TransformGestureDetector detector) {

    }

    @Override
    public void onTransformMove(TransformGestureDetector detector) {
        /* at this point original matrix is unchanged, so it is safe for reset */
        transformMatrix.set(baseMatrix);
        /* process transformation attributes if enabled */
        if (rotateEnabled) {
            // Radians to degrees; the factor is 180/π. Example: 0.5 rad is about 28.6 degrees.
            float degrees = detector.getRotation() * 57.2957795f;
            transformMatrix.postRotate(degrees,
                    detector.getPrevCenterX(), detector.getPrevCenterY());
        }
        if (scaleEnabled) {
            float scale = detector.getScale();
            transformMatrix.postScale(scale, scale,
                    detector.getPrevCenterX(), detector.getPrevCenterY());
        }

        /* clamp scale value */
        clampScale(detector.getPrevCenterX(), detector.getPrevCenterY());

        if (translateEnabled) {
            transformMatrix.postTranslate(detector.getDeltaX(), detector.getDeltaY());
        }
        /* clamp translation for target bound */
        clampTranslation();

        /* send callback to listener */
        if (listener != null) {
            listener.onTransformChanged(transformMatrix);
        }
    }

    @Override
    public void onTransformEnd(TransformGestureDetector detector) {
        /* keep the final matrix as base of the next gesture */
        baseMatrix.set(transformMatrix);
    }

    @Override
    public float getScale() {
        // MSCALE_X equals the zoom only while rotation is zero. With rotation it is scale times
        // cos θ.
        transformMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Clamp scale value with minimum and maximum value
     */
    private void clampScale(float px, float py) {
        // Rescales around the pivot back into the allowed range. Example: scale 4 with a maximum
        // of 3 gives factor 0.75.
        float scale = getScale();
        if (scale < minScale) {
            float factor = minScale / scale;
            transformMatrix.postScale(factor, factor, px, py);
        }

        if (scale > maxScale) {
            float factor = maxScale / scale;
            transformMatrix.postScale(factor, factor, px, py);
        }
    }

    /**
     * Clamp translation attributes
     */
    private void clampTranslation() {
        // Centers the image on an axis where it is smaller than the view. Otherwise it keeps the
        // leading edge between (view - image) and 0, so no gap shows. The view is taken to start
        // at 0.
        final RectF clampRect = tempRect;

        /* restore original image bound */
        clampRect.set(imageRect);
        /* apply transformation */
        transformMatrix.mapRect(clampRect);
        /* calculate bound for image */
        float dx = computeCenterOffset(clampRect.left, clampRect.width(), viewRect.width());
        float dy = computeCenterOffset(clampRect.top, clampRect.height(), viewRect.height());
        /* reapply clamp */
        if (dx != clampRect.left || dy != clampRect.top) {
            transformMatrix.postTranslate(dx - clampRect.left, dy - clampRect.top);
            // Resets the gesture's reference to the clamped state. Without this, the next move
            // would rebuild from the old base and jump back past the bound.
            detector.commit();
        }
    }

    /**
     * Compute offset (distance to center) for the image
     *
     * @param pos   position of value
     * @param ext   size of the value
     * @param limit size of the container
     * @return offset to the center point of container
     */
    private float computeCenterOffset(float pos, float ext, float limit) {
        // Example: a view of 100 with an image of 60 gives 20. A view of 100 with an image of 150
        // clamps pos into -50 through 0.
        float delta = limit - ext;
        return (delta > 0) ? (delta / 2) : clampValue(pos, delta, 0);
    }

    /**
     * Clamp value for target bound
     *
     * @param value given value for bound checking
     * @param min   bound minimum
     * @param max   bound maximum
     * @return clamped value
     */
    private float clampValue(float value, float min, float max) {
        return Math.min(Math.max(min, value), max);
    }

}
