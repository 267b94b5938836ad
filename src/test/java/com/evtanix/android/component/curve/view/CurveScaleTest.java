/*
 * Decodes a small intraday curve packet and checks the price range and the percent, price and time
 * labels that CurveScale derives from it.
 */
package com.evtanix.android.component.curve.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ChartData;
import unnamed.CurveDataPacket;

@RunWith(RobolectricTestRunner.class)
public class CurveScaleTest {

    @Test
    public void intradayPricesCentreOnThePreviousCloseAndTimesShowAsClock() {
        CurveDataPacket intraday = CurveDataPacket.decode("techid=7001\nline=8001,100,10,fenshi_line_color,10,0\n"
                + "range=10,10|40|6,6\n\n1,10,40,6\n930,10.2,10.1,10\n931,10.4,10.2,10\n932,9.9,10.1,10\n");
        // Worked numbers: the prices span 9.9 to 10.4 around a centre of 10. The range is made
        // symmetric by the larger gap of 0.4, giving 10.4 and 9.6, which is ±4% of 10.
        intraday.getGraphModel().setEnd(3);
        ChartData.MaxMin prices = intraday.getChartData().getMaxMin(10);
        assertEquals(10.4, prices.getMax(), 1e-9);
        assertEquals(9.6, prices.getMin(), 1e-9);

        // The two flags pick the label form. (false, true) gives percent of the centre and (false,
        // false) gives prices. (true, false) on the horizontal axis gives clock times.
        CurveScale percent = new CurveScale(3, CurveScale.ScaleOrientation.VERTICAL, false, true);
        percent.setGraphModel(intraday.getGraphModel());
        assertArrayEquals(new String[] {"4.00%", "0.00%", "-4.00%"}, percent.labels());
        CurveScale values = new CurveScale(3, CurveScale.ScaleOrientation.VERTICAL, false, false);
        values.setGraphModel(intraday.getGraphModel());
        assertArrayEquals(new String[] {"10.40", "10.00", "9.60"}, values.labels());
        CurveScale times = new CurveScale(2, CurveScale.ScaleOrientation.HORIZONTAL, true, false);
        times.setGraphModel(intraday.getGraphModel());
        // With two labels, the first and last times 930 and 932 show as 09:30 and 09:32.
        assertArrayEquals(new String[] {"09:30", "09:32"}, times.labels());
    }
}
