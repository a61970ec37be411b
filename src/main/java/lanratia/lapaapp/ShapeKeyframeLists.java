package lanratia.lapaapp;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public class ShapeKeyframeLists {
    public final List<ShapeGroupModel> shapes;
    public final List<BaseKeyframeAnimation<ShapeData, Path>> pathKeyframes;
    public final List<BaseKeyframeAnimation<Integer, Integer>> alphaKeyframes;

    /**
     * One path and one alpha animation are built per shape, in order, so index i in each list
     * belongs to shapes.get(i). The shape list is kept, not copied.
     */
    public ShapeKeyframeLists(List<ShapeGroupModel> shapes) {
        this.shapes = shapes;
        this.pathKeyframes = new ArrayList<>(shapes.size());
        this.alphaKeyframes = new ArrayList<>(shapes.size());
        for (int i = 0; i < shapes.size(); i++) {
            this.pathKeyframes.add(shapes.get(i).getPath().createAnimation());
            this.alphaKeyframes.add(shapes.get(i).getAlpha().createAnimation());
        }
    }

    public List<BaseKeyframeAnimation<ShapeData, Path>> getPathKeyframes() {
        return this.pathKeyframes;
    }

    public List<ShapeGroupModel> getShapes() {
        return this.shapes;
    }

    public List<BaseKeyframeAnimation<Integer, Integer>> getAlphaKeyframes() {
        return this.alphaKeyframes;
    }
}
