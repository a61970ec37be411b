/*
 * Adapts int[] to ArrayElementAdapter by giving its length, allocation, byte size per element and
 * tag.
 */
package lanratia.lapaapp;

public final class IntArrayElementAdapter implements ArrayElementAdapter<int[]> {
  public static final String TAG = "IntegerArrayPool";

  @Override
  public int sizeOf(int[] data) {
    return data.length;
  }

  @Override
  public int[] newArray(int length) {
    return new int[length];
  }

  @Override
  public int getElementSize() {
    // 32 bits divided by 8 gives 4 bytes per int.
    return Integer.SIZE / Byte.SIZE;
  }

  @Override
  public String getTag() {
    return TAG;
  }
}
