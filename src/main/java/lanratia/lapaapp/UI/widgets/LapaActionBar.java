/*
 * Builds a custom action bar from an inflated layout and switches it between fixed layouts of left
 * and right buttons, title and center image. Callers set it up by calling setType with an
 * ActionBarType constant, then set the title, theme and listeners. Each type calls private mode
 * helpers that share showTitleAndBack and then change icons and visibility. The left button is a
 * static field, so it is shared by every bar and by the static handleTouchAlpha.
 */
package lanratia.lapaapp.UI.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanratia.lapaapp.ActionBarTouchListener;
import lanratia.lapaapp.FontLoader;
import lanratia.lapaapp.R;
import lanratia.lapaapp.ColorResolver;

/**
 * Action bar for lapa app. All action bar states (buttons types and titles)
 * are defined there. Also containing some methods for simple hide/show
 * operation and navigation controls.
 */
public class LapaActionBar extends RelativeLayout {

  /**
   * Static, so each constructed bar overwrites it in initViews and it holds the left button of the
   * bar built last.
   */
  public static ImageView leftButton;
  public ImageView rightButton, centerImage;
  public RelativeLayout leftButtonLayout, rightButtonLayout, barLayout;
  public TextView titleView;

  public LapaActionBar(Context context, AttributeSet attrs) {
    super(context, attrs);

    LayoutInflater inflater = (LayoutInflater)
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    if (inflater != null) {
      // The layout is inflated into this view, so the findViewById calls after this search the
      // inflated children.
      inflater.inflate(R.layout.action_bar_widget, this);
    }

    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    View actionBar = findViewById(R.id.action_bar);
    // The bar is forced to the full screen width in pixels, for example 1080 on a 1080-pixel-wide
    // display, whatever the XML width says.
    actionBar.getLayoutParams().width = displayMetrics.widthPixels;

    initViews(context);
  }

  private void initViews(Context context) {

    Typeface typeface = FontLoader.getFont(context, R.font.montserrat_semibold);

    titleView = findViewById(R.id.action_bar_title);
    titleView.setTypeface(typeface);

    leftButtonLayout = findViewById(R.id.action_bar_left_button_layout);
    rightButtonLayout = findViewById(R.id.action_bar_right_button_layout);
    leftButton = findViewById(R.id.action_bar_left_button);
    rightButton = findViewById(R.id.action_bar_right_button);
    barLayout = findViewById(R.id.action_bar);

    /*
    *  Touch listeners for changing alpha on touch.
    * */
    leftButtonLayout.setOnTouchListener(ActionBarTouchListener.instance);
    // Dims the right button to 30% alpha while pressed and restores it on up or cancel. Returning
    // false leaves the event unconsumed, so click listeners on the layout still fire.
    rightButtonLayout.setOnTouchListener((v, event) -> {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        rightButton.setAlpha(0.3f);
      } else if (event.getAction() == MotionEvent.ACTION_UP
          || event.getAction() == MotionEvent.ACTION_CANCEL) {
        rightButton.setAlpha(1f);
      }
      return false;
    });

    centerImage = findViewById(R.id.action_bar_center_image);
  }

  private void hideCenterImage() {
    centerImage.setVisibility(INVISIBLE);
  }

  private void showTitleAndBack() {
    titleView.setVisibility(VISIBLE);
    // Every mode starts with the back icon and a visible left button. Callers that need another
    // icon replace it afterwards.
    leftButton.setBackground(getResources().getDrawable(R.drawable.ic_back_blue));
    setLeftButtonVisibility(VISIBLE);
  }

  private void setEditMode() {
    showTitleAndBack();
    // Right button visibility is not touched here, so it stays as the previous mode left it.
    rightButton.setBackground(getResources().getDrawable(android.R.drawable.ic_menu_edit));
  }

  private void setRightHiddenMode() {
    showTitleAndBack();
    setRightButtonVisibility(INVISIBLE);
    leftButton.setBackground(getResources().getDrawable(R.drawable.ic_back_blue));
  }

  private void setCloseMode() {
    showTitleAndBack();
    setRightButtonVisibility(INVISIBLE);
    // Replaces the back icon that showTitleAndBack set with a close icon, so this line must stay
    // after that call.
    leftButton.setBackground(getResources().getDrawable(R.drawable.ic_close_blue));
  }

  private void setAddMode() {
    showTitleAndBack();
    setLeftButtonVisibility(VISIBLE);
    setRightButtonVisibility(VISIBLE);
    leftButton.setBackground(getResources().getDrawable(R.drawable.ic_back_blue));
    rightButton.setBackground(getResources().getDrawable(R.drawable.ic_add_blue));
  }

  private void setDefaultMode() {
    setAddMode();
  }

  private void showCenterImage() {
    centerImage.setVisibility(VISIBLE);
  }

  /**
   * Sets the icon as a background drawable, the same way the modes do.
   */
  public void setLeftButtonImageResource(int id) {
    leftButton.setBackground(getResources().getDrawable(id));
  }

  /*
  * Set listener for left button press.
  * */
  public void setLeftButtonListener(OnClickListener listener) {
    leftButtonLayout.setOnClickListener(listener);
  }

  public void setLeftButtonVisibility(int visibility) {
    leftButtonLayout.setVisibility(visibility);
  }

  @Deprecated
  public void setOnBackClickListener(OnClickListener listener) {
    leftButtonLayout.setOnClickListener(listener);
  }

  @Deprecated
  public void setOnMainMenuClickListener(OnClickListener listener) {
    leftButtonLayout.setOnClickListener(listener);
  }

  @Deprecated
  public void setOnSaveClickListener(OnClickListener listener) {
    rightButtonLayout.setOnClickListener(listener);
  }

  public void setRightButtonVisibility(int visibility) {
    rightButtonLayout.setVisibility(visibility);
  }

  public void setTitle(String titleText) {
    titleView.setText(titleText);
  }

  public void setTitleColor(int color) {
    titleView.setTextColor(color);
  }

  /**
   * Only the six ActionBarType values are accepted. Any other value, such as 0, throws
   * IllegalArgumentException. TYPE_ADD and TYPE_ADD_ALT set up the bar identically, and
   * TYPE_ADD_CENTER is the only type that shows the center image.
   */
  public void setType(int type) {
    switch (type) {
      case ActionBarType.TYPE_CLOSE:
        setCloseMode();
        hideCenterImage();
        break;
      case ActionBarType.TYPE_ADD:
        setAddMode();
        hideCenterImage();
        break;

      case ActionBarType.TYPE_ADD_ALT:
        setAddMode();
        hideCenterImage();
        break;
      case ActionBarType.TYPE_ADD_CENTER:
        setAddMode();
        showCenterImage();
        break;
      case ActionBarType.TYPE_EDIT:
        setEditMode();
        hideCenterImage();
        break;

      case ActionBarType.TYPE_RIGHT_HIDDEN:
        setRightHiddenMode();
        hideCenterImage();
        break;

      default:
        throw new IllegalArgumentException();

    }
  }

  /**
   * Dark bar with white title text. resetColors does not restore the text color; it sets the title
   * background.
   */
  public void applyTheme() {
    barLayout.setBackgroundColor(ColorResolver.getColor(getContext(), R.color.lapa_black));
    titleView.setTextColor(ColorResolver.getColor(getContext(), R.color.white));
  }

  /*
  * Alpha change on touch to simulate button click effect.
  */

  public static boolean handleTouchAlpha(View v, MotionEvent motionEvent) {
    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
      leftButton.setAlpha(0.3f);
    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
        || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
      leftButton.setAlpha(1f);
    }
    return false;
  }

  public void resetColors() {
    // Sets the title view's background to black, and leaves its text color as it was.
    barLayout.setBackgroundColor(ColorResolver.getColor(getContext(), R.color.white));
    titleView.setBackgroundColor(ColorResolver.getColor(getContext(), R.color.lapa_black));
  }

  /**
   * The values are compared in setType's switch, so each constant must stay distinct.
   */
  public interface ActionBarType {

    int TYPE_RIGHT_HIDDEN = 1;
    int TYPE_ADD = 2;
    int TYPE_ADD_ALT = 3;
    int TYPE_EDIT = 4;
    int TYPE_CLOSE = 5;
    int TYPE_ADD_CENTER = 6;

  }
}
