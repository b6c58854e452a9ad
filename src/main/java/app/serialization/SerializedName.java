package app.serialization;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for indicating the name to use for the JSON key of a given field or method.
 */
@Documented
@Target({ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface SerializedName {

  /**
   * The JSON key used for the annotated member.
   */
  public String value();

  /**
   * Additional alternate keys for the annotated member.
   */
  public String[] alternate() default {};
}
