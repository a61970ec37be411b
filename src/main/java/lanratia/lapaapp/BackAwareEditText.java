/*
 * An edit text that calls an optional listener when the back key is released before the input
 * method handles it. The key event is then still dispatched as usual. The constructor applies the
 * light Lato font.
 */
package lanratia.lapaapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class BackAwareEditText extends AppCompatEditText {

   public BackPressedListener listener;

   public BackAwareEditText(Context context, AttributeSet attrs) {
      super(context, attrs, androidx.appcompat.R.attr.editTextStyle);
      this.setTypeface(FontLoader.getFont(this.getContext(), R.font.lato_light));
   }

   /**
    * Only the back key's up event reaches the listener, so one press notifies once. Every event,
    * back or not, is then passed to dispatchKeyEvent and its result is returned.
    */
   public boolean onKeyPreIme(int keyCode, KeyEvent event) {
      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && this.listener != null) {
         this.listener.onBackPressed(this);
      }

      return super.dispatchKeyEvent(event);
   }

   public void setBackPressedListener(BackPressedListener listener) {
      this.listener = listener;
   }

   public interface BackPressedListener {
      void onBackPressed(BackAwareEditText editText);
   }
}
