/*
 * The two setters a theme utility needs to colour a view, whatever its class.
 */
package lanratia.lapaapp;

/**
 * A view that takes a theme's colours (ThemeImageUtils.applyThemeColors): its text colour for the
 * font properties, its background for the others.
 */
public interface ThemedView {
    void setBackgroundColor(int color);

    void setTextColor(int color);
}
