/*
 * Stand-in for the Facebook SDK's CallbackManager: the activity hands it its activity results,
 * and it passes each to the Facebook callback registered for that request code.
 */
package lanratia.lapaapp;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
