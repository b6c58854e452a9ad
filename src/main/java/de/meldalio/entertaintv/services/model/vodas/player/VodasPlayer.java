/*
 * Player page model: a VodasPage that also carries the player content, meaning its navigation
 * links and its feature, plus telemetry data.
 */
package de.meldalio.entertaintv.services.model.vodas.player;

import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasTelemetry;
import de.meldalio.entertaintv.services.model.vodas.page.VodasPage;

public class VodasPlayer extends VodasPage {
	private static final long serialVersionUID = 2409221667945424962L;

	private VodasPlayerContent content;
	private VodasTelemetry telemetry;

	public VodasPlayerContent getContent() {
		return content;
	}

	public VodasTelemetry getTelemetry() {
		return telemetry;
	}
}
