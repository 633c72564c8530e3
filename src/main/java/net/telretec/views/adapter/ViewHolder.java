/*
 * Passes the row view straight to BaseFlowHolder and adds nothing of its own.
 */
package net.telretec.views.adapter;

import android.view.View;

import com.liyi.flow.adapter.BaseFlowHolder;

class ViewHolder extends BaseFlowHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }
}
