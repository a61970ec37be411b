/*
 * A single-method generic consumer that receives one result value.
 */
package lanratia.lapaapp;

public interface Callback<T> {

    void accept(T result);
}
