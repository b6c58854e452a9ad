/*
 * Turns a slash-separated action string into a typed navigation target. The static parse method
 * tries three shapes in order: first "structured/N/unstructured/N", then "structured/N", and
 * otherwise it looks up the first segment with AdjustNavigationAction.fromName. Each match fills
 * only the fields its Type needs and leaves the rest null. Callers read the result through the
 * getters, should branch on getType before trusting any ID, and must handle a null result when
 * nothing matches.
 */
package de.meldalio.entertaintv.services.model;

import android.text.TextUtils;

import de.meldalio.entertaintv.services.util.ServiceTools;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class DynamicNavigationAction implements Serializable
{
	private static final long serialVersionUID = 5756411294082363102L;

	/**
	 * These regex pieces are joined with "/" in parse, and matches() needs the whole input to fit,
	 * so any trailing segment makes a pattern fail.
	 */
	private static final String NUMBERS = "[0-9]+";
	private static final String STRUCTURED_GRID = "structured";
	private static final String UNSTRUCTURED_GRID = "unstructured";

	private AdjustNavigationAction adjustAction;
	private String				   customAction;
	private String structuredGridFlexId;
	private String unstructuredGridFlexId;
	private Type type;

	public static DynamicNavigationAction parse(String dynamicAction)
	{
		// Null or empty input yields null, which callers must treat as no action.
		if (TextUtils.isEmpty(dynamicAction))
		{
			return null;
		}

		List<String> elements = Arrays.asList(dynamicAction.split("/"));
		if (ServiceTools.isEmpty(elements))
		{
			return null;
		}

		DynamicNavigationAction dynamicNavigationAction = null;
		int entityActionNameLength = elements.size();

		// The size check is only a cheap pre-filter before the regex is compiled. Example:
		// "structured/12/unstructured/34" splits into four parts, giving structuredGridFlexId "12"
		// and unstructuredGridFlexId "34".
		if (entityActionNameLength >= 4 && Pattern.compile(STRUCTURED_GRID + "/" + NUMBERS + "/" + UNSTRUCTURED_GRID + "/" + NUMBERS).matcher(dynamicAction).matches())
		{
			//dynamicNavigationAction is composed as such: "structured/ID/unstructured/ID"
			dynamicNavigationAction = new DynamicNavigationAction();
			dynamicNavigationAction.structuredGridFlexId = elements.get(1);
			dynamicNavigationAction.unstructuredGridFlexId = elements.get(3);
			dynamicNavigationAction.type = Type.UNSTRUCTURED_FROM_STRUCTURED;
		}
		else if (entityActionNameLength >= 2 && Pattern.compile(STRUCTURED_GRID + "/" + NUMBERS).matcher(dynamicAction).matches())
		{
			//dynamicNavigationAction is composed as such: "structured/ID"
			dynamicNavigationAction = new DynamicNavigationAction();
			// Example: "structured/7" sets only structuredGridFlexId to "7". "structured/7/x" fits
			// neither pattern, so it falls through to the adjust lookup using "structured".
			dynamicNavigationAction.structuredGridFlexId = elements.get(1);
			dynamicNavigationAction.type = Type.STRUCTURED;
		}
		else
		{
			// check if dynamicNavigationAction matches any of the Adjust actions
			AdjustNavigationAction adjustNavigationAction = AdjustNavigationAction.fromName(elements.get(0));
			// An unrecognised first segment leaves the result null, so parse returns null.
			if (adjustNavigationAction != null)
			{
				dynamicNavigationAction = new DynamicNavigationAction();
				dynamicNavigationAction.adjustAction = adjustNavigationAction;
				if (adjustNavigationAction == AdjustNavigationAction.CUSTOM)
				{
					// The raw first segment is kept so that getAdjustActionName can return it
					// instead of the enum's own name.
					dynamicNavigationAction.customAction = elements.get(0);
				}

				// The second segment is skipped and the third becomes the grid ID. Example:
				// "x/y/55" with a known "x" gives unstructuredGridFlexId "55" and type
				// ADJUST_UNSTRUCTURED, while "x/y" gives type ADJUST.
				if (entityActionNameLength > 2)
				{
					//dynamicNavigationAction is composed as such: "..../ID"
					dynamicNavigationAction.unstructuredGridFlexId = elements.get(2);
					dynamicNavigationAction.type = Type.ADJUST_UNSTRUCTURED;
				}
				else
				{
					//dynamicNavigationAction is composed as such: "..../parameter/.../parameter"
					dynamicNavigationAction.type = Type.ADJUST;
				}
			}
		}

		return dynamicNavigationAction;
	}

	public AdjustNavigationAction getAdjustAction()
	{
		return adjustAction;
	}

	public String getAdjustActionName()
	{
		// Relies on the adjust branch of parse having set adjustAction. For CUSTOM it returns the
		// segment stored at parse time.
		return adjustAction == AdjustNavigationAction.CUSTOM ? customAction : adjustAction.getActionName();
	}

	public String getStructuredGridFlexId()
	{
		return structuredGridFlexId;
	}

	public Type getType()
	{
		return type;
	}

	public String getUnstructuredGridFlexId()
	{
		return unstructuredGridFlexId;
	}

	@Override public String toString()
	{
		return String.format("type: %s; unstructuredGridFlexId: %s; structuredGridFlexId: %s; \nAdjustNavigationAction: %s",
			type.name(), unstructuredGridFlexId, structuredGridFlexId, adjustAction);
	}

	public enum Type
	{
		/**
		 * This means that dynamicNavigationAction is composed as such:"adjust parameter(s)"
		 */
		ADJUST,

		/**
		 * This means that dynamicNavigationAction is composed as such: "adjust parameters/ID"
		 */
		ADJUST_UNSTRUCTURED,

		/**
		 * This means that dynamicNavigationAction is composed as such: "structured/ID/unstructured/ID"
		 */
		UNSTRUCTURED_FROM_STRUCTURED,

		/**
		 * This means that dynamicNavigationAction is composed as such: "structured/ID"
		 */
		STRUCTURED,
	}
}
