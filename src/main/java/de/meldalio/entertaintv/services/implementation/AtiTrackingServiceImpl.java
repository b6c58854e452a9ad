/*
 * Queues analytics hits for the ATI tracking endpoint and sends each one as an HTTP request whose
 * query string carries the hit parameters. init must run first: it builds the parameter source, a
 * bounded AtiHitStorage and a rate-limited single-thread FlexibleExecutor. handleEvent filters
 * hits by consent, start state and configuration switches and stores them, then checkQueue drains
 * storage into executor tasks. A failed send puts the item back into storage, and stop returns
 * tasks that never ran to storage so the next start resends them; the executor reports back
 * through the Listener methods.
 */
package de.meldalio.entertaintv.services.implementation;

import android.text.TextUtils;
import android.util.Log;

import de.meldalio.entertaintv.services.definition.AtiTracker;
import de.meldalio.entertaintv.services.model.analytics.EventHit;
import de.meldalio.entertaintv.services.model.analytics.Hit;
import de.meldalio.entertaintv.services.model.analytics.HitParameters;
import de.meldalio.entertaintv.services.model.analytics.PlayerEventHit;
import de.meldalio.entertaintv.services.model.analytics.ati.AtiConfiguration;
import de.meldalio.entertaintv.services.model.analytics.ati.AtiHitStorage;
import de.meldalio.entertaintv.services.model.analytics.ati.AtiParameters;
import de.meldalio.entertaintv.services.model.huawei.HuaweiDTAuthenticate;
import de.meldalio.entertaintv.services.model.sam3.IdToken;
import de.meldalio.entertaintv.services.util.FlexibleExecutor;
import de.meldalio.entertaintv.services.util.PermissionHelper;
import de.meldalio.entertaintv.services.util.ServiceTools;

import app.url.UrlBuilder;
import logging.Logger;
import rest.HttpRequest;
import rest.HttpResponse;
import encoding.UrlEncoderProvider;
import time.Clock;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class AtiTrackingServiceImpl implements AtiTracker, FlexibleExecutor.Listener {

  private static final String TAG = AtiTracker.class.getSimpleName();

  // ---

  private AtiConfiguration configuration;
  private FlexibleExecutor executor;
  private AtiHitStorage storage;
  private AtiParameters parameters;

  /**
   * True only between start and stop; handleEvent drops hits while it is false, so hits arriving
   * before start are not stored.
   */
  private boolean isStarted;
  /**
   * Set only by setIdToken, so it stays false until a token is given after init.
   */
  private boolean isEnabled;

  private AtiFinishedListener onFinishedListener;
  private AtiFailureListener onFailedListener;

  // ---

  @Override
  public boolean isEnabled() {
    return isEnabled;
  }

  @Override
  public AtiConfiguration getConfiguration() {
    return configuration;
  }

  // ---

  @Override
  public void init(AtiConfiguration configuration) {
    this.configuration = configuration;
    this.parameters = new AtiParameters(configuration);
    // Storage is bounded by item count and age taken from the configuration; the failure listener
    // is passed on here in case setOnFailedListener ran before init.
    this.storage = new AtiHitStorage(configuration.getMaxNumberOfItemsInQueue(), configuration.getMaxLocalStorageTime());
    this.storage.setOnFailedListener(onFailedListener);
    initExecutor();
  }

  @Override
  public void setAuthenticationData(HuaweiDTAuthenticate authenticationData) {
    // Ignored before init; afterwards the storage limits are re-read, so they follow whatever the
    // updated configuration returns.
    if (configuration != null && storage != null && authenticationData != null) {
      configuration.setAuthenticationData(authenticationData);
      storage.setMaxStorageItems(configuration.getMaxNumberOfItemsInQueue());
      storage.setMaxStorageTime(configuration.getMaxLocalStorageTime());
    }
  }

  @Override
  public void setIdToken(IdToken idToken) {
    // Before init there are no parameters, so tracking stays off even for a consenting user until
    // setIdToken is called again after init.
    if (parameters != null) {
      parameters.setIdToken(idToken);
      isEnabled = PermissionHelper.isAtiTrackingEnabled(idToken);
    } else {
      isEnabled = false;
    }
  }

  @Override
  public void setNetworkConnectionIsOffline(boolean isOffline) {
    if (configuration != null) {
      configuration.setNetworkConnectionIsOffline(isOffline);
    }
  }

  @Override
  public void start() {
    if (executor != null && configuration != null) {
      // A stopped executor has been shut down, so a new one is built; stored items are then
      // enqueued before the executor starts, so hits kept from an earlier stop or failure go out
      // first.
      if (executor.isShutdown()) {
        initExecutor();
      }
      checkQueue();
      isStarted = true;
      executor.start();
      Logger.i(TAG, "Started service");
    }
  }

  @Override
  public void stop() {
    if (isStarted) {
      Logger.i(TAG, "Stopping service");
      isStarted = false;
      // shutdownNow returns tasks that never ran; each HitRunnable's item goes back into storage
      // for the next start, and other Runnable types are discarded.
      List<Runnable> pending = executor.shutdownNow();
      if (!ServiceTools.isEmpty(pending)) {
        Logger.i(TAG, "Adding " + pending.size() + " pending tasks to storage");
        for (Runnable task : pending) {
          if (task instanceof HitRunnable) {
            storage.add(((HitRunnable) task).item);
          }
        }
      }
    }
  }

  @Override
  public void setResolutionOverride(String resolution) {
    if (parameters != null) {
      parameters.setResolutionOverride(resolution);
    }
  }

  // ---

  @Override
  public void handleEvent(Hit event) {
    handleEvent(event, null);
  }

  @Override
  public void handleEvent(Hit event, HitParameters parameters) {
    // A hit passes only when it is supported and its type's switch is on: player hits need media
    // hits enabled, ATI usage EventHits need usage page hits, and other EventHits need page hits.
    // For example, an EventHit with isAtiUsageEventHit false while isPageHitsEnabled is false
    // fails the last clause.
    if (isStarted && isEnabled && isHitSupported(event)
        && (!(event instanceof PlayerEventHit) || configuration.isUsageEventMediaHitsEnabled())
        && (!(event instanceof EventHit) || (!((EventHit) event).isAtiUsageEventHit() || configuration.isUsageEventPageHitsEnabled()))
        && (!(event instanceof EventHit) || (((EventHit) event).isAtiUsageEventHit() || configuration.isPageHitsEnabled()))
    ) {
      AtiHitStorage.Item item = null;
      if (event instanceof EventHit) {
        EventHit eventHit = (EventHit) event;
        Log.d("AtiPlayerTrackerImpl", "EventHit " + eventHit.name() + "  Params:" + this.parameters.getHitParameters(event, parameters));
        item = new AtiHitStorage.Item(eventHit.name(), this.parameters.getHitParameters(event, parameters));
      } else if (event instanceof PlayerEventHit) {
        PlayerEventHit eventHit = (PlayerEventHit) event;
        Log.d("AtiPlayerTrackerImpl", "PlayerEventHit " + eventHit.name() + " Params: " + this.parameters.getHitParameters(event, parameters));
        item = new AtiHitStorage.Item(eventHit.name(), this.parameters.getHitParameters(event, parameters));
      }
      // item stays null only for a Hit that is neither type, which isHitSupported already rejects;
      // checkQueue then moves everything stored, older items included, onto the executor.
      if (item != null) {
        storage.add(item);
      }
      checkQueue();
    }
  }

  @Override
  public void setOnFinishedListener(AtiFinishedListener listener) {
    this.onFinishedListener = listener;
  }

  /**
   * Also given to storage if it already exists; otherwise init hands it on later.
   */
  @Override
  public void setOnFailedListener(AtiFailureListener listener) {
    this.onFailedListener = listener;
    if (this.storage != null) {
      this.storage.setOnFailedListener(listener);
    }
  }

  // ---

  @Override
  public void onServiceFinished(int numberOfTasks, List<Runnable> failed) {
    int numFailed = failed == null ? 0 : failed.size();
    Logger.i(TAG, "Finished " + numberOfTasks + " tasks in total. (" + numFailed + " failed)");
    if (onFinishedListener != null) {
      onFinishedListener.onFinished();
    }
  }

  /**
   * Only errors thrown out of a task reach here; the item goes back into storage as after an HTTP
   * failure, but with no response attached.
   */
  @Override
  public void onTaskFinished(Runnable task, Throwable error) {
    if (error != null) {
      Logger.w(TAG, "onTaskFinished() with error:  " + error.getMessage());
      onSendFailed(((HitRunnable) task).item, null, error);
    }
  }

  // ---

  private void initExecutor() {
    // Single worker thread with strict rate limiting at the configured hits per second, marked
    // reusable.
    executor = new FlexibleExecutor(Executors.newSingleThreadExecutor(), this)
        .setMaxPermitsPerSecond(configuration.getMaxHitsPerSecond())
        .setReusable(true)
        .setStrictRateLimiting(true);
  }

  /**
   * Moves every stored item into the executor until poll returns null. It runs on start, after
   * each accepted hit and after each successful send, so items stored again after a failure are
   * retried at the next of these.
   */
  private void checkQueue() {
    AtiHitStorage.Item item = storage.poll();

    if (item != null) {
      do {
        enqueueHit(item);
        item = storage.poll();
      } while (item != null);
    }
  }

  private void enqueueHit(AtiHitStorage.Item item) {
    Logger.d(TAG, "Enqueuing hit " + item.getName());
    executor.addTask(new HitRunnable(item));
  }

  private void sendHit(AtiHitStorage.Item item) {
    if (item.getParams() != null) {
      // A fresh timestamp is written into the params on every attempt, so a resent hit carries the
      // time of its latest send, not the time of the event.
      item.getParams().put("ts", Clock.getInstance().getTimestamp());
    }

    Logger.i(TAG, "Sending " + item);

    HttpResponse response = buildHttpRequest(item);
    // On success storage is drained again, so hits stored by earlier failures follow this one.
    if (response.isSuccessful()) {
      Logger.i(TAG, "Successfully sent " + item.getName());
      checkQueue();
    } else {
      onSendFailed(item, response, response.getError());
      if (response.getError() != null) {
        Logger.e(TAG, response.getError());
      }
    }
  }

  private void onSendFailed(AtiHitStorage.Item item, HttpResponse response, Throwable error) {
    try {
      Logger.w(TAG, "Failed to send " + item.getName() + ". Adding to storage.");
      storage.add(item);
      if (onFailedListener != null) {
        onFailedListener.onHitFailed(item, response, error);
      }
    } catch (Exception e) {
      Logger.logException(e);
    }
  }

  // --

  private HttpResponse buildHttpRequest(AtiHitStorage.Item item) {
    return new HttpRequest(getPathUrl(item.getParams()).toString())
        .addHeader("User-Agent", configuration.getUserAgent())
        .send();
  }

  /**
   * Starts from the configured tracking URL and appends each non-null parameter as a raw,
   * already-encoded query pair; a pair whose encoded value is empty is skipped.
   */
  private UrlBuilder getPathUrl(Map<String, Object> params) {
    UrlBuilder urlBuilder = UrlBuilder.parse(configuration.getTrackingUrl());

    if (!ServiceTools.isEmpty(params)) {
      for (Map.Entry<String, Object> param : params.entrySet()) {
        Object value = param.getValue();
        if (param.getValue() != null) {
          String encodedValue = encode(value.toString());
          if (!TextUtils.isEmpty(encodedValue)) {
            urlBuilder.addRawQueryParam(param.getKey(), encodedValue);
          }
        }
      }
    }

    return urlBuilder;
  }

  /**
   * After the provider's encoding, ':', ';', ',' and '&' are replaced with their percent escapes,
   * so they are not read as separators in the raw query; for example "a:b" ends as "a%3Ab".
   */
  private static String encode(String raw) {
    return UrlEncoderProvider.getInstance().encode(raw)
        .replace(":", "%3A")
        .replace(";", "%3B")
        .replace(",", "%2C")
        .replace("&", "%26");
  }

  /**
   * Every PlayerEventHit is accepted; an EventHit only when it marks itself ATI-supported.
   */
  private boolean isHitSupported(Hit event) {
    return (event instanceof PlayerEventHit)
        || (event instanceof EventHit && ((EventHit) event).isAtiSupported());
  }

  // ---

  private class HitRunnable implements Runnable {

    /**
     * Readable from outside so stop and onTaskFinished can take the item back from a task that did
     * not run or that failed.
     */
    AtiHitStorage.Item item;

    public HitRunnable(AtiHitStorage.Item item) {
      this.item = item;
    }

    @Override
    public void run() {
      sendHit(item);
    }
  }

}
