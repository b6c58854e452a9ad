/*
 * An action lane with a refresh interval of 0, so it creates no refresh timer.
 */
package app.lanes;

import de.meldalio.entertaintv.services.model.vodas.VodasLane;

public class SimpleLane extends RefreshingLane {

    public SimpleLane(VodasLane lane) {
        super(lane, 0L);
    }

    @Override
    public void onTick() {
        super.onTick();
    }

}
