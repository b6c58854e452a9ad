package app.http.params;

import java.util.Set;

/**
 * Access to the names of the parameters in a collection.
 *
 * @see HttpParams
 *
 */
@Deprecated
public interface ParamNames {

  /**
   * Gets the names of all parameters explicitly set in a collection of parameters.
   *
   * @return a set of parameter names (String values).
   */
  Set<String> getNames();

}
