/*
 * Builds drawables with rounded corners for use as view backgrounds. The createBg,
 * createFullCurveBg and plusCreate methods fill a ShapeDrawable of one solid color over a
 * RoundRectShape whose corners all share one radius, taken from a dp value through DpiUtil.dp2px:
 * 3, the caller's value, 20 and 8. The two cutRoundImg methods wrap a bitmap in a
 * RoundedBitmapDrawable with corners of 30dp converted by TypedValue.applyDimension. No state is
 * kept between calls, and each call returns a new drawable.
 */
package net.telretec.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.TypedValue;

public class RoundUtil {
    public static Drawable createBg(int color, Context context) {
        int radius = DpiUtil.dp2px(context,3);
        // The eight values are x and y radii for the corners in turn, top-left first and then
        // clockwise; the two nulls leave out an inner cutout, so the shape is filled.
        RoundRectShape roundRectShape = new RoundRectShape(
                new float[] {
                        radius, radius, radius, radius, radius, radius, radius, radius }, null,
                null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        // The color goes on the drawable's own Paint; the shape takes the size of whatever bounds
        // it is given, such as the view it backs.
        shapeDrawable.getPaint().setColor(color);

        return shapeDrawable;
    }

    /**
     * Same as createBg(int, Context) with the radius given in dp.
     */
    public static Drawable createBg(int color, int radiusDp, Context context) {
        int radius = DpiUtil.dp2px(context, radiusDp);
        ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(new float[] {radius,radius,radius,radius,radius,radius,radius,radius }, null,
                null));
        shape.getPaint().setColor(color);
        return shape;
    }

    public static Drawable createFullCurveBg(int color, Context context) {
        // Same shape as createBg with a larger 20dp corner.
        int radius = DpiUtil.dp2px(context,20);
        RoundRectShape roundRectShape = new RoundRectShape(
                new float[] {
                        radius, radius, radius, radius, radius, radius, radius, radius }, null,
                null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }

    /**
     * Create a drawable with rounded corners from a drawable resource
     * @param resId Resource id of the drawable
     */
    public static Drawable cutRoundImg(int resId, Context context) {
        Bitmap bitmapSrc = BitmapFactory.decodeResource(context.getResources(), resId);
        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmapSrc);
        // 30dp is scaled by the display density, for example to 90px at density 3.0, and set as
        // the corner radius of the bitmap drawing.
        roundedDrawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                context.getResources().getDisplayMetrics()));
        return roundedDrawable;
    }

    /**
     * Create a round drawable by the Bitmap
     */
    public static Drawable cutRoundImg(Bitmap bitmapSrc, Context context) {
        RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmapSrc);
        // 获取更为圆滑的4边角
        roundedDrawable.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                context.getResources().getDisplayMetrics()));
        return roundedDrawable;
    }

    public static Drawable plusCreate(int color, Context context){
        // An 8dp corner, otherwise built like createBg(int, int, Context).
        int radius = DpiUtil.dp2px(context, 8);
        ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(new float[] {radius,radius,radius,radius,radius,radius,radius,radius }, null,
                null));
        shape.getPaint().setColor(color);
        return shape;
    }
}
