/*
 * Turns a list of masks into parallel lists of path and alpha animations that share the masks'
 * indexes. The getters hand out the stored lists themselves. Adding to or removing from one list
 * without the others breaks the pairing that layers rely on when they read index i from each.
 */
package lanratia.lapaapp;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public class MaskKeyframeAnimation {
    public final List<Mask> masks;
    public final List<BaseKeyframeAnimation<ShapeData, Path>> pathKeyframes;
    public final List<BaseKeyframeAnimation<Integer, Integer>> alphaKeyframes;

    /**
     * One path and one alpha animation are built per mask, in order, so index i in each list
     * belongs to masks.get(i). The mask list is kept, not copied.
     */
    public MaskKeyframeAnimation(List<Mask> masks) {
        this.masks = masks;
        // Both lists are sized to the mask count up front; an empty mask list gives two empty
        // lists.
        this.pathKeyframes = new ArrayList<>(masks.size());
        this.alphaKeyframes = new ArrayList<>(masks.size());
        for (int i = 0; i < masks.size(); i++) {
            this.pathKeyframes.add(masks.get(i).getPath().createAnimation());
            this.alphaKeyframes.add(masks.get(i).getAlpha().createAnimation());
        }
    }

    public List<BaseKeyframeAnimation<ShapeData, Path>> getPathKeyframes() {
        return this.pathKeyframes;
    }

    public List<Mask> getMasks() {
        return this.masks;
    }

    public List<BaseKeyframeAnimation<Integer, Integer>> getAlphaKeyframes() {
        return this.alphaKeyframes;
    }
}
