/*
 * A class with no fields or methods, so only its type and identity can matter.
 */
package lanratia.lapaapp;

public class EmptyMarker {

}
