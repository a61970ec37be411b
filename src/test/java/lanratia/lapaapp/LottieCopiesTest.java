/*
 * Parses a small animation from a JSON string into a Composition, inspects its layer and shape
 * models, then drives a LottieDrawable built from it to one frame and draws it onto a canvas that
 * records the fill colour. The first test checks the marker range, the interpolated layer position
 * and the interpolated fill colour. The second replaces the fill colour with a value callback
 * found by key path. The third feeds truncated JSON and expects an error result with no
 * composition.
 */
package lanratia.lapaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import com.airbnb.lottie.LottieResult;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The animation copies' parse path: JSON, parsers, layers, keyframe animations, drawing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LottieCopiesTest {
    /** 200x100, 60 frames: one shape layer moving from (0,0) to (100,50) whose fill turns red to blue. */
    private static final String ANIMATION = "{\"v\":\"5.7.4\",\"fr\":30,\"ip\":0,\"op\":60,"
            + "\"w\":200,\"h\":100,\"markers\":[{\"cm\":\"intro\",\"tm\":10,\"dr\":20}],"
            + "\"layers\":[{\"ty\":4,\"nm\":\"Box\",\"ind\":1,\"ip\":0,\"op\":60,\"st\":0,"
            + "\"ks\":{\"o\":{\"a\":0,\"k\":100},"
            + "\"p\":{\"a\":1,\"k\":[{\"t\":0,\"s\":[0,0],\"e\":[100,50]},{\"t\":60}]}},"
            + "\"shapes\":[{\"ty\":\"gr\",\"nm\":\"Group\",\"it\":["
            + "{\"ty\":\"sh\",\"nm\":\"Path\",\"ks\":{\"a\":0,\"k\":{\"c\":true,"
            + "\"v\":[[0,0],[10,0],[10,10]],\"i\":[[0,0],[0,0],[0,0]],\"o\":[[0,0],[0,0],[0,0]]}}},"
            + "{\"ty\":\"fl\",\"nm\":\"Fill\",\"o\":{\"a\":0,\"k\":100},\"c\":{\"a\":1,\"k\":["
            + "{\"t\":0,\"s\":[1,0,0,1],\"e\":[0,0,1,1]},{\"t\":60}]}},"
            + "{\"ty\":\"tr\",\"p\":{\"a\":0,\"k\":[0,0]},\"o\":{\"a\":0,\"k\":100}}]}]}]}";

    /**
     * Parses synchronously from an in-memory UTF-8 stream, passing null as the second argument.
     * The value is null when parsing fails, as the malformed-input test shows, so callers here
     * only pass valid JSON.
     */
    private static Composition parse(String json) {
        LottieResult<Composition> result = CompositionFactory.parseStreamSync(
                new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), null);
        return result.getValue();
    }

    /** The colour the drawable fills its path with (the test's canvas clips nothing away). */
    private static int drawnFillColor(LottieDrawable drawable) {
        // A one-element array lets the anonymous canvas pass the colour back out. It stays 0
        // (fully transparent) if no path is drawn, and if several paths are drawn the last one's
        // colour wins.
        int[] color = new int[1];
        drawable.draw(new Canvas() {
            // Reports every clip as leaving a visible area.
            @Override
            public boolean clipRect(RectF rect) {
                return true;
            }

            @Override
            public void drawPath(Path path, Paint paint) {
                color[0] = paint.getColor();
            }
        });
        return color[0];
    }

    @Test
    public void parsedAnimationPlaysThroughItsLayersAndKeyframes() {
        Composition composition = parse(ANIMATION);
        assertEquals(200, composition.getBounds().width());
        assertEquals(1, composition.getLayerModels().size());
        ShapeGroup group = (ShapeGroup) composition.getLayerModels().get(0).getShapes().get(0);
        NamedShapePath shapePath = (NamedShapePath) group.getShapes().get(0);
        // Two segments and the closing one.
        assertEquals(3, shapePath.getShape().keyframes.get(0).startValue.getCurves().size());

        LottieDrawable drawable = new LottieDrawable();
        // The marker is requested before any composition exists. Its start of 10 plus its duration
        // of 20 gives the expected minimum frame 10 and maximum frame 30 once the composition is
        // set.
        drawable.applyMarker("intro");
        drawable.setComposition(composition);
        // The marker asked for before the composition came applies once it is set.
        assertEquals(10f, LottieDrawable.getAnimator(drawable).getMinFrame(), 0.01f);
        assertEquals(30f, LottieDrawable.getAnimator(drawable).getMaxFrame(), 0.01f);

        // Widening the range back to the whole animation makes progress 0.5 mean frame 30 of
        // 0..60. The position keyframe from (0,0) to (100,50) is then half way, a translation of
        // (50, 25).
        drawable.setMinAndMaxProgress(0f, 1f);
        drawable.setProgress(0.5f);
        BaseLayer layer = LottieDrawable.getCompositionLayer(drawable).layers.get(0);
        float[] values = new float[9];
        // Reads the layer transform as nine values and checks only the translation entries, within
        // 0.1.
        layer.layerTransform.getMatrix().getValues(values);
        assertEquals(50f, values[Matrix.MTRANS_X], 0.1f);
        assertEquals(25f, values[Matrix.MTRANS_Y], 0.1f);

        // Gives the drawable the composition's 200x100 size before it draws.
        drawable.setBounds(0, 0, 200, 100);
        // Red and blue blended half way in linear light: 188 of each in sRGB.
        assertEquals(Color.argb(255, 188, 0, 188), drawnFillColor(drawable));
    }

    @Test
    public void fillColourFollowsAValueCallbackFoundByKeyPath() {
        LottieDrawable drawable = new LottieDrawable();
        drawable.setComposition(parse(ANIMATION));
        // The ** segment matches any depth of nesting, so the pattern reaches the Fill inside
        // Group. The explicit path resolved on the next line must match exactly one element.
        drawable.addValueCallback(new KeyPath("Box", "**", "Fill"), DrawConstants.COLOR,
                new LottieValueCallback<>(Color.GREEN));
        assertEquals(1, drawable.resolveKeyPath(new KeyPath("Box", "Group", "Fill")).size());
        // The callback's fixed value replaces the keyframed red-to-blue colour, so the drawn fill
        // is green at any progress.
        assertEquals(Color.GREEN, drawnFillColor(drawable));
    }

    @Test
    public void malformedAnimationGivesAnError() {
        // The input stops mid-object inside the layer array. The result carries an
        // IllegalStateException and no composition.
        LottieResult<Composition> result = CompositionFactory.parseStreamSync(
                new ByteArrayInputStream("{\"layers\":[{\"ty\":".getBytes(StandardCharsets.UTF_8)),
                null);
        assertNull(result.getValue());
        assertNotNull(result.getException());
        assertTrue(result.getException() instanceof IllegalStateException);
    }
}
