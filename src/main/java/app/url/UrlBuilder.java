/*
 * Builds a URL string from a path template whose :name placeholders are filled first from path
 * params and then from same-named fields of the objects in sources. It then prefixes baseUrl and
 * appends the query params. Nothing is cached: toString renders from scratch on every call, and
 * equals and hashCode use that output. parse works the other way, splitting an existing URL into
 * template, base and query params.
 */
package app.url;

import android.net.Uri;
import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlBuilder {

    private String template;
    private String baseUrl;
    private String encoding = "UTF-8";
    private boolean encodeValues = true;
    private ArrayList<Object> sources = new ArrayList<>();
    /**
     * The Boolean marks a raw entry that skips encoding. A LinkedHashMap keeps params in the order
     * they were first added, and re-adding a key replaces its value without moving it.
     */
    private LinkedHashMap<String, Pair<String, Boolean>> pathParams = new LinkedHashMap<>();
    private LinkedHashMap<String, Pair<String, Boolean>> queryParams = new LinkedHashMap<>();

    public UrlBuilder(String template) {
        this.template = template;
    }

    /**
     * The encoded path becomes the template. The text before the host, plus the host and any port,
     * becomes the base. For a query x=1&x=2 only x=2 is kept, stored as a decoded value that
     * toString encodes again.
     */
    public static UrlBuilder parse(String url){

        Uri uri = Uri.parse(url);

        UrlBuilder urlBuilder = uri.getEncodedPath() != null ?
            new UrlBuilder(uri.getEncodedPath()) : new UrlBuilder("");

        if(uri.getHost() != null){

            String domain = url.substring(0, url.indexOf(uri.getHost()));

            urlBuilder.setBaseUrl(domain + uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : ""));
        }

        if(!uri.isOpaque()){

            // getQueryParameterNames throws on opaque URIs, which is why those are skipped.
            for(String param : uri.getQueryParameterNames()){

                List<String> values = uri.getQueryParameters(param);

                if(!values.isEmpty()){

                    urlBuilder.addQueryParam(param, values.get(values.size() - 1));
                }
            }
        }

        return urlBuilder;
    }

    private Object getFieldValue(Object source, String field) {
        Object value = null;

        try {

            String[] parts = field.split(".");

            String fields = parts.length >= 2 ? parts[0] : field;

            // getDeclaredField looks only at fields declared on the source's own runtime class. A
            // missing field or an access failure is logged and yields null, which lets toString
            // move on to the next source.
            Field declaredField = source.getClass().getDeclaredField(fields);

            declaredField.setAccessible(true);

            value = declaredField.get(source);

            return parts.length >= 2 ? getFieldValue(value,
                field.substring(parts[0].length() + 1)) : value;

        } catch (NoSuchFieldException e) {
            logging.Logger.i(e);
        } catch (IllegalAccessException e) {
            logging.Logger.i(e);
        } catch (IllegalArgumentException e) {
            logging.Logger.i(e);
        }

        return value;
    }

    private List<String> findPlaceholders(String fragment) {

       // A placeholder is ":" followed by letters, digits, dots or underscores, so
       // "/users/:id/:post_id" yields ":id" and ":post_id". A repeated placeholder is listed once
       // for each occurrence.
       Matcher matcher = Pattern.compile(":[a-zA-Z0-9._]+").matcher(fragment);

       ArrayList<String> placeholders = new ArrayList<>();

       while(matcher.find()){

           placeholders.add(fragment.substring(matcher.start(), matcher.end()));
       }

       return placeholders;
    }

    private String encodeValue(String value) {

        if (value == null) {
            return null;
        }

        String encoded;

        try {
            encoded = URLEncoder.encode(value, this.encoding);
        } catch (UnsupportedEncodingException e) {

            logging.Logger.i(e);
            encoded = URLEncoder.encode(value);
        }

        return encoded;
    }

    public UrlBuilder addRawQueryParam(String key, String value){
        if(key != null){
            this.queryParams.put(key, new Pair<>(value, true));
        }
        return this;
    }

    /**
     * Path values are always stored as non-raw, so toString encodes each one.
     */
    public UrlBuilder addPathParam(String key, String value){
        if(key != null){
            this.pathParams.put(key, Pair.create(value, false));
        }
        return this;
    }

    public UrlBuilder addQueryParam(String key, String value){

        if(key != null){

            this.queryParams.put(key, new Pair<>(value, false));
        }

        return this;
    }

    public UrlBuilder setBaseUrl(String baseUrl){
        this.baseUrl = baseUrl;
        return this;
    }

    @Override
    public String toString() {

        String template = this.template != null ? this.template : "";

        List<String> placeholders = findPlaceholders(template);

        // Each :name placeholder takes its value from the path params first, then from fields of the sources
        for(String placeholder : placeholders){

            Object value = null;

            boolean raw = false;

            for(Iterator<Map.Entry<String, Pair<String, Boolean>>> it = pathParams.entrySet().iterator();

                    it.hasNext() && value == null;){

                Map.Entry<String, Pair<String, Boolean>> next = it.next();

                // One leading ":" is stripped from both sides, so a key given as "id" or ":id"
                // fills the placeholder ":id".
                if(placeholder.replaceFirst(":", "").equals(next.getKey().replaceFirst(":", ""))){

                    value = next.getValue().first;
                    raw = next.getValue().second;
                }
            }

            // Sources are read only when no path param supplied a non-null value, and the first
            // non-null field found wins.
            for(int i = 0; i < sources.size() && value == null; i++){

                Object source = sources.get(i);

                value = getFieldValue(source, placeholder.replaceFirst(":", ""));
            }

            // An unresolved placeholder is written back unchanged, so ":id" stays in the output
            // when nothing supplies a value for it.
            String transform = (value == null ? placeholder : (raw ? value.toString() : encodeValue(value.toString())));

            // Only the first occurrence is replaced. A repeated placeholder appears again in the
            // list and is filled on its own pass.
            template = template.replaceFirst(placeholder, ""+transform);
        }

        // Removes every backslash from the substituted path, including any inside raw values.
        template = template.replaceAll("\\\\", "");

        if (baseUrl != null){
            // The base is prefixed only after substitution, so colons in its scheme or port are
            // never scanned as placeholders.
            template = baseUrl + template;
        }

        for(Map.Entry<String, Pair<String, Boolean>> param : queryParams.entrySet()){

            String encoded = "";

            // The first query pair opens with "?" unless the text already contains one. Later
            // pairs get "&" unless the text already ends in "&" or "?", so the template "/a?" plus
            // y=2 gives "/a?y=2".
            if(!template.contains("?")){
                encoded += "?";
            }else {
                encoded += (template.endsWith("&") || template.endsWith("?")
                        ? "" : "&");
            }

            String key = (!param.getValue().second ? encodeValue(param.getKey()) : param.getKey());
            String value = (!param.getValue().second ? encodeValue(param.getValue().first) : param.getValue().first);

            encoded += String.format("%s=%s", key, value);
            template += encoded;
        }

        return template;
    }

    @Override
    public int hashCode() {
        // The hash follows the current params, so changing the builder after storing it in a
        // hash-based collection changes its hash.
        return this.toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {

        String string = toString();

        if(string == null){
            return obj == null;
        }

        return obj == null ? false : string.equals(obj.toString());
    }
}
