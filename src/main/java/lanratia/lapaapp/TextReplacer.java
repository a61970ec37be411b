/*
 * Subclasses the library's text delegate without a drawable and exposes its lookup as replace.
 */
package lanratia.lapaapp;

import com.airbnb.lottie.TextDelegate;

/**
 * Replaces the texts of an animation's text layers: setText(input, output) maps a text to the
 * one drawn instead (the Lottie library's text delegate keeps the map).
 */
public class TextReplacer extends TextDelegate {

    public TextReplacer() {
        // The cast picks the LottieDrawable constructor for the null argument.
        super((com.airbnb.lottie.LottieDrawable) null);
    }

    /** The text drawn for input: its replacement, or input itself. */
    public String replace(String input) {
        return getTextInternal(null, input);
    }
}
