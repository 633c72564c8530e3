/*
 * An edit text for passwords with a right-hand icon that switches between masked and plain
 * display. updateIcon keeps the other three compound drawables, sets the right one from the
 * visible flag and switches the transformation method to match. A touch that ends on that icon
 * calls reverseVisible. Text starts masked because visible starts false.
 */
package net.telretec.views.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import net.telretec.R;

public class PasswordEditText extends AppCompatEditText{

    /**
     * Indices into the array from getCompoundDrawables, which is ordered left, top, right, bottom.
     */
    private static final int DRAWABLE_LEFT = 0;
    private static final int DRAWABLE_TOP = 1;
    private static final int DRAWABLE_RIGHT = 2;
    private static final int DRAWABLE_BOTTOM = 3;

    private Drawable visibleButtonDrawable;
    private Drawable invisibleButtonDrawable;
    private boolean visible;

    public PasswordEditText(Context context) {
        super(context);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The variation is set together with TYPE_CLASS_TEXT, and masking comes from the transformation
     * method in updateIcon.
     */
    private void init(){
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        visibleButtonDrawable = getResources().getDrawable(R.mipmap.zhengyan);
        invisibleButtonDrawable = getResources().getDrawable(R.mipmap.biyan);
        updateIcon();
    }

    private void reverseVisible(){
        visible = !visible;
        updateIcon();
    }

    private void updateIcon(){
        setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[DRAWABLE_LEFT],
                getCompoundDrawables()[DRAWABLE_TOP],
                visible ? visibleButtonDrawable : invisibleButtonDrawable,
                getCompoundDrawables()[DRAWABLE_BOTTOM]);

        // HideReturnsTransformationMethod shows characters as typed; PasswordTransformationMethod
        // masks them.
        setTransformationMethod(visible
                ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP){
            Drawable drawableRight = getCompoundDrawables()[DRAWABLE_RIGHT];

            // The hit area is the icon's width just inside the right padding: a width of 600,
            // paddingRight of 20 and a 48 px icon accept x from 532 to 580.
            if (drawableRight != null
                    && event.getX() <= (getWidth() - getPaddingRight())
                    && event.getX() >= (getWidth() - getPaddingRight() - drawableRight.getBounds().width())
            ){
                reverseVisible();
            }
        }

        // The event still reaches the superclass, so focus and cursor handling also work for taps
        // on the icon.
        return super.onTouchEvent(event);
    }
}
