/*
 * Abstract configuration module: each subclass must return a non-null set of registered classes,
 * and the listener builder stays null unless a subclass overrides it.
 */
package lanratia.lapaapp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import java.util.Set;

public abstract class AbstractTypeRegistry extends AppConfigModule {

    @NonNull
    public abstract Set<Class<?>> getRegisteredTypes();

    @Nullable
    public RequestListenerHolder.RequestListenerBuilder getFactory() {
        return null;
    }
}
