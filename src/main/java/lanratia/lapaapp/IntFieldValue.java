/*
 * Field annotation carrying one int value; source retention means the compiler drops it and it
 * cannot be read at runtime.
 */
package lanratia.lapaapp;

import androidx.annotation.RestrictTo;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public @interface IntFieldValue {
    int value();
}
