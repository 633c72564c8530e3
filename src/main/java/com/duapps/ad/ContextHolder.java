package com.duapps.ad;

import android.content.Context;

/**
* Context持有者
*/
public final class ContextHolder {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 构造ContextHolder
     * 
     * @param ctx 上下文
     */
    public ContextHolder(Context ctx) {
        // Stores the given context as is, without checking it for null.
        this.context = ctx;
    }
}
