/*
 * Captures the local date-time once, at construction, and can attach a given time zone to that
 * same wall-clock time.
 */
package app.util;

import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.TimeZone;

public class Clock {
  private final LocalDateTime creationTime;

  public LocalDateTime getCreationTime() {
    return creationTime;
  }

  public ZonedDateTime toZonedDateTime(TimeZone timeZone) {
    return getCreationTime().atZone(timeZone.toZoneId());
  }

  public Clock() {
    super();
    this.creationTime = LocalDateTime.now();
  }
}
