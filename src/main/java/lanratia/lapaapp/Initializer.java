/*
 * A single-method contract for a component that sets itself up in initialize.
 */
package lanratia.lapaapp;

public interface Initializer {
    void initialize();
}
