/*
 * Shows a 48dp floating button: a transparent RelativeLayout whose layout rules anchor it to the
 * bottom end of a RelativeLayout parent, holding one centered ImageView. The constructor sets
 * layout, elevation and the click handler. setImageLink loads the picture through Glide at once,
 * while setActionLink only stores the target. A click opens the stored link with an ACTION_VIEW
 * intent and hides the view once an activity has taken it.
 */
package net.telretec.views.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;

public class FloatingView extends RelativeLayout {

    private ImageView imageButton;
    private String link = "";
    private String imageLink = "";

    public FloatingView(Context context) {
        super(context);
        // These params carry RelativeLayout rules, so they only take effect when the parent is a
        // RelativeLayout.
        RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(DpiUtil.dp2px(getContext(), 48),
                DpiUtil.dp2px(getContext(), 48));
        Params.addRule(ALIGN_PARENT_BOTTOM);
        Params.addRule(ALIGN_PARENT_END);
        Params.setMarginEnd(DpiUtil.dp2px(getContext(), 15));
        // The gap below the button is a third of the stored screen height, e.g. a SCREEN_HEIGHT of
        // 1920 gives a bottomMargin of 640.
        Params.bottomMargin = Constant.SCREEN_HEIGHT / 3;
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        setLayoutParams(Params);
        // setElevation exists only from API 21, so older devices draw the button without
        // elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(DpiUtil.dp2px(getContext(), 30));
        }
        initImageButton();
        setClickEvent();
    }

    private void initImageButton() {
        imageButton = new ImageView(getContext());
        LayoutParams imageParams = new LayoutParams(DpiUtil.dp2px(getContext(), 48), DpiUtil.dp2px(getContext(), 48));
        imageParams.addRule(CENTER_IN_PARENT);
        imageButton.setLayoutParams(imageParams);
        imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(imageButton);
    }

    private void loadButtonImage() {
        // Binding to the application context means no activity's lifecycle cancels the load, and
        // the image is decoded at the 48dp button size.
        Glide.with(AppApplication.getContext())
                .load(imageLink)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .override(DpiUtil.dp2px(getContext(), 48), DpiUtil.dp2px(getContext(), 48))
                        .centerInside()
                )
                .into(imageButton);
    }

    private void setClickEvent() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty link, including the initial empty string, makes the click do
                // nothing.
                if (!TextUtils.isEmpty(link)) {
                    Uri uri = Uri.parse(link);
                    try {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        // No app handles the URI, so the view stays visible.
                        return;
                    }
                    setVisibility(GONE);
                }
            }
        });
    }

    public void setActionLink(String link) {
        this.link = link;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
        // Each call starts a new load into the same ImageView, and Glide replaces any earlier
        // request on that target.
        loadButtonImage();
    }
}
