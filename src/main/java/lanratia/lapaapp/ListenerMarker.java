/*
 * An empty marker interface that declares nothing for implementers to supply.
 */
package lanratia.lapaapp;

public interface ListenerMarker {
}
