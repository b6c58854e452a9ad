package app.http.params;

/**
 * This class implements those methods of {@link HttpParams} that are
 * not dependent on a particular implementation.
 *
 * @deprecated do not use
 */
@Deprecated
public abstract class AbstractHttpParams implements HttpParams, ParamNames {

  /**
   * Instantiates default parameter collection.
   */
  protected AbstractHttpParams() {
    super();
  }

  @Override
  public int getInt(final String name, final int defaultValue){
    final Object param = getParameter(name);
    // A value of another type throws ClassCastException here. Only an absent parameter falls back
    // to the default, and setting null removes the parameter.
    return param == null ? defaultValue : (Integer)param;
  }

  @Override
  public long getLong(final String name, final long defaultValue){
    final Object param = getParameter(name);
    return(param == null ? defaultValue : (Long)param);
  }

  @Override
  public boolean getBoolean(final String name, final boolean defaultValue){
    final Object param = getParameter(name);
    return param == null ? defaultValue : (Boolean)param;
  }

}
