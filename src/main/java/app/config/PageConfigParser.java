/*
 * Turns a JSON configuration string into a ControlMetadata object. parse first decodes top-level
 * string values that hold JSON objects or arrays. It then replaces the welcome tour page list and
 * three image fields with data from JSON files named in those fields, loaded through the loader's
 * content loader with the stored context. Finally it maps the result with JsonMapper, and any
 * failure is rethrown unchanged.
 */
package app.config;

import android.content.Context;
import android.text.TextUtils;

import de.meldalio.entertaintv.smartphone.service.model.ControlMetadata;
import de.meldalio.entertaintv.smartphone.utils.JsonUtils;

import app.url.Parser;

import java.util.Iterator;

import vson.JsonMapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageConfigParser implements Parser<String, ControlMetadata, Exception>
{
	private Context context;
	private content.JsonLoader loader;

	public PageConfigParser(Context context, content.JsonLoader loader)
	{
		this.context = context;
		this.loader = loader;
	}

	/**
	 * Swaps the file name under key for a one-element array of phone and tablet URLs. If the file
	 * does not load, buildImageSet returns null, and org.json's put with null removes the key.
	 */
	private void resolveImageField(JSONObject json, String key) throws JSONException
	{
		if (json.has(key))
		{
			JSONObject imageConfig = loadJson(json.getString(key));
			JSONArray imageArray = buildImageSet(imageConfig);
			json.put(key, imageArray);
		}
	}

	private JSONObject loadJson(String fileName)
	{
		return loader.getContentLoader().loadJson(context, fileName);
	}

	/**
	 * Null for a null object or one without fileUrl.
	 */
	private String getFileUrl(JSONObject json) throws JSONException
	{
		if (json != null)
		{
			return json.has("fileUrl") ? json.getString("fileUrl") : null;
		}
		return null;
	}

	/**
	 * On non-null input the array always holds exactly one object, which is empty when neither URL
	 * is present.
	 */
	private JSONArray buildImageSet(JSONObject json) throws JSONException
	{
		if (json != null)
		{
			String imagePhone = getFileUrl(JsonUtils.getJsonObjectOrNull(json, "imagePhone"));
			String imageTablet = getFileUrl(JsonUtils.getJsonObjectOrNull(json, "imageTablet"));
			JSONArray imageSet = new JSONArray();
			JSONObject imageFormat = new JSONObject();
			if (!TextUtils.isEmpty(imagePhone))
			{
				imageFormat.put("imagePhone", imagePhone);
			}
			if (!TextUtils.isEmpty(imageTablet))
			{
				imageFormat.put("imageTablet", imageTablet);
			}
			imageSet.put(imageFormat);
			return imageSet;
		}
		return null;
	}

	/**
	 * Each entry of "pages" names a file; files that fail to load are skipped, so the result can
	 * be shorter than the input.
	 */
	private JSONArray parsePages(JSONObject pages) throws JSONException
	{
		if (pages != null && pages.has("pages"))
		{
			JSONArray parsedArray = new JSONArray();
			JSONArray configArray = pages.getJSONArray("pages");
			for (int i = 0; i < configArray.length(); i++)
			{
				JSONObject pageDetails = loadJson(configArray.getString(i));
				if (pageDetails == null)
				{
					continue;
				}
				// Image objects are flattened to their fileUrl strings in place; a missing or
				// empty URL leaves the original value.
				String imagePhone = getFileUrl(JsonUtils.getJsonObjectOrNull(pageDetails, "imagePhone"));
				String imageTablet = getFileUrl(JsonUtils.getJsonObjectOrNull(pageDetails, "imageTablet"));
				if (!TextUtils.isEmpty(imagePhone))
				{
					pageDetails.put("imagePhone", imagePhone);
				}
				if (!TextUtils.isEmpty(imageTablet))
				{
					pageDetails.put("imageTablet", imageTablet);
				}
				String customerGroups = pageDetails.has("customerGroups") ? pageDetails.getString("customerGroups") : null;
				if (!TextUtils.isEmpty(customerGroups))
				{
					// Only a comma followed by one space is normalised: "a, b,c" gives
					// ["a","b","c"], while "a ,b" keeps "a ".
					customerGroups = customerGroups.replace(", ", ",");
					String[] groupArray = customerGroups.split(",");
					JSONArray groupJsonArray = new JSONArray();
					for (String name : groupArray)
					{
						groupJsonArray.put(name);
					}
					pageDetails.put("customerGroups", groupJsonArray);
				}
				parsedArray.put(pageDetails);
			}
			return parsedArray;
		}
		return null;
	}

	@Override
	public ControlMetadata parse(String stringToParse)
	{
		JSONObject baseObject = null;
		try
		{
			baseObject = new JSONObject(stringToParse);
			// The object attempt runs first; if it succeeds, the array attempt fails on the
			// object's text and the object stays.
			for (Iterator<String> it = baseObject.keys(); it.hasNext(); )
			{
				String key = it.next();
				try
				{
					baseObject.put(key, new JSONObject(baseObject.getString(key)));
				}
				catch (Exception e)
				{
					// ignore as this string is probably not a JSONObject
				}
				try
				{
					baseObject.put(key, new JSONArray(baseObject.getString(key)));
				}
				catch (Exception e)
				{
					// ignore as this string is probably neither a JSONObject, nor a JSONArray!
				}
			}

			if (baseObject.has("welcomeTourPages"))
			{
				// A file that fails to load makes parsePages return null, which removes the key.
				JSONObject welcomeTourPages = loadJson(baseObject.getString("welcomeTourPages"));
				baseObject.put("welcomeTourPages", parsePages(welcomeTourPages));
			}

			resolveImageField(baseObject, "welcomePageImage");
			resolveImageField(baseObject, "ngtvToFtvRedirectionPageTopImage");
			resolveImageField(baseObject, "ngtvToFtvRedirectionPageIcon");

			return new JsonMapper().create().fromJson(baseObject.toString(), ControlMetadata.class);
		}
		catch (Throwable t)
		{
			// Checked exceptions such as JSONException pass through unwrapped even though parse
			// declares none.
			throw sneakyThrow(t);
		}
	}

	// Rethrows any throwable unchanged, without wrapping checked exceptions
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast is erased, so the original throwable is thrown as is.
		throw (T) thrown;
	}
}
