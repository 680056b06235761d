/*
 * Interface declaring two setters that take an empty-state view.
 */
package com.galdarix.internet.conditioner.v2.app.widget;

import android.view.View;

public interface EmptyViewMethodAccessor {
	
	public void setEmptyView(View emptyView);
	
	public void setEmptyViewInternal(View emptyView);

}
