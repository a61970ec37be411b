/*
 * Ordinals rise as urgency falls, IMMEDIATE being 0 and LOW 3.
 */
package lanratia.lapaapp;

/**
 * How soon a load is wanted, most urgent first.
 */
public enum LoadPriority {
    IMMEDIATE,
    HIGH,
    NORMAL,
    LOW
}
