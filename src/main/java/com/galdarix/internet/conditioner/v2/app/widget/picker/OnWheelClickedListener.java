package com.galdarix.internet.conditioner.v2.app.widget.picker;

/**
 * Listener for clicks on a wheel item; it receives the wheel and the clicked index.
 */
public interface OnWheelClickedListener {
    
    /**
     * Callback method to be invoked when current item clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
