package app.wrapper;

import encoding.Encoder;
import encoding.FieldTag;

/**
 * Immutable holder for one Config. Instances come only from the builder, and its value stays null
 * unless setValue is called.
 */
public final class ConfigWrapper {
  private static final ConfigWrapper DEFAULT = newBuilder().build();

  private final Config value;

  ConfigWrapper(Config value) {
    this.value = value;
  }

  public static ConfigWrapperBuilder newBuilder() {
    return new ConfigWrapperBuilder();
  }

  /**
   * @return The config.
   */
  @FieldTag(tag = 1)
  public Config getValue() {
    return value;
  }

  /**
   * Serializes this object into a byte array.
   * @return a byte array which represents this object.
   */
  public byte[] toBytes() {
    // Encoding is handed to Encoder. The getter's FieldTag gives the value field tag 1.
    return Encoder.encode(this);
  }

  public static final class ConfigWrapperBuilder {
    private Config value = null;

    ConfigWrapperBuilder() {
    }

    public ConfigWrapper build() {
      return new ConfigWrapper(value);
    }

    public ConfigWrapperBuilder setValue(Config input) {
      this.value = input;
      return this;
    }
  }
}
