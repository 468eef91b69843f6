package com.bravivio.sxdr.SanJiSelect;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter for wheel items.
 */
public interface WheelViewAdapter {

	// Items count
	/**
	 * Gets items count
	 *
	 * @return the count of wheel items
	 */
	int getItemsCount();

	// Wheel view creating
	/**
	 * Create a view item.
	 * Could be called twice! Firstly for current item display, secondly for neighbour.
	 *
	 * @param index     the item index
	 * @param convertView the old view to reuse if possible
	 * @param parent the parent view
	 * @return the item view
	 */
	View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Index-free counterpart of getItem: returns the view for an empty entry and may reuse
	 * convertView the same way getItem does.
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

	// Adapter internal operations
	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 * @param observer the object that gets notified when the data set changes.
	 */
	void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that has previously been registered with this
	 * adapter via {@link #registerDataSetObserver}.
	 * @param observer the object to unregister.
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
}
