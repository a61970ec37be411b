/*
 * Unchecked exception that carries any throwable as its cause.
 */
package lanratia.lapaapp;

public class WrapperException extends RuntimeException
{
    public WrapperException(Throwable e)
    {
        super(e);
    }
}
