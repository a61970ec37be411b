/*
 * A text field that applies one font in every constructor and reports the back key to an optional
 * listener before the input method handles it. The listener, set through setBackPressedListener or
 * the public field, receives the field itself.
 */
package lanratia.lapaapp;

import androidx.appcompat.widget.AppCompatEditText;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class BackPressEditText extends AppCompatEditText {

    public interface BackPressedListener{
        void onBackPressed(BackPressEditText editText);
    }

    public BackPressedListener backPressedListener;

    public BackPressEditText(Context context) {
        super(context);
        applyFont();
    }

    public BackPressEditText(Context context, AttributeSet attrs) {
        // The two-argument form passes the appcompat edit-text style attribute as the default
        // style, so views inflated from XML keep the standard edit-text look.
        super(context, attrs, androidx.appcompat.R.attr.editTextStyle);
        applyFont();
    }

    public BackPressEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont();
    }

    private void applyFont() {
        setTypeface(FontLoader.getFont(getContext(),R.font.worksans));
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release fires the listener, so one press notifies once rather than on both
        // down and up.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if(backPressedListener != null)
                backPressedListener.onBackPressed(this);
        }
        return super.dispatchKeyEvent(event);
    }
    public void setBackPressedListener(BackPressedListener listener){
        backPressedListener = listener;
    }
}
