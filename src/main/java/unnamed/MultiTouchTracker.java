package unnamed;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MotionEvent;

/**
 * Class for tracking the positions of two pointers as they perform multi-touch.
 */
public class MultiTouchTracker {

    /**
     * Touch listener for multi-touch gestures
     */
    public interface MultiTouchListener {
        /**
         * @param tracker the calling multi-touch tracker
         */
        void onGestureBegin(MultiTouchTracker tracker);
        /**
         * @param tracker the calling multi-touch tracker
         */
        void onGestureMove(MultiTouchTracker tracker);
        /**
         * @param tracker the calling multi-touch tracker
         */
        void onGestureEnd(MultiTouchTracker tracker);
    };

    /**
     * number of pointers tracked - this is always 2
     */
    private final static int SUPPORTED_POINTERS = 2;

    /**
     * current number of pointer bound
     */
    private int pointerCount;

    /**
     * touch pressed state
     */
    private boolean pressed;

    /**
     * assigned pointer ids
     */
    private final int[] pointerIds = new int[SUPPORTED_POINTERS];

    /**
     * last pointer position of each touch point
     */
    private final float[] prevX = new float[SUPPORTED_POINTERS];
    /**
     * Slot i belongs to pointerIds[i]. The prev values are the gesture's reference point and the
     * curr values the latest move; deltas, scale and rotation compare the two.
     */
    private final float[] prevY = new float[SUPPORTED_POINTERS];
    private final float[] currX = new float[SUPPORTED_POINTERS];
    private final float[] currY = new float[SUPPORTED_POINTERS];

    private MultiTouchListener listener = null;

    public static MultiTouchTracker create() {
        return new MultiTouchTracker();
    }

    public MultiTouchTracker() {
        /* reset all pointer states */
        reset();
    }

    /**
     * Set listener to receive multi-touch callbacks.
     * @param listener listener to be updated
     */
    public void setListener(MultiTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Release all assigned pointers
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void reset() {
        // Only ids and count are cleared. Coordinates in slots beyond pointerCount keep stale
        // values.
        pressed = false;
        pointerCount = 0;
        for (int i = 0; i < SUPPORTED_POINTERS; ++i) {
            // findPointerIndex returns -1 for this id, so ACTION_MOVE never updates an unbound
            // slot.
            pointerIds[i] = MotionEvent.INVALID_POINTER_ID;
        }
    }

    /**
     * Check if multi-touch is ready to start
     * Allow sub class to do more complex final checking
     * @return {@code true} if multi-touch can begin, {@code false} otherwise
     */
    protected boolean canStart() {
        return true;
    }

    /**
     * Called internally to handle beginning of multi-touch event
     */
    private void beginGesture() {
        // The pressed guard makes begin and end idempotent, so listeners always get matched begin
        // and end calls.
        if (!pressed) {
            pressed = true;
            if (listener != null) {
                listener.onGestureBegin(this);
            }
        }
    }

    /**
     * Called internally to handle ending of multi-touch event
     */
    private void endGesture() {
        if (pressed) {
            pressed = false;
            if (listener != null) {
                listener.onGestureEnd(this);
            }
        }
    }

    /**
     * Check if pointer index is valid
     * @param event {@link MotionEvent}
     * @param pointerIndex requested pointer index
     * @return -1 if pointer is not valid, real pointer otherwise
     */
    private int findValidPointer(MotionEvent event, int pointerIndex) {
        // Maps a slot number to an event pointer index while skipping the pointer being lifted.
        // Example: three pointers with POINTER_UP at index 1 map slot 0 to 0 and slot 1 to 2. For
        // ACTION_UP with one pointer, slot 0 becomes 1, which is out of range, so it returns -1.
        int pointerCount;
        int actionIndex;

        /* check for number of pointer */
        pointerCount = event.getPointerCount();
        /* get masked action code */
        int action = event.getActionMasked();
        /* get action pointer index */
        actionIndex = event.getActionIndex();
        /* skip the pointer that is being lifted */
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP)
                && pointerIndex >= actionIndex) {
            ++pointerIndex;
        }
        /* check for out of bound valid pointer index */
        if (pointerIndex >= pointerCount) {
            pointerIndex = -1;
        }

        return pointerIndex;
    }

    /**
     * Pass touch event and return {@code true} if it handled the event
     * @param event touch motion event
     * @return {@code true} if event is handled, {@code false} otherwise
     */
    public boolean onTouchEvent(MotionEvent event) {
        // On any down or up, the gesture ends and the first two remaining pointers are rebound
        // with prev equal to curr, so deltas restart at zero.
        int pointerId;
        int pointerIndex;

        switch (event.getActionMasked()) {
        /* pressed fingers scenario */
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_UP:
            /* check pressed state */
            boolean wasPressed = pressed;
            /* reset state to re-evaluate pointer state again */
            endGesture();
            reset();
            /* assign pointer for tracking */
            for (int i = 0; i < SUPPORTED_POINTERS; ++i) {
                pointerIndex = findValidPointer(event, i);
                if (pointerIndex == -1) {
                    break;
                }
                pointerId = event.getPointerId(pointerIndex);
                pointerIds[i] = pointerId;
                currX[i] = prevX[i] = event.getX(pointerIndex);
                currY[i] = prevY[i] = event.getY(pointerIndex);
                pointerCount++;
            }
            /* resume multi-touch if there was previous gesture and pointer is active */
            if (wasPressed && pointerCount > 0) {
                beginGesture();
            }
            break;
        /* movement scenario */
        case MotionEvent.ACTION_MOVE:
            for (int i = 0; i < SUPPORTED_POINTERS; ++i) {
                pointerId = pointerIds[i];
                pointerIndex = event.findPointerIndex(pointerId);
                if (pointerIndex != -1) {
                    currX[i] = event.getX(pointerIndex);
                    currY[i] = event.getY(pointerIndex);
                }
            }
            /* start multi-touch if not pressed */
            if (!pressed && canStart()) {
                beginGesture();
            }
            /* triggered movement callback when multi-touch is active */
            if (pressed && listener != null) {
                listener.onGestureMove(this);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            endGesture();
            reset();
            break;
        default:
            break;
        }

        // Returns true for every event, including the ones ignored by default.
        return true;
    }

    /**
     * Commit current position as new previous position, rebind the pointers, and restart gesture
     * This is required when something gets transformed or when restricted motion occurs
     */
    public void commitPositions() {
        // End followed by begin makes listeners see a fresh gesture whose prev equals curr. Does
        // nothing while not pressed.
        if (pressed) {
            endGesture();
            for (int i = 0; i < SUPPORTED_POINTERS; ++i) {
                prevX[i] = currX[i];
                prevY[i] = currY[i];
            }
            beginGesture();
        }
    }

    /**
     * @return number of active pointers bound
     */
    public int getPointerCount() {
        return pointerCount;
    }

    /**
     * @return previous recorded x-coordinates
     */
    public float[] getPrevX() {
        // These return the internal arrays. Only the first getPointerCount entries are meaningful.
        return prevX;
    }

    /**
     * @return previous recorded y-coordinates
     */
    public float[] getPrevY() {
        return prevY;
    }

    /**
     * @return current recorded x-coordinates
     */
    public float[] getCurrX() {
        return currX;
    }

    /**
     * @return current recorded y-coordinates
     */
    public float[] getCurrY() {
        return currY;
    }
}
