package com.galdarix.internet.conditioner.v2.app.adapter;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {

	/**
	 * Gets title value.
	 * 
	 * @param item
	 *            the item
	 * @return the object as a string
	 */
	public String getItem(int item);

	/**
	 * Gets items count.
	 * 
	 * @return the items count
	 */
	public int getItemsCount();

	/**
	 * Gets maximum length of text item.
	 * 
	 * @return the maximum length
	 */
	public int getMaximumLength();
}
