package lanratia.lapaapp;

import android.view.View;
import android.view.ViewGroup;

public final class TranslationOffsetCalculator extends SlideTransition.HorizontalSlideCalculator {

    public TranslationOffsetCalculator() {
    }

    // Moves the view one full group width to the left of its current translation.
    @Override
    public float computeOffset(ViewGroup viewGroup, View view) {
        // With a translation of 0 and a group width of 1080, this returns -1080.
        return view.getTranslationX() - viewGroup.getWidth();
    }
}
