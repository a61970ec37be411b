package lanratia.lapaapp;

/**
 * Colors of a gradient with their positions; positions[i] and colors[i]
 * together form a single color stop.
 */
public class GradientColor {
  public final int[] colors;
  public final float[] positions;

  /**
   * Both arrays are stored as given; positions[i] pairs with colors[i], and getSize counts colors
   * only.
   */
  public GradientColor(float[] positions, int[] colors) {
    this.positions = positions;
    this.colors = colors;
  }

  /**
   * Returns the number of color stops.
   */
  public int getSize() {
    return colors.length;
  }

  public int[] getColors() {
    return colors;
  }

  public float[] getPositions() {
    return positions;
  }

  /**
   * Writes into this instance's own arrays. This gradient needs at least as many stops as gc1, and
   * only the colors lengths of gc1 and gc2 are compared.
   */
  public void lerp(GradientColor gc1, GradientColor gc2, float progress) {
    if (gc1.colors.length != gc2.colors.length) {
      throw new IllegalArgumentException("Cannot interpolate between gradients. Lengths vary (" +
              gc1.colors.length + " vs " + gc2.colors.length + ")");
    }

    for (int i = 0; i < gc1.colors.length; i++) {
      positions[i] = MiscUtils.lerp(gc1.positions[i], gc2.positions[i], progress);
      colors[i] = ColorSpaces.interpolateColor(progress, gc1.colors[i], gc2.colors[i]);
    }
  }
}
