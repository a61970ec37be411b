/*
 * Draws a Composition through its root CompositionLayer and drives it with a LottieValueAnimator
 * whose listeners are attached once in the constructor. Calls that need a composition or its layer
 * tree, such as setProgress, play, marker ranges and value callbacks, are queued as
 * LazyCompositionTask objects while none is set; setComposition builds the layer tree, syncs the
 * animator, then drains the queue in order. draw maps the composition's bounds onto the drawable's
 * bounds with a shared Matrix and passes the drawable's alpha down.
 */
package lanratia.lapaapp;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.airbnb.lottie.model.Marker;
import com.airbnb.lottie.utils.LottieValueAnimator;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws an animation (Composition) scaled to its bounds and plays it. The Lottie library's
 * animator steps the frames; each frame sets the progress of the composition's layers. What is
 * asked before a composition is set waits in a task list and runs once it is set.
 */
public class LottieDrawable extends Drawable implements AnimatableWithCallbacks {

    /** Something asked of the drawable that needs its composition. */
    public interface LazyCompositionTask {
        void run(Composition composition);
    }

    public final List<AnimatableWithCallbacks.Callback> callbacks = new ArrayList<>();
    private final LottieValueAnimator animator = new LottieValueAnimator();
    /**
     * Work asked for before a composition exists, run in the order it was added when
     * setComposition takes a new composition.
     */
    private final List<LazyCompositionTask> lazyCompositionTasks = new ArrayList<>();
    private final Matrix matrix = new Matrix();
    @Nullable private Composition composition;
    /**
     * Set in the same step as composition; play, resume, value callbacks and draw test this field
     * rather than composition.
     */
    @Nullable private CompositionLayer compositionLayer;
    @Nullable private TextReplacer textDelegate;
    @Nullable private FontProvider fontProvider;
    @Nullable private FontAssetLoader fontAssetLoader;
    /**
     * Ranges 0 to 255 and goes to the layer tree on every draw; 255 draws fully opaque.
     */
    private int alpha = 255;

    public LottieDrawable() {
        animator.addUpdateListener(new AnimatorUpdateForwarder(this));
        animator.addListener(new AnimatorListenerDispatcher(this));
    }

    @Nullable
    public static CompositionLayer getCompositionLayer(LottieDrawable drawable) {
        return drawable.compositionLayer;
    }

    public static LottieValueAnimator getAnimator(LottieDrawable drawable) {
        return drawable.animator;
    }

    /** Builds the layers of composition and runs the tasks that waited for it. */
    public boolean setComposition(Composition composition) {
        // Setting the same composition again returns false and neither rebuilds layers nor runs
        // queued tasks.
        if (this.composition == composition) {
            return false;
        }
        this.composition = composition;
        compositionLayer = new CompositionLayer(this, LayerModel.forComposition(composition),
                composition.getLayerModels(), composition);
        animator.setComposition(composition);
        // Reapplies the animator's current fraction so the new layers are placed at a frame at
        // once.
        setProgress(animator.getAnimatedFraction());
        // The queue is copied and cleared before the tasks run, so a task that adds to it cannot
        // disturb the loop, and each queued task runs only once.
        List<LazyCompositionTask> tasks = new ArrayList<>(lazyCompositionTasks);
        lazyCompositionTasks.clear();
        for (LazyCompositionTask task : tasks) {
            task.run(composition);
        }
        invalidateSelf();
        return true;
    }

    @Nullable
    public Composition getComposition() {
        return composition;
    }

    public void setProgress(float progress) {
        if (composition == null) {
            // The lambda keeps progress and calls setProgress again with it once a composition is
            // set.
            lazyCompositionTasks.add(c -> setProgress(progress));
            return;
        }
        // Example: start frame 0, end frame 60 and progress 0.5 set the animator to frame 30.
        animator.setFrame(MiscUtils.lerp(composition.getStartFrame(), composition.getEndFrame(),
                progress));
    }

    public float getProgress() {
        return animator.getAnimatedValueAbsolute();
    }

    /** Plays from the start (of the min frame). */
    public void play() {
        if (compositionLayer == null) {
            lazyCompositionTasks.add(new PlayAction(this));
            return;
        }
        animator.playAnimation();
    }

    /** Plays on from the current frame. */
    public void resumeAnimation() {
        if (compositionLayer == null) {
            lazyCompositionTasks.add(new ResumeAnimationTask(this));
            return;
        }
        animator.resumeAnimation();
    }

    /** Plays from the start of the named marker on. */
    public void setMinFrame(String markerName) {
        if (composition == null) {
            lazyCompositionTasks.add(new SetMinFrameTask(this, markerName));
            return;
        }
        // The marker's start frame is truncated: 12.7 becomes 12.
        animator.setMinFrame((int) marker(markerName).startFrame);
    }

    /** Plays only the span of the named marker. */
    public void applyMarker(String markerName) {
        if (composition == null) {
            lazyCompositionTasks.add(new PendingMarkerTask(this, markerName));
            return;
        }
        Marker marker = marker(markerName);
        int startFrame = (int) marker.startFrame;
        // Example: a marker starting at 30.0 with 20 frames limits playback to frames 30 to 50.
        animator.setMinAndMaxFrames(startFrame, startFrame + marker.durationFrames);
    }

    /** Plays only between these two parts of the animation (0..1). */
    public void setMinAndMaxProgress(float minProgress, float maxProgress) {
        if (composition == null) {
            lazyCompositionTasks.add(new CameraPointCallback(this, minProgress, maxProgress));
            return;
        }
        float start = composition.getStartFrame();
        float end = composition.getEndFrame();
        // Example: frames 0 to 100 with 0.25 and 0.75 give 25 and 75; fractional frames are
        // truncated toward zero.
        animator.setMinAndMaxFrames((int) MiscUtils.lerp(start, end, minProgress),
                (int) MiscUtils.lerp(start, end, maxProgress));
    }

    /**
     * Called only where composition is set; an unknown name throws IllegalArgumentException
     * instead of returning null.
     */
    private Marker marker(String markerName) {
        Marker marker = composition.getMarker(markerName);
        if (marker == null) {
            throw new IllegalArgumentException("Cannot find marker with name " + markerName + ".");
        }
        return marker;
    }

    /** Sets callback on every content that keyPath names (property: a DrawConstants object). */
    public <T> void addValueCallback(KeyPath keyPath, T property,
            @Nullable LottieValueCallback<T> callback) {
        if (compositionLayer == null) {
            lazyCompositionTasks.add(new AddValueCallbackTask(this, keyPath, property, callback));
            return;
        }
        // Each resolved key path carries the content it matched, and that content receives the
        // callback.
        for (KeyPath resolved : resolveKeyPath(keyPath)) {
            resolved.getResolvedElement().addValueCallback(property, callback);
        }
        invalidateSelf();
        if (property == DrawConstants.TIME_REMAP) {
            // A new time remapping changes where the layers stand now.
            setProgress(getProgress());
        }
    }

    /** The key paths of the contents that keyPath names, each holding its content. */
    public List<KeyPath> resolveKeyPath(KeyPath keyPath) {
        List<KeyPath> keyPaths = new ArrayList<>();
        if (compositionLayer != null) {
            // Matching starts at depth 0 with an empty path; with no layer tree the result is an
            // empty list.
            compositionLayer.resolveKeyPath(keyPath, 0, keyPaths, new KeyPath());
        }
        return keyPaths;
    }

    /** Text is drawn from the composition's glyph shapes unless it is replaced or has none. */
    public boolean useTextGlyphs() {
        return textDelegate == null && composition.getGlyphs().size() > 0;
    }

    @Nullable
    public TextReplacer getTextDelegate() {
        return textDelegate;
    }

    public void setFontProvider(@Nullable FontProvider fontProvider) {
        this.fontProvider = fontProvider;
        // A loader that already exists gets the new provider at once; otherwise getTypeface hands
        // it over when it first creates one.
        if (fontAssetLoader != null) {
            fontAssetLoader.setFontProvider(fontProvider);
        }
    }

    /** The typeface of a font family and style from the app's assets, or null without a view. */
    @Nullable
    public Typeface getTypeface(String fontFamily, String style) {
        if (getCallback() == null) {
            return null;
        }
        if (fontAssetLoader == null) {
            // Created on first use with the drawable's current callback and then kept, so a later
            // callback change does not reach it.
            fontAssetLoader = new FontAssetLoader(getCallback(), fontProvider);
        }
        return fontAssetLoader.getTypeface(fontFamily, style);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Nothing is drawn until setComposition has built the layer tree.
        if (compositionLayer == null) {
            return;
        }
        Rect bounds = getBounds();
        Rect compositionBounds = composition.getBounds();
        matrix.reset();
        // With either rectangle empty the matrix stays identity and the composition draws at its
        // own size. Example: bounds of 200 by 100 at (10, 20) over a 100 by 100 composition scale
        // x by 2 and y by 1, then shift by (10, 20).
        if (!bounds.isEmpty() && !compositionBounds.isEmpty()) {
            matrix.preTranslate(bounds.left, bounds.top);
            matrix.preScale(bounds.width() / (float) compositionBounds.width(),
                    bounds.height() / (float) compositionBounds.height());
        }
        compositionLayer.draw(canvas, matrix, alpha);
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 tells the framework there is no intrinsic size before a composition is set.
        return composition == null ? -1 : composition.getBounds().width();
    }

    @Override
    public int getIntrinsicHeight() {
        return composition == null ? -1 : composition.getBounds().height();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    /** Not supported: colour filters are set per content with addValueCallback. */
    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Always reported as TRANSLUCENT, whatever alpha is set.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // Goes through play, so a start before the composition is set is queued and carried out
        // later.
        play();
    }

    @Override
    public void stop() {
        animator.endAnimation();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void addCallback(@NonNull AnimatableWithCallbacks.Callback callback) {
        callbacks.add(callback);
    }

    @Override
    public boolean removeCallback(@NonNull AnimatableWithCallbacks.Callback callback) {
        // Returns whether the callback was in the list; a callback added twice loses only one
        // entry.
        return callbacks.remove(callback);
    }

    @Override
    public void clearAnimationCallbacks() {
        callbacks.clear();
    }
}
