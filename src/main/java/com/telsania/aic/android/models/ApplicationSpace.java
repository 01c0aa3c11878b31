/*
 * Plain data holder for an application space, with public fields and no behaviour.
 */
package com.telsania.aic.android.models;

import java.util.List;

public class ApplicationSpace {
    public String AdminEmail;
    public String Owner;
    public String AccessKeyId;
    public String AccessKeySecret;
    public String SpaceName;
    public String SpaceNameLowerCase;
    public String SpaceDisplayName;
    public String Id;
    public String Description;
    /**
     * Boxed Boolean, so unlike a primitive it can be null when no value was assigned.
     */
    public Boolean IsActive;
    public String DateCreated;
    public RepositorySettings ExtendedAttributes;
    public List<String> SecurityTokens;
}
