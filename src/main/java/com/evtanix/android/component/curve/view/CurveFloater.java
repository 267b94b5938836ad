package com.evtanix.android.component.curve.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;

import unnamed.ChartElement;
import unnamed.CurveDataPacket;
import unnamed.CurveGraph;
import unnamed.CurveLegend;
import unnamed.CurveTextItem;
import unnamed.CurveUnit;

/**
 * Draws a floating box of text items next to a chart. type selects the legend from the parent
 * CurveUnit's data packet: 0 left, 1 bottom, 2 right, 4 top. drawFloater first calls
 * computeAnchor, which through computePosition returns the box's top-left and also sets width and
 * height from the current items. It then draws the background, the text and an optional border on
 * a translated canvas.
 */
public class CurveFloater extends ChartElement {
    /**
     * cornerPadding is the vertical inset; textPadding pads the text on each horizontal side.
     */
    private final int cornerPadding = 2; // 上下左右的内部边缘
    private final int textPadding = 6;
    private boolean hasBorder = true;
    private int cornerX;
    private int cornerY;
    private FloaterAlign align = FloaterAlign.LEFT;
    private int type = 0;
    private RectF bounds;
    private boolean visible = false;

    @Override
    protected void draw(int baseX, int baseY, Canvas canvas) {
        super.draw(baseX, baseY, canvas);
    }

    public CurveFloater(int type) {
        super();
        this.type = type;
        paint.setTextSize(15);
        paint.setAntiAlias(true);
    }

    public void drawFloater(Canvas canvas, float cursorX, float cursorY, int backColor, int borderColor) {
        if (cursorX <= 0 || cursorY <= 0) {
            return;
        }

        float[] actor = computeAnchor(cursorX, cursorY);
        List<CurveTextItem> items = getItems();
        if (actor == null || items == null) {
            return;
        }

        // Restore then save drops any earlier translation and opens a new save point. The caller
        // must have saved the canvas beforehand and must restore it afterwards, since the
        // translation is left in place.
        canvas.restore();
        canvas.save();
        canvas.translate(actor[0], actor[1]);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backColor);
        // After translation the box starts at 0,0, so width and height act as its right and bottom
        // edges.
        updateBounds(0, 0, width, height);
        canvas.drawRoundRect(bounds, cornerX, cornerY, paint);

        float x = textPadding;
        float y = 0;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            CurveTextItem textItem = items.get(i);
            String text = textItem.getValue();
            if (text == null) {
                continue;
            }
            paint.setColor(textItem.getColor());

            if (type == 0 || type == 2) {
                // Side floaters draw one item per line, below cornerPadding.
                canvas.drawText(text, x, y + cornerPadding + getFontHeight() - paint.getFontMetrics().descent, paint);
                y += getFontHeight();
                continue;
            }

            float deltaX = paint.measureText(text + " ");
            // Horizontal types put all items on one line, with baselines centred in the box height
            // and a measured space between items.
            canvas.drawText(text, x, y + height / 2.0F + getFontHeight() / 2.0F - paint.getFontMetrics().descent, paint);
            x += deltaX;
        }

        // 绘制边框
        if (hasBorder) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            // The half-pixel inset keeps the stroke inside the filled area.
            bounds.inset((float) 0.5, (float) 0.5);
            canvas.drawRoundRect(bounds, cornerX, cornerY, paint);
        }
    }

    public List<CurveTextItem> getItems() {
        CurveLegend model = getTextModel(type);
        if (model == null) {
            return null;
        }

        return model.getTextItems();
    }

    /**
     * 
     * @param cursorX
     * @param cursorY
     * @return float[2]
     */
    public float[] computeAnchor(float cursorX, float cursorY) {
        float[] xy = null;
        CurveUnit chart = getChart();
        if (chart != null) {
            CurveGraph graph = chart.getScaleHolder();
            xy = computePosition(type, graph.left, graph.top, graph.width, graph.height, cursorX, cursorY);
        }

        return xy;
    }

    /**
     * 返回根据游标上浮窗口的位置
     * 
     * @param type
     * @param baseX
     * @param baseY
     * @param width
     * @param height
     * @param cursorX
     * @param cursorY
     * @return float[2]
     */
    private float[] computePosition(int type, int baseX, int baseY, int width, int height, float cursorX, float cursorY) {
        // Side types 0 and 2 stack items vertically: width is the widest item, height is
        // cornerPadding*2 plus one font height per non-null item, and the box is centred on
        // cursorY and clamped to the graph's top and bottom. Example: widths 40 and 60, font
        // height 10, cursorY 50 and a graph from 0 with height 200 give a 72 by 24 box with its
        // top at 38.
        float xy[];
        List<CurveTextItem> items = getItems();
        if (items == null) {
            return null;
        }

        xy = new float[2];

        if (type == 0 || type == 2) {
            float availableWidth = 0;
            float deltaY = cornerPadding * 2;
            int size = items.size();
            for (int i = 0; i < size; i++) {
                CurveTextItem textItem = items.get(i);
                String text = textItem.getValue();
                if (text == null) {
                    continue;
                }

                availableWidth = Math.max(availableWidth, paint.measureText(text));

                deltaY += getFontHeight();
            }

            float curveLeft = 0;
            if (type == 0) {
                // left
                if (align == FloaterAlign.LEFT) {
                    // left
                    curveLeft = Math.max(baseX - availableWidth, 0);
                } else if (align == FloaterAlign.RIGHT) {
                    curveLeft = baseX;
                }
            } else if (type == 2) {
                // right
                curveLeft = baseX + width - availableWidth - textPadding * 2;
            }

            float curveTop = cursorY - deltaY / 2;
            if (curveTop <= baseY) {
                // 过顶线了
                curveTop = baseY;
            } else if (curveTop + deltaY > baseY + height) {
                // 低于底线
                curveTop = baseY + height - deltaY;
            }

            xy[0] = curveLeft;
            xy[1] = curveTop;

            // drawFloater's background and border use these sizes, so this must run before each
            // draw.
            this.width = (int) availableWidth + textPadding * 2;
            this.height = (int) deltaY;
        } else if (type == 1 || type == 4) {
            float availableWidth = 0;
            float deltaY = cornerPadding * 2 + getFontHeight();

            StringBuilder appender = new StringBuilder();
            int size = items.size();
            for (int i = 0; i < size; i++) {
                CurveTextItem textItem = items.get(i);
                String text = textItem.getValue();
                if (text == null) {
                    continue;
                }

                // 统计长度
                appender.append(text);
                // A space follows every index except the last, so a null last item leaves a
                // trailing space in the measured width.
                if (i <= size - 2) {
                    appender.append(" ");
                }
            }

            availableWidth = paint.measureText(appender.toString());

            float finalTop = 0;
            if (type == 1) {
                // bottom
                finalTop = baseY + height;
            } else if (type == 4) {
                finalTop = baseY;
            }

            float finalLeft = cursorX - availableWidth / 2;
            // Example: cursorX 10 with a text width of 60 and a graph starting at 0 gives -20,
            // which is clamped to 0.
            if (finalLeft <= baseX) {
                // 过左线
                finalLeft = baseX;
            } else if (finalLeft + availableWidth >= baseX + width) {
                // 过右线
                finalLeft = baseX + width - availableWidth;
            }

            xy[0] = finalLeft;
            xy[1] = finalTop;

            this.width = (int) availableWidth + textPadding * 2;
            this.height = (int) deltaY;
        }

        return xy;
    }

    public static enum FloaterAlign {
         LEFT, RIGHT
    }

    private CurveUnit getChart() {
        return (CurveUnit) getParent();
    }

    private CurveLegend getTextModel(int tag) {
        // The parent must be a CurveUnit, because it is cast without a check.
        CurveDataPacket dataSource = ((CurveUnit) this.getParent()).getDataSource();
        if (dataSource == null) {
            return null;
        }

        CurveLegend model = null;
        // Tag 3 or any other unlisted value yields null, so getItems and computePosition return
        // null and drawFloater draws nothing.
        switch (tag) {
            case 0:
                model = dataSource.getLeftTextModel();
                break;
            case 1:
                model = dataSource.getBottomTextModel();
                break;
            case 2:
                model = dataSource.getRightTextModel();
                break;
            case 4:
                model = dataSource.getTopTextModel();
                break;
        }

        return model;
    }

    private void updateBounds(float baseX, float baseY, float baseWidth, float baseHeight) {
        if (bounds == null) {
            this.bounds = new RectF(baseX, baseY, baseWidth, baseHeight);
        } else {
            bounds.set(baseX, baseY, baseWidth, baseHeight);
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAlign(FloaterAlign align) {
        this.align = align;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

}
