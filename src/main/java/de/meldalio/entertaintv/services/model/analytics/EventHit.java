/*
 * Enumerates app tracking events and classifies each one for ATI analytics. getAtiLevel2SiteId
 * maps an event to a site section, isAtiSupported decides whether the event is tracked at all, and
 * isAtiUsageEventHit derives from the first mapping. The two switches are independent. TAB_SEARCH
 * and TEASER_CLICK are supported but map to UNKNOWN, while START maps to START_PAGE yet is not
 * supported. A new constant must therefore be placed in both switches deliberately.
 */
package de.meldalio.entertaintv.services.model.analytics;

import de.meldalio.entertaintv.services.model.analytics.ati.AtiParameters;

public enum EventHit implements Hit
{
	UNKNOWN,
	OPEN_TV_PLAYER,
	OPEN_VOD_PLAYER,
	OPEN_PLAYER,
	APP,
	LOGIN_TAPPED,
	LOGIN_SUCCESS,
	STAY_LOGGED_IN,
	FREE_MONTH_STARTED,
	MENU_TV,
	MENU_MEGATHEK,
	MENU_MAGENTATV_PLUS,
	MENU_MOVIES,
	MENU_SERIES,
	MENU_KIDS,
	MENU_SPORT,
	MENU_MUSIC,
	START,
	START_PAGE_FIRST_LOAD,
	TAB_SEARCH,
	TAB_EPG,
	TAB_REMOTE,
	TAB_MINE,
	MY_VIDEOS,
	SETTINGS,
	MY_WATCHLIST,
	MY_DOWNLOADS,
	OPTIONS,
	CAST_TAPPED,
	CAST_PLAYBACK,
	OPEN_LIVE_DETAIL,
	OPEN_VOD_DETAIL,
	OPEN_MY_DOWNLOADS,
	OPEN_MY_RECORDINGS,
	OPEN_LOGIN,
	OPEN_PIN_OVERLAY,
	DETAIL_BUTTON_CLICK_EVENT,
	SEARCH_WITH_FILTERS,
	OPEN_SEARCH_RESULT,
	PAIRING,
	REMOTE_CONTROL,
	SHIFT_TO_TV,
	OPT_IN_PRODUCT_IMPROVEMENT,
	OPT_OUT_PERSONAL_RECOMMENDATION,
	BINGE_WATCHING_AUTOMATIC,
	BINGE_WATCHING_USER,
	APP_VISIBILITY_CHANGE,
	ORDERS,
	TEASER_CLICK,
	TEASER_IMPRESSION;

	/**
	 * Returns the ATI tracking level2SiteId based on the current {@link EventHit}.
	 *
	 * @return level2SiteId
	 */
	public AtiParameters.Level2SiteId getAtiLevel2SiteId()
	{
		// Every constant is listed explicitly, grouped by section. For example, OPEN_LIVE_DETAIL
		// and OPEN_VOD_DETAIL both map to DETAIL_PAGE, and SETTINGS is grouped with the search
		// events under SEARCH.
		switch (this)
		{
			case OPEN_TV_PLAYER:
			case OPEN_VOD_PLAYER:
			case APP_VISIBILITY_CHANGE:
			case PAIRING:
				return AtiParameters.Level2SiteId.USAGE_EVENT; //Event -> This is just an event occurrence which is not related to content or a menu point.

			case OPEN_LIVE_DETAIL:
			case OPEN_VOD_DETAIL:
				return AtiParameters.Level2SiteId.DETAIL_PAGE;

			case SEARCH_WITH_FILTERS:
			case OPEN_SEARCH_RESULT:
			case SETTINGS:
				return AtiParameters.Level2SiteId.SEARCH;

			case START:
			case START_PAGE_FIRST_LOAD:
				return AtiParameters.Level2SiteId.START_PAGE;

			case TAB_MINE:
			case MY_VIDEOS:
			case MY_WATCHLIST:
			case OPEN_MY_DOWNLOADS:
			case MY_DOWNLOADS:
				return AtiParameters.Level2SiteId.MY_CONTENT;

			case MENU_TV:
			case MENU_MOVIES:
				return AtiParameters.Level2SiteId.TV;

			case MENU_SPORT:
				return AtiParameters.Level2SiteId.SPORT;

			case MENU_KIDS:
				return AtiParameters.Level2SiteId.KIDS;

			case OPEN_MY_RECORDINGS:
				return AtiParameters.Level2SiteId.RECORDINGS;

			case TAB_EPG:
				return AtiParameters.Level2SiteId.EPG;

			case OPEN_LOGIN:
				return AtiParameters.Level2SiteId.LOGIN;

			case MENU_MEGATHEK:
				return AtiParameters.Level2SiteId.MEGATHEK;

			case MENU_MAGENTATV_PLUS:
				return AtiParameters.Level2SiteId.MAGENTATV_PLUS;

			case MENU_MUSIC:
				return AtiParameters.Level2SiteId.MUSIC;

			case OPEN_PIN_OVERLAY:
				return AtiParameters.Level2SiteId.PIN_OVERLAY;

			case OPEN_PLAYER:
				return AtiParameters.Level2SiteId.PLAYER;

			case MENU_SERIES:
				return AtiParameters.Level2SiteId.SERIES;
			case ORDERS:
				return AtiParameters.Level2SiteId.ORDERS;
			// Constants with no section land here. The default label also catches any constant
			// added later without a case, so such a constant silently maps to UNKNOWN.
			case UNKNOWN:
			case APP:
			case LOGIN_TAPPED:
			case LOGIN_SUCCESS:
			case STAY_LOGGED_IN:
			case FREE_MONTH_STARTED:
			case TAB_SEARCH:
			case TAB_REMOTE:
			case OPTIONS:
			case CAST_TAPPED:
			case CAST_PLAYBACK:
			case DETAIL_BUTTON_CLICK_EVENT:
			case REMOTE_CONTROL:
			case SHIFT_TO_TV:
			case OPT_IN_PRODUCT_IMPROVEMENT:
			case OPT_OUT_PERSONAL_RECOMMENDATION:
			case BINGE_WATCHING_AUTOMATIC:
			case BINGE_WATCHING_USER:
			case TEASER_CLICK:
			case TEASER_IMPRESSION:
			default:
				return AtiParameters.Level2SiteId.UNKNOWN;
		}
	}

	/**
	 * @return true, if current event attracts ATI tracking
	 */
	public boolean isAtiSupported()
	{
		// Acts as a whitelist: only the constants grouped above the return true are tracked.
		// Events such as OPEN_MY_RECORDINGS have a site ID but are still excluded.
		switch (this)
		{
			case MENU_MEGATHEK:
			case TAB_SEARCH:
			case DETAIL_BUTTON_CLICK_EVENT:
			case OPEN_LIVE_DETAIL:
			case OPEN_VOD_DETAIL:
			case SEARCH_WITH_FILTERS:
			case MENU_TV:
			case MENU_MOVIES:
			case MENU_SPORT:
			case MENU_KIDS:
			case MENU_MAGENTATV_PLUS:
			case MENU_MUSIC:
			case MENU_SERIES:
			case TAB_EPG:
			case OPEN_TV_PLAYER:
			case OPEN_VOD_PLAYER:
			case OPEN_PLAYER:
			case APP_VISIBILITY_CHANGE:
			case PAIRING:
			case MY_WATCHLIST:
			case MY_DOWNLOADS:
			case OPEN_LOGIN:
			case OPEN_PIN_OVERLAY:
			case ORDERS:
			case TEASER_CLICK:
			case TEASER_IMPRESSION:
				return true;

			case UNKNOWN:
			case APP:
			case LOGIN_TAPPED:
			case LOGIN_SUCCESS:
			case STAY_LOGGED_IN:
			case FREE_MONTH_STARTED:
			case START:
			case START_PAGE_FIRST_LOAD:
			case MY_VIDEOS:
			case SETTINGS:
			case OPTIONS:
			case CAST_TAPPED:
			case CAST_PLAYBACK:
			case OPEN_MY_RECORDINGS:
			case OPEN_SEARCH_RESULT:
			case REMOTE_CONTROL:
			case SHIFT_TO_TV:
			case OPT_IN_PRODUCT_IMPROVEMENT:
			case OPT_OUT_PERSONAL_RECOMMENDATION:
			case BINGE_WATCHING_AUTOMATIC:
			case BINGE_WATCHING_USER:
			case TAB_REMOTE:
			case TAB_MINE:
			case OPEN_MY_DOWNLOADS:
			// The events listed here, and any constant missing from both groups, return false, so
			// a new event stays untracked until it is added to the list above.
			default:
				return false;
		}
	}

	/**
	 * @return true if current event represents an ATI usage event
	 */
	public boolean isAtiUsageEventHit()
	{
		// True only for the four events mapped to USAGE_EVENT: OPEN_TV_PLAYER, OPEN_VOD_PLAYER,
		// APP_VISIBILITY_CHANGE and PAIRING. isAtiSupported also accepts all four.
		return getAtiLevel2SiteId() == AtiParameters.Level2SiteId.USAGE_EVENT;
	}
}
