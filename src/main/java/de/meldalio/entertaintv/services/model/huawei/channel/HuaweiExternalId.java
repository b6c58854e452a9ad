package de.meldalio.entertaintv.services.model.huawei.channel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HuaweiExternalId implements Serializable
{
    private static final long serialVersionUID = 6283160141155584387L;

    private String type;

    @SerializedName ( "id" )
    private String identifier;

    private String eitEventId;


    /**
     * Computed once and cached. "" marks that no event id exists, so later calls skip the parsing.
     * The type match ignores case.
     */
    String getEitEventId()
    {
        if (this.eitEventId == null)
        {
            if (this.type.equalsIgnoreCase("dvbEventTriplet"))
            {
                // event id is the third component of the dvb event triplet
                final String[] components = this.identifier.split(":");

                // "1:2:3" yields "3", and any parts after the third are ignored. "1:2:" yields "",
                // because split drops trailing empty strings and leaves two parts.
                if (components.length >= 3)
                {
                    this.eitEventId = components[2];
                }
                else
                {
                    // something is wrong with the dvb event triplet
                    this.eitEventId = "";
                }
            }
            else
            {
                // external id is not of dvbEventTriplet type, so no corresponding EitEventId available
                this.eitEventId = "";
            }
        }

        return this.eitEventId;
    }

    public String getIdentifier()
    {
        return this.identifier;
    }


    public String getType()
    {
        return this.type;
    }
}
