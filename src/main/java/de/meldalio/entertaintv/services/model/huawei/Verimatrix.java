/*
 * Holds server addresses and ports, mapped from lowercase JSON keys by Gson, plus company, type
 * and three multi-rights strings, all kept as text.
 */
package de.meldalio.entertaintv.services.model.huawei;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

public class Verimatrix implements Serializable
{
    private static final long  serialVersionUID = 737081153388214719L;
    private String             company;

    /**
     * Ports stay strings, so convert them before any numeric use, and expect null when the key was
     * absent.
     */
    @SerializedName("csmport")
    private String             csmPort;
    @SerializedName("csmip")
    private String             csmIp;
    private String             multiRightsFairplay;
    private String             multiRightsPlayready;
    private String             multiRightsWidevine;

    /**
     * These field names differ from the JSON keys, so the annotations alone link "serveraddr" and
     * "serverport" to these fields.
     */
    @SerializedName("serveraddr")
    private String             serverAddress;

    @SerializedName("serverport")
    private String             serverPort;

    private String             type;
    @SerializedName("vksaddr")
    private String             vksAddress;

    public String getCompany()
    {
        return company;
    }

    public String getCsmIp()
    {
        return csmIp;
    }

    public String getCsmPort()
    {
        return csmPort;
    }

    /**
     * These three getters have no access modifier, so only classes in this package can call them.
     */
    String getMultiRightsFairplay()
    {
        return multiRightsFairplay;
    }

    String getMultiRightsPlayready()
    {
        return multiRightsPlayready;
    }

    String getMultiRightsWidevine()
    {
        return multiRightsWidevine;
    }

    public String getServerAddress()
    {
        return serverAddress;
    }

    public String getServerPort()
    {
        return serverPort;
    }

    public String getType()
    {
        return type;
    }

    public String getVksAddress()
    {
        return vksAddress;
    }
}
