package app.http.params;

/**
 * This interface represents a collection of HTTP protocol parameters.
 *
 * @deprecated do not use
 */
@Deprecated
public interface HttpParams {

  /**
   * Returns the value of the parameter with the given name.
   *
   * @param name
   *            parameter name.
   *
   * @return Object that represents the value of the parameter.
   *
   * @see #setParameter(String, Object)
   */
  Object getParameter(String name);

  /**
   * Assigns the value to the parameter with the given name
   *
   * @param name
   *            parameter name
   * @param value
   *            parameter value
   */
  HttpParams setParameter(String name, Object value);

  /**
   * Creates a copy of these parameters.
   *
   * @return a new set of parameters holding the same values as this one
   */
  HttpParams copy();

  /**
   * Returns a {@link Long} parameter value with the given name.
   * If the parameter is not explicitly set, the default value is returned.
   *
   * @param name parameter name
   * @param defaultValue parameter default value
   */
  long getLong(String name, long defaultValue);

  /**
   * Returns an {@code int} parameter value with the given name.
   * If the parameter is not explicitly set, the default value is returned.
   *
   * @param name parameter name
   * @param defaultValue parameter default value
   */
  int getInt(String name, int defaultValue);

  /**
   * Returns a {@code boolean} parameter value with the given name.
   * If the parameter is not explicitly set, the default value is returned.
   *
   * @param name parameter name
   * @param defaultValue parameter default value
   */
  boolean getBoolean(String name, boolean defaultValue);

}
