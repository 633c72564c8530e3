/*
 * Builds tab views from R.layout.tab, with the label set from a string or a string resource id,
 * and relabels such a view later; updateView needs a view that contains R.id.tab_text.
 */
package net.telretec.views.view_tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.telretec.R;

public class TabViewInflater {

    public static View createView(Context context, String text){
        // With a null root the layout_ attributes on the layout's root are not applied, so the
        // container the tab is added to supplies its layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.tab, null);
        TextView textView = view.findViewById(R.id.tab_text);
        textView.setText(text);
        return view;
    }

    public static View createView(Context context, int stringId){
        View view = LayoutInflater.from(context).inflate(R.layout.tab, null);
        TextView textView = view.findViewById(R.id.tab_text);
        textView.setText(stringId);
        return view;
    }

    public static void updateView(View view, String text){
        TextView textView = view.findViewById(R.id.tab_text);
        textView.setText(text);
    }
}
