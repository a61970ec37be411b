/*
 * Stand-in for the Facebook SDK's FacebookException: a login, Graph or share error.
 */
package lanratia.lapaapp;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
