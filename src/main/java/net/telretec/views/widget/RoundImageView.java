/*
 * An image view that clips its drawing to a circle or to a rectangle with rounded corners, and can
 * force its height from its width through an aspect ratio. initAttribute reads the clip mode,
 * radii and ratio from XML, and keeps the android:src resource id as the fallback image for
 * load(url) and restoreDefault. Images come either from a URL through Glide or from PNG files
 * bundled under assets for avatars, flags and gender icons. onMeasure fixes the height before
 * layout. onDraw rebuilds the clip path from the current size on every draw and then lets the
 * superclass draw the image inside it.
 */
package net.telretec.views.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.koushikdutta.ion.Ion;

import java.io.InputStream;

import net.telretec.R;
import net.telretec.util.UrlUtil;

public class RoundImageView extends AppCompatImageView {

    /**
     * A value of 0 or below turns the aspect ratio off, and the height spec is then passed through
     * unchanged.
     */
    private float _aspect_ratio = 0f;
    private int resId;
    private int _height, _width;
    private boolean _circleClip = false;
    /**
     * Corner radii are in pixels. onDraw uses the shared _roundRadius as a lower bound for each of
     * the four corner-specific values.
     */
    private int _roundRadius, _roundRadiusLt, _roundRadiusRt, _roundRadiusLb, _roundRadiusRb;

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttribute(attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttribute(attrs);
    }

    private void loadWithGlide(String url, @DrawableRes int placeholderResId) {
        try {
            Glide.with(getContext())
                    .load(UrlUtil.getGlideUrl(url))
                    .apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .placeholder(placeholderResId))// choose the cache strategy
                    .into(this);
        } catch (Exception ignore) {
        }
    }

    private void loadWithIon(String url, @DrawableRes int placeholderResId) {
        Ion.with(getContext())
                .load(url)
                .withBitmap()
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .intoImageView(this);
        loadWithIon(url, placeholderResId);
    }

    protected void initAttribute(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundImageView);

        _circleClip = typedArray.getBoolean(R.styleable.RoundImageView_circleClip, false);
        _roundRadius = typedArray.getDimensionPixelSize(R.styleable.RoundImageView_roundRadius, 0);
        _roundRadiusLt = typedArray.getDimensionPixelSize(R.styleable.RoundImageView_roundRadiusLt, 0);
        _roundRadiusRt = typedArray.getDimensionPixelSize(R.styleable.RoundImageView_roundRadiusRt, 0);
        _roundRadiusLb = typedArray.getDimensionPixelSize(R.styleable.RoundImageView_roundRadiusLb, 0);
        _roundRadiusRb = typedArray.getDimensionPixelSize(R.styleable.RoundImageView_roundRadiusRb, 0);
        _aspect_ratio = typedArray.getFloat(R.styleable.RoundImageView_aspect_ratio, 0);
        // The raw resource id of android:src is read straight from the attribute set, and is -1
        // when the attribute is absent or is not a resource reference.
        resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", -1);
        typedArray.recycle();
    }

    public void load(String url) {
        // resId -1 means no src was given, so the bundled load-failure drawable is used as the
        // placeholder instead.
        int defaultResId = this.resId > -1 ? this.resId : R.drawable.icon_load_onfail;
        load(url, defaultResId);
    }

    public void load(String url, @DrawableRes int placeholderResId) {
        // Any value not starting with "http" gets "http:" prepended, so a protocol-relative value
        // starting with // gets a scheme. Values starting with https pass the check unchanged, and
        // null is passed on to Glide as is.
        if (url != null && !url.toLowerCase().startsWith("http")) {
            url = "http:" + url;
        }
        loadWithGlide(url, placeholderResId);
    }

    private static final String assertRoot = "user_profile_ui/";

    /**
     * For a blank URL, gender 2 picks the "nv" set and any other positive gender picks "nan", with
     * index appended. For example, gender 2 and index 3 open avatar/nv3.png. Gender 0 or below
     * falls back to the XML src image.
     */
    public void loadAvatar(int index, int gender, String url) {
        if (url == null || url.trim().isEmpty()) {
            if (gender > 0) {
                String n = gender == 2 ? "nv" : "nan";
                loadFromAssets(assertRoot + "avatar/" + n + index + ".png");
            } else {
                restoreDefault();
            }
        } else {
            load(url);
        }
    }

    public void loadFlag(String acronym) {
        loadFromAssets(assertRoot + "flag/" + acronym + ".png");
    }

    /**
     * Decoding runs synchronously on the calling thread. A missing file throws from open and is
     * swallowed, which leaves the current image untouched. The stream is closed in finally even
     * when decoding throws.
     */
    public void loadFromAssets(String file) {
        try {
            AssetManager assetManager = getContext().getAssets();
            InputStream inputStream = assetManager.open(file);
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                setImageBitmap(bitmap);
            } finally {
                if (inputStream != null) inputStream.close();
            }
        } catch (Exception ignore) {
        }
    }

    public void loadGender(int gender) {
        // Only gender 2 selects "nvhong"; every other value, including 0, selects "nanlan".
        String n = gender == 2 ? "nvhong" : "nanlan";
        loadFromAssets(assertRoot + "gender/" + n + ".png");
    }

    public void loadWithDefaultPlaceholder(String url) {
        load(url, R.drawable.icon_load_onfail);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight();

        if (_circleClip) {
            Path path = new Path();
            int minWH = Math.min(width, height);
            // The radius is half the smaller side, less 1 px once that side exceeds 2, so 100x80
            // gives 39. This overwrites _roundRadius, so if circle clipping is later turned off,
            // this value becomes the minimum corner radius.
            _roundRadius = minWH / 2 - (minWH > 2 ? 1 : 0);
            path.addCircle(width / 2, height / 2, _roundRadius, Path.Direction.CW);
            canvas.clipPath(path);
        } else {
            // Each corner takes the larger of the shared and corner-specific radius, capped at
            // half the smaller side. For example, 200x100 with roundRadius 10 and roundRadiusLt 80
            // gives lt = min(50, 80) = 50 and 10 for the other corners.
            int self_round_radius = Math.min(width, height) / 2;
            int round_radius_lt = Math.min(self_round_radius, Math.max(_roundRadius, _roundRadiusLt));
            int round_radius_rt = Math.min(self_round_radius, Math.max(_roundRadius, _roundRadiusRt));
            int round_radius_lb = Math.min(self_round_radius, Math.max(_roundRadius, _roundRadiusLb));
            int round_radius_rb = Math.min(self_round_radius, Math.max(_roundRadius, _roundRadiusRb));

            // When all four radii are zero, no clip is applied and the image draws as a plain
            // rectangle.
            if (round_radius_lt + round_radius_rt + round_radius_lb + round_radius_rb > 0) {
                Path path = new Path();
                // The path runs clockwise. Each corner is a quadratic curve whose control point is
                // the corner itself, which gives an approximately rounded corner rather than a
                // circular arc.
                path.moveTo(round_radius_rt, 0);

                path.lineTo(width - round_radius_rt, 0);
                path.quadTo(width, 0, width, round_radius_rt);

                path.lineTo(width, height - round_radius_rb);
                path.quadTo(width, height, width - round_radius_rb, height);

                path.lineTo(round_radius_lb, height);
                path.quadTo(0, height, 0, height - round_radius_lb);

                path.lineTo(0, round_radius_lt);
                path.quadTo(0, 0, round_radius_lt, 0);

                canvas.clipPath(path);
            }
        }

        // The clip must be set before the superclass draws, so that the image is confined to the
        // path.
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        _width = MeasureSpec.getSize(widthMeasureSpec);
        if (_aspect_ratio > 0) {
            // For example, a width of 300 with ratio 1.5 gives height 200, forced as EXACTLY so
            // the parent's height constraint is ignored.
            _height = (int) (_width / _aspect_ratio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(_height, MeasureSpec.EXACTLY);
        } else {
            _height = MeasureSpec.getSize(heightMeasureSpec);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void restoreDefault() {
        if (resId != -1) {
            setImageResource(resId);
        }
    }

    protected void setCircleClip(boolean circleClip) {
        _circleClip = circleClip;
    }

    /**
     * Only the corner-specific radii change here. The shared _roundRadius still sets a floor for
     * each corner because onDraw takes the maximum.
     */
    public void setRoundRadius(int lt, int rt, int lb, int rb) {
        _roundRadiusLt = lt;
        _roundRadiusRt = rt;
        _roundRadiusLb = lb;
        _roundRadiusRb = rb;
        invalidate();
    }

}
