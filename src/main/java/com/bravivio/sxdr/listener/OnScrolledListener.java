package com.bravivio.sxdr.listener;

import android.support.v7.widget.RecyclerView;

/**
 * Only onScrolled must be overridden. No scroll-state callback is offered here.
 */
public abstract class OnScrolledListener {

    /**
     * dx--------dy 用来区分上下的滚动（（（ 往下滑动是：正数 往上是负数 ））） 这个使用一定要注意，这个书与是判断 recyclerView状态的重要标志
     */


    public abstract void onScrolled(RecyclerView recyclerView, int dx, int dy);
}
