package net.telretec.views.decoration;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Clips everything the RecyclerView draws to its bounds with rounded corners. The decoration's
 * onDraw runs before the children are drawn on the same canvas, so the clip applies to them.
 */
public class RecyclerViewCornerRadius extends RecyclerView.ItemDecoration {

    private RecyclerView recyclerView;
    private RectF rectF = new RectF();
    private Path path = new Path();
    private float[] radii = new float[8];

    public RecyclerViewCornerRadius(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Radii in pixels, clockwise from the top left corner.
     */
    public RecyclerViewCornerRadius setCornerRadius(int leftTop, int rightTop, int rightBottom, int leftBottom) {
        radii = new float[]{leftTop, leftTop, rightTop, rightTop, rightBottom, rightBottom, leftBottom, leftBottom};
        recyclerView.invalidate();
        return this;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        rectF.set(0, 0, parent.getWidth(), parent.getHeight());
        path.reset();
        path.addRoundRect(rectF, radii, Path.Direction.CW);
        c.clipPath(path);
    }
}
