/*
 * A versioned, identified set of string settings that travels as JSON under the short keys set,
 * ver and id. The no-arg constructor leaves all three fields non-null. equals, hashCode and
 * toString read the same three fields, so two profiles are equal exactly when id, version and
 * settings all match.
 */
package com.zebra.zase.edge.message.domain.v1_0;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonAutoDetect
public class Profile implements Serializable
{
    private static final long serialVersionUID = 6359220221194635237L;

    private static final String settingsMapProperty = "set";
    private static final String versionProperty = "ver";
    private static final String idProperty = "id";

    @JsonProperty(settingsMapProperty)
    private HashMap<String, String> settingsMap;

    @JsonProperty(versionProperty)
    private Integer version;

    @JsonProperty(idProperty)
    private Long id;

    public Profile()
    {
        // A new profile starts at version 0 and id 0 with an empty map, because equals and
        // hashCode dereference all three fields and none of them may be null.
        this.version = 0;
        this.settingsMap = new HashMap<String, String>();
        this.id = 0L;
    }

    /**
     * Copies the given entries into the fresh map built by this(), so later changes to
     * initialSettings do not reach this profile. The id stays 0, and the version is replaced,
     * possibly by null.
     */
    public Profile( Map<String, String> initialSettings, Integer version )
    {
        this();
        settingsMap.putAll( initialSettings );
        this.version = version;
    }

    /**
     * Returns the live map, not a copy, so any edit to it changes this profile's equality and
     * hash.
     */
    public HashMap<String, String> getSettingsMap()
    {
        return settingsMap;
    }

    public void setSettingsMap( HashMap<String, String> settingsMap )
    {
        this.settingsMap = settingsMap;
    }

    public Integer getVersion()
    {
        return version;
    }

    public void setVersion( Integer version )
    {
        this.version = version;
    }

    public Long getId()
    {
        return id;
    }

    public void setId( Long id )
    {
        this.id = id;
    }

    /**
     * Ignored for JSON so the key set is not written as an extra property. The result is a view
     * backed by the live settings map.
     */
    @JsonIgnore
    public Set<String> getSettingsKeys()
    {
        return getSettingsMap().keySet();
    }

    public String getSettingValue( String setting )
    {
        return getSettingsMap().get( setting );
    }

    @Override
    public boolean equals( Object o )
    {
        if( this == o ) { return true; }
        if( !( o instanceof Profile ) ) { return false; }

        Profile profile = (Profile)o;

        if( !id.equals( profile.id ) ) { return false; }
        if( !settingsMap.equals( profile.settingsMap ) ) { return false; }
        if( !version.equals( profile.version ) ) { return false; }

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = settingsMap.hashCode();
        result = 31 * result + version.hashCode();
        result = 31 * result + id.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        return "Profile{" +
                "settingsMap=" + settingsMap +
                ", version=" + version +
                ", id=" + id +
                '}';
    }
}
