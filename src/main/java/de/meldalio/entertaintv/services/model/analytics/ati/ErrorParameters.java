/*
 * Holds an immutable group of five error strings, a technical context and four descriptions, which
 * PlayerHitParameters.setErrorParameters copies into a JSON object.
 */
package de.meldalio.entertaintv.services.model.analytics.ati;

public class ErrorParameters {
    public final String errorTechnicalContext;

    public final String errorDescription1;

    public final String errorDescription2;

    public final String errorDescription3;

    public final String errorDescription4;

    /**
     * Stores each argument as given and never replaces nulls, so Gson's addProperty turns a
     * missing field into a JSON null value.
     */
    public ErrorParameters(String errorTechnicalContext,
                           String errorDescription1,
                           String errorDescription2,
                           String errorDescription3,
                           String errorDescription4) {
        this.errorTechnicalContext = errorTechnicalContext;
        this.errorDescription1 = errorDescription1;
        this.errorDescription2 = errorDescription2;
        this.errorDescription3 = errorDescription3;
        this.errorDescription4 = errorDescription4;
    }
}
