/*
 * A generic pool uses these to size and create arrays of type T; sizeOf times getElementSize gives
 * an array's size in bytes.
 */
package lanratia.lapaapp;

/**
 * What an array pool needs to know about one primitive array type: its log tag, an array's
 * length, how to make one, and the bytes one element takes.
 */
public interface ArrayElementAdapter<T> {
    String getTag();

    int sizeOf(T array);

    T newArray(int length);

    int getElementSize();
}
