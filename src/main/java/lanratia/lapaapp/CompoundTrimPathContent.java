/*
 * Collects the trims that act on one path and applies them in sequence. addSimultaneousTrimPaths
 * picks the simultaneous trims out of a content list and subscribes the given listener to each
 * one. apply then cuts a path by every visible trim, starting with the newest.
 */
package lanratia.lapaapp;

import android.graphics.Path;
import com.airbnb.lottie.utils.Utils;
import java.util.ArrayList;
import java.util.List;

/** The trims that cut one path, applied together. */
public class CompoundTrimPathContent {
    private final List<TrimPathContent> trimPaths = new ArrayList<>();

    public void addTrimPath(TrimPathContent trimPath) {
        trimPaths.add(trimPath);
    }

    /** Takes the simultaneous trims among contents; listener is told when one changes. */
    public void addSimultaneousTrimPaths(List<Content> contents,
            BaseKeyframeAnimation.AnimationListener listener) {
        for (Content content : contents) {
            if (content instanceof TrimPathContent && ((TrimPathContent) content).getType()
                    == ShapeTrimPath.Type.SIMULTANEOUSLY) {
                addTrimPath((TrimPathContent) content);
                ((TrimPathContent) content).addListener(listener);
            }
        }
    }

    /** Cuts path by each trim in turn (the Lottie library measures and cuts). */
    public void apply(Path path) {
        // Runs from the last trim added back to the first; an empty list leaves the path
        // unchanged.
        for (int i = trimPaths.size() - 1; i >= 0; i--) {
            TrimPathContent trimPath = trimPaths.get(i);
            if (!trimPath.isHidden()) {
                // Start and end are divided by 100 and the offset by 360, so start 25, end 75 and
                // offset 90 are passed as 0.25, 0.75 and 0.25.
                Utils.applyTrimPathIfNeeded(path, trimPath.getStart().getFloatValue() / 100f,
                        trimPath.getEnd().getFloatValue() / 100f,
                        trimPath.getOffset().getFloatValue() / 360f);
            }
        }
    }
}
