/*
 * Draws an animated text layer in one of two modes: from glyph outline paths stored in the
 * composition, or from a platform Typeface through Canvas.drawText. The constructor creates the
 * text document animation and, where the text properties supply them, fill color, stroke color,
 * stroke width and tracking animations. It registers this layer as an update listener on each one.
 * drawLayer sets up both paints for the current frame, then hands off to drawTextPaths or
 * drawFontText, depending on useTextGlyphs. Both split the text into lines, align each line and
 * center the lines vertically, then advance the canvas per glyph or per character sequence. Built
 * glyph contents and assembled character sequences are cached across frames.
 */
package lanratia.lapaapp;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import androidx.annotation.Nullable;
import com.airbnb.lottie.model.Font;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextLayer extends BaseLayer {
    public final Composition composition;
    public final ShapeAnimator textAnimation;
    /**
     * Scratch buffer reused by readSequence on every call; it is cleared before each use.
     */
    public final StringBuilder textBuilder = new StringBuilder(2);
    public final RectF bounds = new RectF();
    public final Matrix matrix = new Matrix();
    public final Paint fillPaint = new FillTextPaint(this, 1);
    public final Paint strokePaint = new StrokeTextPaint(this, 1);
    public final LottieDrawable drawable;
    /**
     * Built contents for each glyph, created on first use and kept for the life of the layer.
     */
    public final Map<FontCharacter, List<ContentGroup>> glyphCache = new HashMap<>();
    /**
     * Maps the code-point hash computed in readSequence to the assembled sequence string.
     */
    public final LongKeyCache<String> stringCache = new LongKeyCache<>(10);
    /**
     * The four optional animations stay null when the text properties lack that value. drawLayer
     * then falls back to the document's own color or stroke width, and tracking uses only the
     * document value.
     */
    @Nullable
    public BaseKeyframeAnimation<Integer, Integer> fillColorAnimation;
    @Nullable
    public BaseKeyframeAnimation<Integer, Integer> strokeColorAnimation;
    @Nullable
    public BaseKeyframeAnimation<Float, Float> strokeWidthAnimation;
    @Nullable
    public BaseKeyframeAnimation<Float, Float> trackingAnimation;

    public TextLayer(LottieDrawable lottieDrawable, LayerModel layerModel) {
        super(lottieDrawable, layerModel);
        this.drawable = lottieDrawable;
        this.composition = layerModel.getComposition();

        // The text document animation is always created and registered; the rest depend on the
        // text properties.
        textAnimation = layerModel.getTextAnimatable().createAnimation();
        textAnimation.addUpdateListener(this);
        addAnimation(textAnimation);

        TextStyleProperties textProperties = layerModel.getTextProperties();
        if (textProperties != null && textProperties.color != null) {
            fillColorAnimation = textProperties.color.createAnimation();
            fillColorAnimation.addUpdateListener(this);
            addAnimation(fillColorAnimation);
        }
        if (textProperties != null && textProperties.stroke != null) {
            strokeColorAnimation = textProperties.stroke.createAnimation();
            strokeColorAnimation.addUpdateListener(this);
            addAnimation(strokeColorAnimation);
        }
        if (textProperties != null && textProperties.strokeWidth != null) {
            strokeWidthAnimation = textProperties.strokeWidth.createAnimation();
            strokeWidthAnimation.addUpdateListener(this);
            addAnimation(strokeWidthAnimation);
        }
        if (textProperties != null && textProperties.tracking != null) {
            trackingAnimation = textProperties.tracking.createAnimation();
            trackingAnimation.addUpdateListener(this);
            addAnimation(trackingAnimation);
        }
    }

    /**
     * The bounds from the superclass are overwritten with the full composition size, so they never
     * depend on the text itself.
     */
    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        super.getBounds(outBounds, parentMatrix, applyParents);
        outBounds.set(0, 0, composition.getBounds().width(), composition.getBounds().height());
    }

    @Override
    public void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        // Every path out of drawLayer, including the early return for a missing font, restores
        // this save.
        canvas.save();
        // Only font mode puts the parent matrix on the canvas. Glyph mode folds it into each path
        // in drawGlyph, so setting it here as well would apply it twice.
        if (!drawable.useTextGlyphs()) {
            canvas.setMatrix(parentMatrix);
        }

        ShapeData documentData = textAnimation.getValue();
        Font font = composition.getFonts().get(documentData.fontName);
        if (font == null) {
            // No font is registered under this name.
            canvas.restore();
            return;
        }

        if (fillColorAnimation != null) {
            fillPaint.setColor(fillColorAnimation.getValue());
        } else {
            fillPaint.setColor(documentData.color);
        }

        if (strokeColorAnimation != null) {
            strokePaint.setColor(strokeColorAnimation.getValue());
        } else {
            strokePaint.setColor(documentData.strokeColor);
        }

        // Opacity runs 0 to 100 and alpha runs 0 to 255. Multiplying before dividing keeps
        // precision, so 50 gives 12750 / 100 = 127.
        int opacity = layerTransform.getOpacity() == null ? 100 : layerTransform.getOpacity().getValue();
        int alpha = opacity * 255 / 100;
        fillPaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);

        // An animated width is used as is, while the document width is scaled. For example, width
        // 2 with dpScale 3 and parent scale 0.5 gives 3px.
        if (strokeWidthAnimation != null) {
            strokePaint.setStrokeWidth(strokeWidthAnimation.getValue());
        } else {
            float parentScale = CurveHashing.getScale(parentMatrix);
            strokePaint.setStrokeWidth((float) (documentData.strokeWidth * CurveHashing.dpScale() * parentScale));
        }

        if (drawable.useTextGlyphs()) {
            drawTextPaths(documentData, parentMatrix, font, canvas);
        } else {
            drawFontText(documentData, font, parentMatrix, canvas);
        }

        canvas.restore();
    }

    /**
     * Draws the text line by line from the glyph shapes stored in the composition.
     */
    private void drawTextPaths(ShapeData documentData, Matrix parentMatrix, Font font,
                               Canvas canvas) {
        // Glyph shapes are scaled by size/100, so size 50 draws them at half size.
        float textScale = (float) documentData.size / 100f;
        float parentScale = CurveHashing.getScale(parentMatrix);

        String text = documentData.text;
        // lineHeight sets the vertical distance between lines, in dp before this conversion.
        float tracking = (float) documentData.lineHeight;
        float trackingPx = tracking * CurveHashing.dpScale();
        List<String> lines = splitLines(text);
        int textLineCount = lines.size();
        for (int i = 0; i < textLineCount; i++) {
            String textLine = lines.get(i);
            float textLineWidth = measureGlyphs(textLine, font, textScale, parentScale);
            // Each line gets its own save/restore, so its alignment and vertical offset don't
            // carry over to the next line.
            canvas.save();
            applyAlignment(documentData.justification, canvas, textLineWidth);
            float lineOffsetY = (i * trackingPx) - (((textLineCount - 1) * trackingPx) / 2f);
            canvas.translate(0, lineOffsetY);
            drawTextRun(textLine, documentData, parentMatrix, font, canvas, parentScale, textScale);
            canvas.restore();
        }
    }

    private void drawTextRun(String text, ShapeData documentData, Matrix parentMatrix, Font font,
                             Canvas canvas, float parentScale, float textScale) {
        for (int j = 0; j < text.length(); j++) {
            char character = text.charAt(j);
            int charCode = FontCharacter.hashOf(character, font.getFamily(), font.getStyle());
            FontCharacter fontCharacter = composition.getGlyphs().get(charCode);
            // A glyph missing from the composition is skipped and adds no advance.
            if (fontCharacter == null) {
                // We can't render this character
                continue;
            }

            drawGlyph(fontCharacter, parentMatrix, textScale, documentData, canvas);
            float width = (float) fontCharacter.getWidth() * textScale;
            float tracking = ((float) documentData.tracking) / 10.0f;
            if (trackingAnimation != null) {
                tracking += trackingAnimation.getValue();
            }
            // The canvas here lacks the parent matrix, so the advance is scaled by parentScale by
            // hand. For example, width 60, textScale 0.5, dpScale 2 and parent scale 1 give 60px;
            // document tracking 100 adds 100/10 = 10, for 70px.
            float charSpacing = (width * CurveHashing.dpScale()) * parentScale +
                    tracking * parentScale;
            canvas.translate(charSpacing, 0);
        }
    }

    private void drawFontText(ShapeData documentData, Font font, Matrix parentMatrix,
                              Canvas canvas) {
        float parentScale = CurveHashing.getScale(parentMatrix);
        // Without a typeface nothing is drawn; drawLayer still restores the canvas.
        Typeface typeface = drawable.getTypeface(font.getFamily(), font.getStyle());
        if (typeface == null) {
            // Cannot render without a typeface.
            return;
        }
        String text = documentData.text;
        // When a text delegate is set, its replacement text is drawn instead of the document text.
        TextReplacer textDelegate = drawable.getTextDelegate();
        if (textDelegate != null) {
            text = textDelegate.replace(text);
        }

        // The text size is only dp-scaled, because the canvas already carries the parent matrix.
        // The stroke paint copies typeface and size so that both passes line up.
        fillPaint.setTypeface(typeface);
        fillPaint.setTextSize((float) (documentData.size * CurveHashing.dpScale()));
        strokePaint.setTypeface(fillPaint.getTypeface());
        strokePaint.setTextSize(fillPaint.getTextSize());

        float tracking = (float) documentData.lineHeight;
        float trackingPx = tracking * CurveHashing.dpScale();
        List<String> lines = splitLines(text);
        int textLineCount = lines.size();
        for (int i = 0; i < textLineCount; i++) {
            String textLine = lines.get(i);
            // Measuring with the stroke paint gives the same width as the fill paint, since both
            // share typeface and size.
            float textLineWidth = strokePaint.measureText(textLine);
            applyAlignment(documentData.justification, canvas, textLineWidth);

            float lineOffsetY = (i * trackingPx) - (((textLineCount - 1) * trackingPx) / 2f);
            canvas.translate(0, lineOffsetY);

            drawTextLine(textLine, documentData, canvas, parentScale);
            // Resetting to the parent matrix undoes this line's alignment and offset. drawLayer
            // set this same matrix, so each line starts from an identical state.
            canvas.setMatrix(parentMatrix);
        }
    }

    /**
     * Every line ending is normalized to \r before splitting. String.split drops trailing empty
     * pieces, so "a\n" gives one line, while empty text gives one empty line.
     */
    private List<String> splitLines(String text) {
        return Arrays.asList(text.replaceAll("\r\n", "\r").replaceAll("\n", "\r").split("\r"));
    }

    private void drawTextLine(String text, ShapeData documentData, Canvas canvas,
                              float parentScale) {
        int index = 0;
        while (index < text.length()) {
            String textSequence = readSequence(text, index);
            index += textSequence.length();
            drawTextInOrder(textSequence, documentData, canvas);
            // The advance uses the width of the sequence's first char only; the following
            // combining characters add no width.
            float textSequenceWidth = fillPaint.measureText(textSequence, 0, 1);
            float tracking = ((float) documentData.tracking) / 10.0f;
            if (trackingAnimation != null) {
                tracking += trackingAnimation.getValue();
            }
            float charSpacing = textSequenceWidth + tracking * parentScale;
            canvas.translate(charSpacing, 0);
        }
    }

    /**
     * Sums the scaled widths of the glyphs found, without tracking. Right and center alignment
     * therefore ignore letter spacing.
     */
    private float measureGlyphs(String text, Font font, float textScale, float parentScale) {
        float textLineWidth = 0;
        for (int j = 0; j < text.length(); j++) {
            char character = text.charAt(j);
            int charCode = FontCharacter.hashOf(character, font.getFamily(), font.getStyle());

            FontCharacter fontCharacter = composition.getGlyphs().get(charCode);
            if (fontCharacter == null) {
                // We can't render this character
                continue;
            }

            double width = fontCharacter.getWidth() * textScale *
                    CurveHashing.dpScale() * parentScale;
            textLineWidth = (float) (width + textLineWidth);
        }
        return textLineWidth;
    }

    // Ordinal 1 aligns the line to the right, ordinal 2 centers it, anything else leaves it as is.
    private void applyAlignment(ShapeData.Justification justification, Canvas canvas, float textLineWidth) {
        switch (justification.ordinal()) {
            case 2:
                canvas.translate(-textLineWidth / 2f, 0);
                break;
            case 1:
                canvas.translate(-textLineWidth, 0);
                break;
            default:
                break;
        }
    }

    /**
     * The pre-operations act on the path first. It is scaled by fontScale, then moved by the
     * negated baseline shift, so a positive shift raises the glyph, and then mapped by the parent
     * matrix.
     */
    private void drawGlyph(FontCharacter character, Matrix parentMatrix, float fontScale,
                           ShapeData documentData, Canvas canvas) {
        List<ContentGroup> contentGroups = getContentsFor(character);
        for (int i = 0; i < contentGroups.size(); i++) {
            Path path = contentGroups.get(i).getPath();
            path.computeBounds(bounds, false);
            matrix.set(parentMatrix);
            matrix.preTranslate(0, CurveHashing.dpScale() * (float) -documentData.baselineShift);
            matrix.preScale(fontScale, fontScale);
            path.transform(matrix);
            // When strokeOverFill is true, the fill is drawn first and the stroke on top;
            // otherwise the fill covers the stroke.
            if (documentData.strokeOverFill) {
                drawPathIfVisible(path, fillPaint, canvas);
                drawPathIfVisible(path, strokePaint, canvas);
            } else {
                drawPathIfVisible(path, strokePaint, canvas);
                drawPathIfVisible(path, fillPaint, canvas);
            }
        }
    }

    private void drawPathIfVisible(Path path, Paint paint, Canvas canvas) {
        if (paint.getColor() == 0) {
            return;
        }

        // A color of 0 is fully transparent, and Android draws a stroke width of 0 as a one-pixel
        // hairline. Skipping both cases avoids drawing unwanted marks.
        if (paint.getStyle() == Paint.Style.STROKE && paint.getStrokeWidth() == 0) {
            return;
        }

        canvas.drawPath(path, paint);
    }

    private void drawTextInOrder(String text, ShapeData documentData, Canvas canvas) {
        if (documentData.strokeOverFill) {
            drawTextIfVisible(text, fillPaint, canvas);
            drawTextIfVisible(text, strokePaint, canvas);
        } else {
            drawTextIfVisible(text, strokePaint, canvas);
            drawTextIfVisible(text, fillPaint, canvas);
        }
    }

    private void drawTextIfVisible(String textLine, Paint paint, Canvas canvas) {
        if (paint.getColor() == 0) {
            return;
        }

        if (paint.getStyle() == Paint.Style.STROKE && paint.getStrokeWidth() == 0) {
            return;
        }

        canvas.drawText(textLine, 0, textLine.length(), 0, 0, paint);
    }

    /**
     * One ContentGroup is built per shape group the first time a glyph is drawn; later frames
     * reuse the cached list.
     */
    private List<ContentGroup> getContentsFor(FontCharacter character) {
        if (glyphCache.containsKey(character)) {
            return glyphCache.get(character);
        }

        List<ShapeGroup> shapes = character.getShapes();
        int size = shapes.size();
        List<ContentGroup> contents = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            ShapeGroup sg = shapes.get(i);
            contents.add(new ContentGroup(drawable, this, sg));
        }
        glyphCache.put(character, contents);
        return contents;
    }

    /**
     * Reads one code point at the given index together with the combining
     * and modifier characters that directly follow it. Sequences are cached
     * by a hash of their code points.
     */
    private String readSequence(String text, int index) {
        // The hash starts as the first code point and folds in each following mark. For example,
        // "e" plus U+0301 gives 101*31 + 769 = 3900.
        int hashCode = text.codePointAt(index);
        int endingIndex = Character.charCount(hashCode) + index;
        while (endingIndex < text.length()) {
            int charCode = text.codePointAt(endingIndex);
            if (!isCombiningMark(charCode)) {
                break;
            }
            endingIndex += Character.charCount(charCode);
            hashCode = hashCode * 31 + charCode;
        }

        // The int hash is widened to long to serve as the cache key.
        long key = hashCode;
        if (stringCache.containsKey(key)) {
            return stringCache.get(key);
        }

        textBuilder.setLength(0);
        for (int i = index; i < endingIndex; ) {
            int charCode = text.codePointAt(i);
            textBuilder.appendCodePoint(charCode);
            i += Character.charCount(charCode);
        }
        String result = textBuilder.toString();
        stringCache.put(key, result);
        return result;
    }

    /**
     * Counts as a continuation any format character (which includes the zero-width joiner),
     * modifier symbol, nonspacing mark, other symbol (which covers most emoji) or surrogate. An
     * emoji joined by zero-width joiners therefore stays one sequence.
     */
    private boolean isCombiningMark(int codePoint) {
        return Character.getType(codePoint) == Character.FORMAT
                || Character.getType(codePoint) == Character.MODIFIER_SYMBOL
                || Character.getType(codePoint) == Character.NON_SPACING_MARK
                || Character.getType(codePoint) == Character.OTHER_SYMBOL
                || Character.getType(codePoint) == Character.SURROGATE;
    }

    /**
     * The transform always gets the callback first. The color, stroke and tracking keys are
     * compared by identity, and a callback for an animation that was never created is dropped. The
     * unchecked casts rely on each key being paired with a callback of the matching value type.
     */
    @Override
    public <T> void addValueCallback(T property, @Nullable LottieValueCallback<T> callback) {
        layerTransform.applyValueCallback(property, callback);

        if (property == DrawConstants.COLOR) {
            if (fillColorAnimation != null) {
                fillColorAnimation.setValueCallback((LottieValueCallback<Integer>) callback);
            }
        } else if (property == DrawConstants.STROKE_COLOR) {
            if (strokeColorAnimation != null) {
                strokeColorAnimation.setValueCallback((LottieValueCallback<Integer>) callback);
            }
        } else if (property == DrawConstants.STROKE_WIDTH) {
            if (strokeWidthAnimation != null) {
                strokeWidthAnimation.setValueCallback((LottieValueCallback<Float>) callback);
            }
        } else if (property == DrawConstants.TEXT_TRACKING) {
            if (trackingAnimation != null) {
                trackingAnimation.setValueCallback((LottieValueCallback<Float>) callback);
            }
        }
    }
}
