/*
 * Relays a launch result to the controller held by its LaunchOwner, through
 * CastSessionController.handleResult, using the operation name "launchApplication".
 */
package cast.session;

import tasks.LaunchCallback;
import tasks.LaunchResult;

public final class LaunchCallbackForwarder implements LaunchCallback {

   public final LaunchOwner owner;

   public LaunchCallbackForwarder(LaunchOwner owner) {
      this.owner = owner;
   }

   @Override
   public final void onResult(LaunchResult result) {
      // owner.controller is read each time a result arrives, not at construction.
      CastSessionController.handleResult(owner.controller, "launchApplication", result);
   }
}
