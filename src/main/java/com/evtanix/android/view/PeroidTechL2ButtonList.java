package com.evtanix.android.view;

/** The period and indicator buttons of the K-line tool bars. */
public class PeroidTechL2ButtonList {

    /** Told the id of the bar a button belongs to and the button's value. */
    public interface PeriodTechListener {
        void onPeroidOrTechChanage(int orgid, int value);
    }
}
