/*
 * Creates one instance of each Huawei-backed service around a single auth service and hands them
 * out through accessors. The class also acts as its own channel-services view. Construction order
 * carries dependencies: the OTT and IPTV channel services must exist before the combined channel
 * service, which in turn feeds the PVR and data-version services. Several services receive this
 * wrapper while the constructor is still running, so only the fields assigned above that point are
 * set when they are built.
 */
package de.meldalio.entertaintv.services.implementation;

import de.meldalio.entertaintv.services.definition.AuthService;
import de.meldalio.entertaintv.services.definition.ChannelService;
import de.meldalio.entertaintv.services.definition.DataVersionService;
import de.meldalio.entertaintv.services.definition.HuaweiDeviceService;
import de.meldalio.entertaintv.services.definition.EntertainTvServices;
import de.meldalio.entertaintv.services.definition.EpgService;
import de.meldalio.entertaintv.services.definition.GeneralService;
import de.meldalio.entertaintv.services.definition.HeartbeatService;
import de.meldalio.entertaintv.services.definition.IptvChannelService;
import de.meldalio.entertaintv.services.definition.LiveTvService;
import de.meldalio.entertaintv.services.definition.OttChannelService;
import de.meldalio.entertaintv.services.definition.PvrService;
import de.meldalio.entertaintv.services.definition.HuaweiPvrService;
import de.meldalio.entertaintv.services.definition.SearchService;
import de.meldalio.entertaintv.services.definition.ServiceConfig;
import de.meldalio.entertaintv.services.definition.UserSettingsService;
import de.meldalio.entertaintv.services.model.ChannelType;

/**
 * An implementation based on Huawei services.
 */
public class HuaweiServiceImpl implements EntertainTvServices, EntertainTvServices.ChannelServices {

	/**
	 * Passed directly to the device, heartbeat, EPG, live TV, PVR, search and general services,
	 * and returned by auth().
	 */
	private final AuthService authManager;

	private final HuaweiDeviceService deviceService;
	private final ChannelService allChannelService;
	private final OttChannelService ottChannelService;
	private final IptvChannelService iptvChannelService;
	private final EpgService epgService;
	private final LiveTvService liveTvService;
	/**
	 * There are two PVR services. The set-top box one is typed as the plain PvrService, while
	 * pvrService is the Huawei PVR built on top of it and the combined channel list.
	 */
	private final PvrService setTopBoxService;
	private final HuaweiPvrService pvrService;
	private final SearchService searchService;
	private final GeneralService generalService;
	private final UserSettingsService settingsService;
	private final DataVersionService dataVersionService;
	private final HeartbeatService heartbeatService;

	/**
	 * Creates all Huawei services on top of the given auth manager.
	 *
	 * @param authManager Authorized auth manager
	 */
	public HuaweiServiceImpl(AuthService authManager, String baseUrl, ServiceConfig config) {

		this.authManager = authManager;

		this.deviceService = new HuaweiDeviceServiceImpl(authManager, config);
		this.heartbeatService = new HuaweiHeartbeatServiceImpl(authManager);
		this.epgService = new HuaweiEpgServiceImpl(authManager);
		// Receives this rather than the auth service. At this point only authManager,
		// deviceService, heartbeatService and epgService are assigned.
		this.settingsService = new HuaweiSettingsServiceImpl(this);

		// OTT and IPTV channels are served separately.
		this.ottChannelService = new HuaweiChannelServiceImpl(this, ChannelType.OTT, config);
		// Both channel services get their ChannelType and the shared config, and IPTV uses the
		// hybrid implementation.
		this.iptvChannelService = new HuaweiHybridChannelServiceImpl(this, ChannelType.IPTV, config);

		// Combines the OTT and IPTV channel services.
		this.allChannelService = new HuaweiAllChannelServiceImpl(this, ottChannelService, iptvChannelService);

		this.liveTvService = new HuaweiLiveTvServiceImpl(authManager);
		this.setTopBoxService = new HuaweiSetTopBoxServiceImpl();
		// Needs setTopBoxService and allChannelService, so it must stay after both.
		this.pvrService = new HuaweiPvrServiceImpl(authManager, setTopBoxService, allChannelService);
		this.searchService = new HuaweiSearchServiceImpl(authManager);
		this.generalService = new HuaweiGeneralServiceImpl(authManager);
		// Built last because it depends on generalService, allChannelService and epgService.
		this.dataVersionService = new GetDataVersionServiceImpl(config, generalService, allChannelService, epgService);
	}

	@Override
	public AuthService auth() {
		return authManager;
	}

	@Override
	public ChannelService all() {
		return allChannelService;
	}

	@Override
	public ChannelServices channel() {
		// Returns this because the class itself implements ChannelServices, so all(), ott() and
		// iptv() serve that view.
		return this;
	}

	@Override
	public DataVersionService dataVersion() {
		return dataVersionService;
	}

	@Override
	public HuaweiDeviceService device() {
		return deviceService;
	}

	@Override
	public HeartbeatService heartbeat() {
		return heartbeatService;
	}

	@Override
	public EpgService epg() {
		return epgService;
	}

	@Override
	public GeneralService general() {
		return generalService;
	}

	@Override
	public IptvChannelService iptv() {
		return iptvChannelService;
	}

	@Override
	public LiveTvService liveTv() {
		return liveTvService;
	}

	@Override
	public OttChannelService ott() {
		return ottChannelService;
	}

	@Override
	public HuaweiPvrService pvr() {
		return pvrService;
	}

	@Override
	public SearchService search() {
		return searchService;
	}

	@Override
	public PvrService setTopBox() {
		// Returns the set-top box service, not the Huawei PVR service that pvr() returns.
		return setTopBoxService;
	}

	@Override
	public UserSettingsService settings() {
		return settingsService;
	}
}
