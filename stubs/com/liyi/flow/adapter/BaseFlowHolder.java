/*
 * Stand-in for the FlowView library's (com.liyi.flow) BaseFlowHolder, which no registry serves
 * here: the holder of one item view of a flow layout. Only the members the app calls.
 */
package com.liyi.flow.adapter;

import android.view.View;

public class BaseFlowHolder {

    public final View itemView;

    public BaseFlowHolder(View itemView) {
        this.itemView = itemView;
    }
}
