/*
 * Collects form parameters in insertion order and renders them in toString as key=value pairs
 * joined by "&". Pairs added through addParam are URL-encoded, while addRawParam pairs are written
 * as given. equals and hashCode both work on that rendered text.
 */
package app.url;

import kotlin.Triple;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class FormBuilder {

    private String encoding = "UTF-8";
    /**
     * The Boolean in each Triple marks a raw pair. Duplicate keys are kept, and each one is
     * rendered.
     */
    private ArrayList<Triple<String, String, Boolean>> params = new ArrayList<>();

    public FormBuilder addRawParam(String key, String value){
        this.params.add(new Triple<>(key, value, true));
        return this;
    }

    public FormBuilder addParam(String key, String value){
        this.params.add(new Triple<>(key, value, false));
        return this;
    }

    private String encodeValue(String value) {

        if (value == null) {
            return null;
        }

        String encoded;

        try {
            // If the charset name is unsupported, the error is logged and the platform-default
            // single-argument encode is used instead.
            encoded = URLEncoder.encode(value, this.encoding);
        } catch (UnsupportedEncodingException e) {

            logging.Logger.i(e);
            encoded = URLEncoder.encode(value);
        }

        return encoded;
    }

    @Override
    public boolean equals(Object obj) {

        String string = toString();

        if(string == null){
            return obj == null;
        }

        return obj == null ? false : string.equals(obj.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {

        String template = "";

        for(Triple<String, String, Boolean> param : params){

            // Adds a separator before every pair except the first, unless the text already ends in
            // "&", as it does after a raw value like "x&".
            if(!template.isEmpty() && !template.endsWith("&")){
                template += "&";
            }

            String key = (!param.getThird() ? encodeValue(param.getFirst()) : param.getFirst());
            String value = (!param.getThird() ? encodeValue(param.getSecond()) : param.getSecond());

            // A null key or value prints as "null". For example, addParam("q", "a b") renders
            // "q=a+b", while addRawParam keeps "a b".
            template += String.format("%s=%s", key, value);
        }

        return template;
    }
}
