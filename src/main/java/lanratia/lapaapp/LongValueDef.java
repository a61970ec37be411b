/*
 * Meta-annotation, kept only in source, carrying a list of long values and two boolean options,
 * empty or false by default.
 */
package lanratia.lapaapp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.SOURCE)
public @interface LongValueDef {

  boolean flag() default false;
  boolean open() default false;
  long[] value() default {};
}
