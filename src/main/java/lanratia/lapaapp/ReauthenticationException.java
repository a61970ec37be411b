/*
 * Exception for a needed re-login that may carry an Intent; when it does, getMessage returns a
 * fixed prompt text instead of the inherited message.
 */
package lanratia.lapaapp;

import android.content.Intent;

import com.android.volley.NetworkResponse;

public class ReauthenticationException extends ExceptionBase {

  public Intent intent;

  public ReauthenticationException() {
    super();
  }

  public ReauthenticationException(NetworkResponse e) {
    super(e);
  }

  public ReauthenticationException(String message) {
    super(message);
  }

  public ReauthenticationException(String message, Exception inner) {
    super(message, inner);
  }

  /**
   * Uses the superclass's no-argument constructor, so only the intent is set.
   */
  public ReauthenticationException(Intent intent) {
    this.intent = intent;
  }

  public Intent getIntent() {
    return intent;
  }

  @Override
  public String getMessage() {
    if (intent != null) {
      return "User needs to (re)enter credentials.";
    }
    return super.getMessage();
  }
}
