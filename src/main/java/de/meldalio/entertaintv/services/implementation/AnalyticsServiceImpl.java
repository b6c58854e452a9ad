/*
 * Fans analytics calls out to two trackers, Adjust and ATI, both created in the constructor.
 * start, stop and trackEvent loop over the list with Adjust first and ATI second, while setIdToken
 * calls ATI first. Each tracker applies its own enabled checks, so a single event may reach one
 * tracker, both or neither.
 */
package de.meldalio.entertaintv.services.implementation;

import de.meldalio.entertaintv.services.definition.AdjustTracker;
import de.meldalio.entertaintv.services.definition.Tracker;
import de.meldalio.entertaintv.services.definition.AnalyticsService;
import de.meldalio.entertaintv.services.definition.AtiTracker;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.sam3.IdToken;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsServiceImpl implements AnalyticsService {

  /**
   * Insertion order sets the order in which trackers are started, stopped and given events.
   */
  private List<Tracker> serviceList;

  private AtiTracker atiTrackingService;
  private AdjustServiceImpl adjustService;


  public AnalyticsServiceImpl() {
    serviceList = new ArrayList<>();

    atiTrackingService = new AtiTrackingServiceImpl();
    adjustService      = new AdjustServiceImpl();

    serviceList.add(adjustService);
    serviceList.add(atiTrackingService);
  }

  @Override
  public AtiTracker ati() {
    return atiTrackingService;
  }

  @Override
  public AdjustTracker adjust() {
    return adjustService;
  }

  /**
   * The same token goes to both trackers, and each derives its own consent state from it.
   */
  @Override
  public void setIdToken(IdToken idToken) {
    atiTrackingService.setIdToken(idToken);
    adjustService.setIdToken(idToken);
  }

  @Override
  public void start() {
    for (Tracker serviceItem : serviceList) {
      serviceItem.start();
    }
  }

  @Override
  public void stop() {
    for (Tracker serviceItem : serviceList) {
      serviceItem.stop();
    }
  }

  @Override
  public void trackEvent(EventHit event) {
    for (Tracker serviceItem : serviceList) {
      serviceItem.handleEvent(event);
    }
  }

}
