/*
 * A serializable holder for login session state. It keeps three session id strings that are always
 * replaced together, and the Sam3Tokens for EPG requests, which are set on their own.
 */
package de.meldalio.entertaintv.services.model.huawei;

import de.meldalio.entertaintv.services.model.sam3.Sam3Tokens;

import java.io.Serializable;

public class HuaweiAuthBase implements Serializable {
    private static final long serialVersionUID = -3573853174895995249L;
    private String cSessionId;
    private String cSrfSession;
    private String jSessionId;
    private Sam3Tokens sam3TokensEPG;

    public String getCSessionId() {
        return cSessionId;
    }

    public String getCSrfSession() {
        return cSrfSession;
    }

    public String getJSessionId() {
        return jSessionId;
    }

    public Sam3Tokens getSam3TokensEPG() {
        return sam3TokensEPG;
    }

    public void setSam3TokensEPG(Sam3Tokens sam3Tokens) {
        this.sam3TokensEPG = sam3Tokens;
    }

    /**
     * Overwrites all three ids in one call. Passing null for one of them clears it while the other
     * two still change.
     */
    public void setSessionIds(String jSessionId, String cSessionId, String cSrfSession) {
        this.jSessionId = jSessionId;
        this.cSessionId = cSessionId;
        this.cSrfSession = cSrfSession;
    }
}
