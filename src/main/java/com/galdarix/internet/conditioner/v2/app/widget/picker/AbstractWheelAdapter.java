package com.galdarix.internet.conditioner.v2.app.widget.picker;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * Base wheel adapter: keeps the registered observers and tells them when the data changed.
 */
public abstract class AbstractWheelAdapter implements WheelViewAdapter {

    /**
     * An item view that changes its look when it sits in the middle of the wheel (transform)
     * and back when it leaves (recover).
     */
    public interface Transformable {
        void transform();

        void recover();
    }

    private List<DataSetObserver> datasetObservers;

    /** No empty view: the wheel leaves the places before the first and after the last item blank. */
    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (datasetObservers == null) {
            datasetObservers = new LinkedList<DataSetObserver>();
        }
        datasetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (datasetObservers != null) {
            datasetObservers.remove(observer);
        }
    }

    /** Call after the adapter's data changed, so the wheels showing it re-read it. */
    public void notifyDataChangedEvent() {
        if (datasetObservers != null) {
            for (DataSetObserver observer : new LinkedList<DataSetObserver>(datasetObservers)) {
                observer.onChanged();
            }
        }
    }
}
