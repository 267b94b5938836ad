/*
 * Wires the panel's three buttons to a FloatViewController and turns drags on the title into
 * window moves. Drag steps change the WindowManager.LayoutParams given by setWindowManagerParams
 * in place, and that same object is passed back through onLayoutChanged so the controller can
 * apply it. Both the params and the controller must be set before a drag moves anything. Until
 * then, touches only update the last position.
 */
package com.evtanix.android.cbas;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.evtanix.android.moneyshot.R;

/**
 * The behaviour panel's floating window (R.layout.float_cbas_info_view): its buttons close,
 * collapse or clear it through the controller, and dragging its title bar moves the window.
 */
public class CBASFloatInfoView extends RelativeLayout implements View.OnClickListener {

    /**
     * Callbacks the host gives the panel. onLayoutChanged receives the same params object after
     * each drag step.
     */
    public interface FloatViewController {
        void onClose();

        void onCollapse();

        void onClear();

        void onLayoutChanged(WindowManager.LayoutParams params);
    }

    private FloatViewController controller;
    private WindowManager.LayoutParams params;
    /**
     * Floor for params.width, applied again on every drag step.
     */
    private int minWidth;
    /**
     * Raw screen coordinates of the previous touch event. Screen coordinates are used rather than
     * view ones because the view itself moves.
     */
    private float lastX;
    private float lastY;

    public CBASFloatInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.cbas_close).setOnClickListener(this);
        findViewById(R.id.cbas_collapse).setOnClickListener(this);
        findViewById(R.id.cbas_clear).setOnClickListener(this);
        findViewById(R.id.cbas_title).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each move shifts the window by the distance since the previous event. For
                // example, lastX 100 and a raw X of 130 add 30 to params.x.
                if (event.getAction() == MotionEvent.ACTION_MOVE && params != null && controller != null) {
                    params.x += (int) (event.getRawX() - lastX);
                    params.y += (int) (event.getRawY() - lastY);
                    params.width = Math.max(params.width, minWidth);
                    controller.onLayoutChanged(params);
                }
                // Updated on every action, including the down, so the first move is measured from
                // the touch-down point.
                lastX = event.getRawX();
                lastY = event.getRawY();
                // Consuming every event keeps the whole gesture on the title.
                return true;
            }
        });
    }

    public void setWindowManagerParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    public void setWindowManager(WindowManager windowManager) {
    }

    public void setMinSizeParams(int minWidth) {
        this.minWidth = minWidth;
    }

    public void setFloatViewCtrler(FloatViewController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        if (controller == null) {
            return;
        }
        // Any id other than close or collapse, such as cbas_clear, falls through to clear.
        if (v.getId() == R.id.cbas_close) {
            controller.onClose();
        } else if (v.getId() == R.id.cbas_collapse) {
            controller.onCollapse();
        } else {
            controller.onClear();
        }
    }
}
