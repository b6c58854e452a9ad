/*
 * Holds a user's role, identity id and user name, which are read-only once deserialized.
 */
package de.meldalio.entertaintv.services.model.huawei;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HuaweiUser implements Serializable {

    private static final long serialVersionUID = -2328396678411861323L;

    private String role;
	/**
	 * Gson maps the all-lowercase keys "identityid" and "username" onto these camel-case fields;
	 * role keeps its own name as its key.
	 */
	@SerializedName("identityid")
    private String identityId;
	@SerializedName("username")
    private String userName;

    public String getIdentityId()
    {
        return identityId;
    }

    public String getRole()
    {
        return role;
    }

    public String getUserName()
    {
        return userName;
    }
}
