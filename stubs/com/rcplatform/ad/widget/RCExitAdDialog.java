package com.rcplatform.ad.widget;

/**
 * Stand-in for the maker's exit ad dialog. No ad is ever loaded, so it is never ready to show.
 */
public class RCExitAdDialog {

    public boolean isReadyToShow() {
        return false;
    }

    public void show() {
    }
}
