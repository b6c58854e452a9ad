package app.serialization;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field as exposed for serialization and/or deserialization.
 */
@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Expose {
  /**
   * Whether the field is written when serializing. Defaults to {@code true}.
   */
  public boolean serialize() default true;

  /**
   * Whether the field is read when deserializing. Defaults to {@code true}.
   */
  public boolean deserialize() default true;
}
