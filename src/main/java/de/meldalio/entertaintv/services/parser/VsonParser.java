/*
 * Parses HTTP response bodies into T using a Gson built from a vson JsonMapper set up with type
 * overrides and adapters for the service models. getCommonVson registers the shared overrides, and
 * getGson builds a Gson from them. parse then deserializes the body into the generic type captured
 * through TypeToken, times the step, and wraps any failure in a ServiceException. The mapper is
 * static and public, so other code can reuse the same configuration.
 */
package de.meldalio.entertaintv.services.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.meldalio.entertaintv.services.ServiceException;
import de.meldalio.entertaintv.services.model.ImageKeyValueMap;
import de.meldalio.entertaintv.services.model.KeyValueMap;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiAudioAttribute;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiContentRight;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiEpisodeInformation;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiExternalId;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBill;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiPlayBillVersion;
import de.meldalio.entertaintv.services.model.huawei.channel.HuaweiVideoAttribute;
import de.meldalio.entertaintv.services.model.huawei.general.DtCastDetail;
import de.meldalio.entertaintv.services.model.huawei.general.HuaweiCastDetail;
import de.meldalio.entertaintv.services.model.huawei.settings.HuaweiUserSettingConfig;
import de.meldalio.entertaintv.services.model.huawei.settings.HuaweiUserSettingsValue;
import de.meldalio.entertaintv.services.model.vodas.VodasButtonParameter;
import de.meldalio.entertaintv.services.model.vodas.asset.VodasAsset;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsContent;
import de.meldalio.entertaintv.services.model.vodas.asset.details.VodasAssetDetailsParameters;
import de.meldalio.entertaintv.services.model.vodas.page.VodasPage;
import de.meldalio.entertaintv.services.model.vodas.player.VodasChapterMarkType;
import de.meldalio.entertaintv.services.util.StepLogger;
import rest.HttpResponse;
import lombok.SneakyThrows;
import app.url.Parser;
import vson.JsonMapper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * As with SimpleParser, T is read from the subclass's type argument, so instances are created as
 * anonymous subclasses such as new VsonParser<VodasPage>() {}.
 */
public class VsonParser<T> extends com.google.gson.reflect.TypeToken<T> implements Parser<HttpResponse, T, ServiceException> {

	public static final StringBuilder PARSE_TIME_LOG = new StringBuilder();
	private static final String TAG = VsonParser.class.getSimpleName();
	public static boolean logParsing;
	public static long totalTime = 0;

	public static JsonMapper getCommonVson() {
		// overrideType keys an element override on a TypeToken and overrideClass keys one on a
		// Class; overrides such as AssetOverride and PageOverride reshape the JSON and may pick a
		// subtype before mapping. The chapter mark serializer and deserializer are both registered
		// for VodasChapterMarkType, so marks read and write as title strings.
		return new JsonMapper()
				.overrideType(new TypeToken<List<HuaweiAudioAttribute>>() {}, new JsonStringToArrayTransformer())
				.overrideType(new TypeToken<HuaweiVideoAttribute>() {}, new JsonStringToObjectTransformer())
				.overrideType(new TypeToken<VodasAssetDetailsParameters>() {}, new JsonStringToObjectTransformer())
				.overrideType(new TypeToken<HuaweiEpisodeInformation>() {}, new JsonStringToObjectTransformer())
				.overrideType(new TypeToken<VodasButtonParameter>() {}, new JsonStringToObjectTransformer())
				.overrideClass(VodasAsset.class, new AssetOverride())
				.overrideClass(VodasPage.class, new PageOverride())
				.overrideClass(KeyValueMap.class, new KeyValueMapTransformer())
				.overrideClass(ImageKeyValueMap.class, new LinkMapTransformer())
				.overrideType(new TypeToken<List<HuaweiUserSettingConfig>>() {}, new UserSettingConfigsUnwrapper())
				.overrideType(new TypeToken<List<HuaweiUserSettingsValue>>() {}, new UserSettingValuesUnwrapper())
				.overrideType(new TypeToken<List<HuaweiPlayBill>>() {}, new PlaybillListUnwrapper())
				.overrideType(new TypeToken<List<HuaweiPlayBillVersion>>() {}, new VersionResponseTransformer())
				.overrideType(new TypeToken<List<HuaweiCastDetail>>() {}, new CastsOverride())
				.overrideType(new TypeToken<DtCastDetail>() {}, new CmlsCastDetailTransformer())
				.overrideType(new TypeToken<List<VodasAssetDetailsContent>>() {}, new AssetDetailsUnwrapper())
				.overrideType(new TypeToken<List<HuaweiContentRight>>() {}, new JsonStringToArrayTransformer())
				.overrideType(new TypeToken<List<HuaweiExternalId>>() {}, new JsonStringToArrayTransformer())
				.registerTypeAdapter(VodasChapterMarkType.class, new ChapterMarkTypeSerializer())
				.registerTypeAdapter(VodasChapterMarkType.class, new ChapterMarkTypeDeserializer());
	}

	public static Gson getGson() {
		// Each call rebuilds the mapper and a new Gson, so every parse applies the configuration
		// afresh.
		return getCommonVson().create();
	}

	@Override
	@SneakyThrows
	public T parse(HttpResponse parsable) {
		T result;

		try {
			StepLogger parsePerformance = StepLogger.createStarted("VSON_PERF", true);

			// The body is mapped straight to the captured type; nested fields of overridden types
			// go through their overrides, so a VodasPage field gets its concrete page class from
			// PageOverride.
			result = getGson().fromJson(parsable.getBody(), this.getType());

			parsePerformance.stop();

			parsePerformance.getElapsed(TimeUnit.MILLISECONDS);

			return result;
		} catch (Exception e) {
			// Unlike SimpleParser, this passes the original exception into the ServiceException
			// instead of logging it.
			throw new ServiceException(ServiceException.StatusCode.INVALID_RESPONSE, e);
		}
	}

}
