/*
 * Holds EQCurveLineDesc, the drawing description of one line. The id, draw type, series ids and
 * colour names are fixed when it is built. The range id, precision, line width and a bit set of
 * flags decide how the line is scaled and drawn. Each flag getter tests one bit, so flags are
 * combined with OR; for example 2 | 32 = 34 gives a dashed, filled line.
 */
package com.evtanix.android.component.curve;

/**
 * Describes the lines of a curve: which series each draws, how (type 100 line, 101 histogram,
 * 104 bottom columns, 105 candles, 108 bars, ...) and in which colours.
 */
public class CurveLineParser {

    public static class EQCurveLineDesc {
        private final int id;
        private final int type;
        /**
         * The arrays are stored as passed, so changes the caller makes to them later show through
         * the getters.
         */
        private final int[] dataIds;
        private final String[] colors;
        private int rangeId;
        /**
         * Any negative value makes isUseChartPrecision true, so this default asks for the chart's
         * precision.
         */
        private int precision = -1;
        private float lineWidth = 1;
        private int flags;

        /**
         * Every flag is a distinct power of two, so each one takes a single bit of flags.
         */
        public static final int FLAG_ZERO_LINE = 1;
        public static final int FLAG_DASHED = 2;
        public static final int FLAG_DRAW_WHEN_FLAT = 4;
        public static final int FLAG_LINKED_WITH_H = 8;
        public static final int FLAG_DRAW_POINT = 16;
        public static final int FLAG_FILL = 32;

        /** rangeId: the series whose range scales the line; 0 all price series. */
        public EQCurveLineDesc(int id, int type, int[] dataIds, String[] colors, int rangeId, int flags) {
            this.id = id;
            this.type = type;
            this.dataIds = dataIds;
            this.colors = colors;
            this.rangeId = rangeId;
            this.flags = flags;
        }

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public int[] getDataIds() {
            return dataIds;
        }

        public String[] getColors() {
            return colors;
        }

        public String getColorName(int index) {
            // With colours {"red", "green"}, index 1 gives "green", while index 2 or a null array
            // gives null.
            return colors != null && index < colors.length ? colors[index] : null;
        }

        public int getRangeId() {
            return rangeId;
        }

        public float getLineWidth() {
            return lineWidth;
        }

        public int getPrecision() {
            return precision;
        }

        public boolean isUseChartPrecision() {
            return precision < 0;
        }

        public boolean isDrawZeroLine() {
            return (flags & FLAG_ZERO_LINE) != 0;
        }

        public boolean isDashed() {
            return (flags & FLAG_DASHED) != 0;
        }

        public boolean isDrawWhenFlat() {
            return (flags & FLAG_DRAW_WHEN_FLAT) != 0;
        }

        public boolean isLinkedWithH() {
            return (flags & FLAG_LINKED_WITH_H) != 0;
        }

        public boolean isDrawPoint() {
            return (flags & FLAG_DRAW_POINT) != 0;
        }

        public boolean getFillFlag() {
            return (flags & FLAG_FILL) != 0;
        }
    }
}
