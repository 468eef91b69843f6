/*
 * Callback receiving an ObservableScrollView's new and previous scroll positions.
 */
package com.bravivio.sxdr.listener;

import com.bravivio.sxdr.view.ObservableScrollView;

public interface ScrollViewListener {
	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);//自定义滑动监听

}
