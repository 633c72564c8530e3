/*
 * A Scroller that forces one configured duration onto every scroll and can install itself into a
 * ViewPager by swapping the pager's mScroller field. Set the duration through the constructor or
 * setDuration, then call setupWithViewPager; until then the duration is 0.
 */
package net.telretec.views.view_sections;

import android.content.Context;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

class SmoothScroller extends Scroller {
    private int duration;
    public SmoothScroller(Context context) {super(context);}
    public SmoothScroller(Context context, int duration) {super(context);setDuration(duration);}
    private int getDuration_() {return duration;}
    public SmoothScroller setDuration(int duration) {this.duration = duration;return this;}

    // Replaces the ViewPager's private scroller through reflection.
    public SmoothScroller setupWithViewPager(ViewPager mViewPager) {

        try{
            Class<ViewPager> viewpagerclass = ViewPager.class;
            Field scroller = viewpagerclass.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(mViewPager,this);

        }catch(Exception e){
            // If the field cannot be set, the pager keeps its own scroller and this instance is
            // still returned.
            e.printStackTrace();
        }
        return this;
    }


    @Override public void startScroll(int startX, int startY, int dx, int dy) {
        // Routes the short form through the five-argument form, so both use the configured
        // duration.
        startScroll(startX, startY, dx, dy, getDuration_());
    }

    // The requested duration is ignored in favour of the configured one.
    @Override public void startScroll(int startX, int startY, int dx, int dy, int duration_) {
        super.startScroll(startX, startY, dx, dy, getDuration_());
    }
}
