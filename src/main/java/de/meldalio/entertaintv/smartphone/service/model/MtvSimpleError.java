/*
 * Pairs an error body with a title and offers helpers that return copies of the body with error
 * codes replaced or stripped out.
 */
package de.meldalio.entertaintv.smartphone.service.model;

import java.util.regex.Pattern;

public class MtvSimpleError
{
    private static final String REPLACEMENT = "";
    /**
     * Matches one or more digits in parentheses, such as "(1234)"; an empty "()" does not match.
     */
    private static final String ERROR_CODE_PATTERN = "\\(\\d+\\)";
    private final static Pattern COMPILED_PATTERN = Pattern.compile(ERROR_CODE_PATTERN);

    private String body, title;

    public MtvSimpleError(String body, String title)
    {
        this.body = body;
        this.title = title;
    }

    public static Pattern getCompiledPattern()
    {
        return COMPILED_PATTERN;
    }

    /**
     * Replaces a literal string, not a regex, in every occurrence, and returns a new instance with
     * the same title, leaving this one unchanged.
     */
    public MtvSimpleError cloneAndReplaceDefaultCode(String pattern, String replacement)
    {
        String body = this.body.replace(pattern, replacement);
        return new MtvSimpleError(body, this.title);
    }

    public String getBody()
    {
        return body;
    }

    public String getTitle()
    {
        return title;
    }

    public String getBodyWithoutErrorCode()
    {
        // Removes every parenthesized number: "Error (42) occurred" becomes "Error  occurred",
        // keeping both spaces.
        return COMPILED_PATTERN.matcher(this.body).replaceAll(REPLACEMENT);
    }
}
