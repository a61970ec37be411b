/*
 * Thin wrappers used by the animation code. toPath hands its work to the inherited
 * getPathFromData. resolveKeyPath adds a resolved key path when the search key path matches the
 * content at the given depth.
 */
package lanratia.lapaapp;

import android.graphics.Path;
import java.util.List;

/**
 * Small geometry and key-path helpers of the animation copies. lerp, clamp and addPoints are the
 * Lottie library's.
 */
public class MiscUtils extends com.airbnb.lottie.utils.MiscUtils {

    /** Writes the shape's vertices and curves into path (reset first). */
    public static void toPath(ShapeData shapeData, Path path) {
        getPathFromData(shapeData, path);
    }

    /**
     * Adds content's key path to accumulator when keyPath, at this depth, names it in full
     * (wildcards included).
     */
    public static void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator,
            KeyPath currentPartialKeyPath, KeyPathElementContent content) {
        if (keyPath.fullyResolvesTo(content.getName(), depth)) {
            // Only the local parameter is reassigned, so the caller's variable is not changed by
            // this line.
            currentPartialKeyPath = currentPartialKeyPath.addKey(content.getName());
            accumulator.add(currentPartialKeyPath.resolve(content));
        }
    }
}
