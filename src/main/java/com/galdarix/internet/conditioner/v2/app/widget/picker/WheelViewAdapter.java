package com.galdarix.internet.conditioner.v2.app.widget.picker;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/***
 * Interface for wheel data adapter.
 *
 */

public interface WheelViewAdapter {

	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 * @param observer Cannot be Null
	 */
	void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * Unregister an observer that has previously been registered
	 * @param observer Cannot be Null
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
	
	/**
	 * Get a View that displays the data at the specified position
	 * @param index the item index
	 * @param convertView the old view to reuse, may be null
	 * @param parent Cannot be Null
	 * @return A View that displays the data at the specified position
	 */
	View getItem(int index, View convertView, ViewGroup parent);
	
	/**
	 * Get a View that displays an empty wheel position in instead on the first or last one
	 * @param convertView the old view to reuse, may be null
	 * @param parent Cannot be Null
	 * @return A View that displays an empty wheel position
	 */
	View getEmptyItem(View convertView, ViewGroup parent);
	
	/**
	 * Returns the count of the item which can be displayed in the wheel 
	 * @return item count
	 */
	int getItemsCount();
}
