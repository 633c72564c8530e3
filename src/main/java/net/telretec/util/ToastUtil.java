package net.telretec.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import net.telretec.AppApplication;
import net.telretec.R;

public class ToastUtil {
    private Context mContext;
    private String mText;
    private int mDuration;

    /**
     * The context is kept as given; show() toasts with it from whichever thread calls it.
     */
    public ToastUtil(Context context, String text, int duration) {
        mContext = context;
        mText = text;
        mDuration = duration;
    }

    public void show() {
        show(mContext, mText, mDuration);
    }

    /**
     * The static helpers use the application context and may be called from any thread; off the
     * main thread the toast is posted to it.
     */
    public static void show(String text) {
        show(AppApplication.getContext(), text, Toast.LENGTH_SHORT);
    }

    public static void showStringRes(int resId) {
        show(AppApplication.getContext().getString(resId));
    }

    public static void showResponseDataError() {
        showResponseDataError(AppApplication.getContext());
    }

    public static void showResponseDataError(Context context) {
        // A null context falls back to the application context, so callers without one still get
        // the message.
        if (context == null) {
            context = AppApplication.getContext();
        }
        show(context, context.getString(R.string.response_data_error), Toast.LENGTH_SHORT);
    }

    private static void show(final Context context, final String text, final int duration) {
        // Toasts need a looper thread; posting to the main looper lets worker threads call in
        // without one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            // A new Handler per call; the toast appears after the main thread's current work, not
            // at once.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, duration).show();
                }
            });
        }
    }
}
