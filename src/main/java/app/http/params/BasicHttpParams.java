package app.http.params;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class represents a collection of HTTP protocol parameters.
 *
 * @deprecated do not use
 */
@Deprecated
public class BasicHttpParams extends AbstractHttpParams implements Serializable, Cloneable {

  private static final long serialVersionUID = -7086398485908701455L;

  /** The map of paramaters. */
  private Map<String, Object> parameters = new ConcurrentHashMap<String, Object>();

  /**
   * Creates a new collection of parameters.
   */
  public BasicHttpParams() {
    super();
  }

  @Override
  public Object getParameter(final String name) {
    return(this.parameters.get(name));

  } // getParameter


  @Override
  public HttpParams setParameter(final String name, final Object value) {
    // A null name is silently ignored, since ConcurrentHashMap rejects null keys.
    if (name == null) {
      return this;
    }
    // A null value removes the entry, because the map cannot hold nulls. getParameter then returns
    // null.
    if(value != null) {
      this.parameters.put(name, value);

    } else {
      this.parameters.remove(name);
    }
    return this;
  } // setParameter

  @Override
  public Set<String> getNames() {
    // A snapshot: later changes to this collection do not show in the returned set.
    return new HashSet<String>(this.parameters.keySet());
  }

  /**
   * Duplicates HTTP parameters stored in this collection.
   */
  @Override
  public HttpParams copy() {
    // Rethrown unchecked, so callers of copy() need no checked handling.
    try {
      final BasicHttpParams clone = (BasicHttpParams) clone();
      return clone;
    } catch (final CloneNotSupportedException ex) {
      throw new UnsupportedOperationException("Cloning not supported");
    }
  }

  /**
   * Copies parameters from this collection to the target collection.
   *
   * @param target
   *            the target collection of parameters.
   */
  public void copyTo(final HttpParams target) {

    for(final Map.Entry<String, Object> param : this.parameters.entrySet()) {
      // Goes through setParameter, so the target applies its own handling of names and values.
      target.setParameter(param.getKey(), param.getValue());
    }

  }


  /**
   * Creates a copy of this collection of parameters.
   *
   * @return the new collection of parameters.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {

    final BasicHttpParams clone = (BasicHttpParams) super.clone();
    clone.parameters = new ConcurrentHashMap<String, Object>();
    copyTo(clone);
    return clone;

  }


  @Override
  public String toString() {
    return "[parameters=" + this.parameters + "]";
  }

} // class BasicHttpParams
