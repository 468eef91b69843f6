package com.bravivio.sxdr.listener;

import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;

/**
 * 列表滑动时暂停加载图片, 停下后再加载. The next page itself is asked for by BGARefreshLayout,
 * which watches the same RecyclerView. onScrolled is handed on to the given listener.
 */
public class AutoLoadScrollListenerRecyclerView extends RecyclerView.OnScrollListener {
    private OnScrolledListener onScrolledListener;

    public AutoLoadScrollListenerRecyclerView(OnScrolledListener onScrolledListener) {
        this.onScrolledListener = onScrolledListener;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Images are loaded through the application context (AppContext.displayImage), so that is
        // the request manager to pause.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            Glide.with(recyclerView.getContext().getApplicationContext()).resumeRequests();
        } else {
            Glide.with(recyclerView.getContext().getApplicationContext()).pauseRequests();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        onScrolledListener.onScrolled(recyclerView, dx, dy);
    }
}
