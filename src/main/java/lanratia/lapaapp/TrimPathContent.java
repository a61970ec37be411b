/*
 * Owns a trim's three animations and relays their changes to every listener added through
 * addListener, in order. Stroke contents read the current start, end and offset through the
 * getters when they draw.
 */
package lanratia.lapaapp;

import java.util.ArrayList;
import java.util.List;

/** The animated start, end and offset of a trim; the paths it cuts listen to it. */
public class TrimPathContent implements Content, BaseKeyframeAnimation.AnimationListener {
    private final String name;
    private final boolean hidden;
    private final List<BaseKeyframeAnimation.AnimationListener> listeners = new ArrayList<>();
    private final ShapeTrimPath.Type type;
    private final FloatKeyframeAnimation start;
    private final FloatKeyframeAnimation end;
    private final FloatKeyframeAnimation offset;

    public TrimPathContent(BaseLayer layer, ShapeTrimPath trimPath) {
        name = trimPath.name;
        hidden = trimPath.hidden;
        type = trimPath.type;
        start = trimPath.start.createAnimation();
        end = trimPath.end.createAnimation();
        offset = trimPath.offset.createAnimation();
        // All three animations go to the layer with this object as their listener.
        layer.addAnimations(this, start, end, offset);
    }

    @Override
    public void onValueChanged() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onValueChanged();
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        // The paths register themselves.
    }

    /**
     * No duplicate check: a listener added twice is called twice per change.
     */
    public void addListener(BaseKeyframeAnimation.AnimationListener listener) {
        listeners.add(listener);
    }

    public ShapeTrimPath.Type getType() {
        return type;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Start and end are in percent and offset in degrees; StrokeContentBase divides them by 100
     * and 360.
     */
    public FloatKeyframeAnimation getStart() {
        return start;
    }

    public FloatKeyframeAnimation getEnd() {
        return end;
    }

    public FloatKeyframeAnimation getOffset() {
        return offset;
    }
}
