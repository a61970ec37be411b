/*
 * Three fixed scale factors, 0.5, 1 and 1.5, each read through getScale.
 */
package lanratia.lapaapp;

public enum ScaleLevel {
    LOW(0.5f),
    NORMAL(1f),
    HIGH(1.5f);

    public final float scale;

    ScaleLevel(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return this.scale;
    }
}
