package unnamed;

import android.view.MotionEvent;

/**
 * Converts tracker callbacks into transform callbacks. Computes center, delta, scale and rotation
 * from the tracker's prev and curr positions.
 */
public class TransformGestureDetector implements MultiTouchTracker.MultiTouchListener {

    /**
     * Transform Gesture Listener Callback Interface
     */
    public interface TransformGestureListener {
        /**
         * @param detector Called on transformation beginning
         */
        void onTransformBegin(TransformGestureDetector detector);

        /**
         * @param detector Called on transformation movement
         */
        void onTransformMove(TransformGestureDetector detector);

        /**
         * @param detector Called on transformation ending
         */
        void onTransformEnd(TransformGestureDetector detector);
    }

    private final MultiTouchTracker detector;

    /**
     * TransformGestureListener interface
     */
    private TransformGestureListener listener = null;

    /**
     * Create an instance
     * @return new instance
     */
    public static TransformGestureDetector create() {
        return new TransformGestureDetector(MultiTouchTracker.create());
    }

    /**
     * Construct transform gesture detector on multi-tracker
     * @param detector multi-touch tracker
     */
    public TransformGestureDetector(MultiTouchTracker detector) {
        this.detector = detector;
        // Replaces any listener previously set on this tracker.
        this.detector.setListener(this);
    }

    /**
     * Set transformation listener for receiving gesture callback
     * @param listener gesture transformation listener
     */
    public void setListener(TransformGestureListener listener) {
        this.listener = listener;
    }

    /**
     * Reset transformation of the gesture
     */
    public void reset() {
        detector.reset();
    }

    /**
     * Pass the touch event to detector
     *
     * @return detector's response to the touch event
     */
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    /**
     * Perform average of all elements of the values given
     *
     * @param values     array values to be averaged
     * @param valueCount size of the array values
     * @return average value
     */
    private float average(float[] values, int valueCount) {
        // Example: {10, 30} with count 2 gives 20. A count of 0 gives 0, so centers and deltas are
        // 0 when no pointer is bound.
        float total = 0.0f;
        for (int i = 0; i < valueCount; ++i) {
            total += values[i];
        }
        return (valueCount > 0) ? (total / valueCount) : 0.0f;
    }

    /*
     * Touch listener callback methods
     */
    @Override
    public void onGestureBegin(MultiTouchTracker detector) {
        if (listener != null) {
            listener.onTransformBegin(this);
        }
    }

    @Override
    public void onGestureMove(MultiTouchTracker detector) {
        if (listener != null) {
            listener.onTransformMove(this);
        }
    }

    @Override
    public void onGestureEnd(MultiTouchTracker detector) {
        if (listener != null) {
            listener.onTransformEnd(this);
        }
    }

    /**
     * Commit all current recorded positions to the detector
     * This is required to prevent delta distance rewinding when restrictions are applied.
     */
    public void commit() {
        // After committing, deltas, scale and rotation are measured from the current positions,
        // and listeners receive an end/begin pair.
        detector.commitPositions();
    }
    
    /**
     * retrieve X-center position
     * @return X-center position
     */
    public float getPrevCenterX() {
    	// The center of the reference positions, used as the pivot for rotation and scaling.
    	return average(detector.getPrevX(), detector.getPointerCount());
    }
    
    /**
     * retrieve Y-center position
     * @return Y-center position
     */
    public float getPrevCenterY() {
    	return average(detector.getPrevY(), detector.getPointerCount());
    }
    
    /**
     * retrieve distance movement on X-axis
     * @return X-axis movement
     */
    public float getDeltaX() {
    	// Change of the centroid. Example: fingers moving from x 10 and 30 to 20 and 40 give 30 -
    	// 20 = 10.
    	return average(detector.getCurrX(), detector.getPointerCount()) - average(detector.getPrevX(), detector.getPointerCount());
    }
    
    /**
     * retrieve distance movement on Y-axis
     * @return Y-axis movement
     */
    public float getDeltaY() {
    	return average(detector.getCurrY(), detector.getPointerCount()) - average(detector.getPrevY(), detector.getPointerCount());
    }
    
    /**
     * retrieve scale
     * @return scale
     */
    public float getScale() {
    	// Current finger distance over reference distance. Example: 100 to 150 gives 1.5. Fewer
    	// than two pointers gives 1.
    	float scale = 1.0f;
    	float dx1;
    	float dy1;
    	float dx2;
    	float dy2;
    	float currDist;
    	float prevDist;
    	if (detector.getPointerCount() < 2) {
    		return scale;
    	}
    	dx1 = detector.getPrevX()[1] - detector.getPrevX()[0];
    	dy1 = detector.getPrevY()[1] - detector.getPrevY()[0];
    	dx2 = detector.getCurrX()[1] - detector.getCurrX()[0];
    	dy2 = detector.getCurrY()[1] - detector.getCurrY()[0];
    	prevDist = (float)Math.hypot(dx1, dy1);
    	currDist = (float)Math.hypot(dx2, dy2);
    	scale = currDist / prevDist;
    	return scale;
    }
    
    /**
     * retrieve rotation
     * @return rotation
     */
    public float getRotation() {
    	// Difference of atan2 angles in radians, so the result lies between -2π and 2π and is not
    	// wrapped. Example: a finger line turning from (100, 0) to (0, 100) gives π/2. Fewer than
    	// two pointers gives 0.
    	float rotation = 0.0f;
    	float prevAngle;
    	float currAngle;
    	float dx1;
    	float dy1;
    	float dx2;
    	float dy2;
    	if (detector.getPointerCount() < 2) {
    		return rotation;
    	}
    	dx1 = detector.getPrevX()[1] - detector.getPrevX()[0];
    	dy1 = detector.getPrevY()[1] - detector.getPrevY()[0];
    	dx2 = detector.getCurrX()[1] - detector.getCurrX()[0];
    	dy2 = detector.getCurrY()[1] - detector.getCurrY()[0];
    	prevAngle = (float) Math.atan2(dy1, dx1);
    	currAngle = (float) Math.atan2(dy2, dx2);
    	rotation = currAngle - prevAngle;
    	return rotation;
    }

}
