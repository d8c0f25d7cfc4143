/*
 * Abstract base for commands sent from the cloud, carrying a source id, a transaction id, a
 * timestamp and a fixed protocol version. Jackson writes each command as a wrapper object whose
 * single key is the concrete subtype's name and whose value holds the fields. It reads a command
 * back by choosing among the listed subtypes. Getters are hidden from auto-detection and fields of
 * any visibility are used, so this base contributes sid, tid, t and ver. toString(StringBuilder)
 * lets a subclass pass its own field text, which is spliced inside the base braces.
 */
package com.zebra.zase.edge.message.domain.v1_0.cloudTransmission;

import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.print.ExecuteZpl;
import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.profile.ApplyProfile;
import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.profile.GetProfile;
import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.source.GetAllSources;
import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.source.SourceAdd;
import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.source.SourceRegistrationChange;
import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.source.action.Actuate;
import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.source.action.SystemUpdate;
import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.source.action.UpdateEdgebox;
import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.source.management.GetDeviceData;
import com.zebra.zase.edge.message.domain.v1_0.util.Stringable;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

@JsonTypeInfo( use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.WRAPPER_OBJECT )
@JsonAutoDetect( fieldVisibility = JsonAutoDetect.Visibility.ANY,
                 getterVisibility = JsonAutoDetect.Visibility.NONE,
                 isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSubTypes({
        @JsonSubTypes.Type( value = GetAllSources.class ),
        @JsonSubTypes.Type( value = SourceAdd.class ),
        @JsonSubTypes.Type( value = GetProfile.class ),
        @JsonSubTypes.Type( value = ApplyProfile.class ),
        @JsonSubTypes.Type( value = UpdateEdgebox.class ),
        @JsonSubTypes.Type( value = SystemUpdate.class ),
        @JsonSubTypes.Type( value = Actuate.class ),
        @JsonSubTypes.Type( value = GetDeviceData.class ),
        @JsonSubTypes.Type( value = ExecuteZpl.class ),
        @JsonSubTypes.Type( value = SourceRegistrationChange.class )
})
public abstract class CloudCommand implements Serializable, Stringable
{
    private static final long serialVersionUID = 5427305755542539065L;

    public static final String sourceIdProperty = "sid";
    public static final String transactionIDProperty = "tid";
    public static final String timestampProperty = "t";
    public static final String versionProperty = "ver";

    @JsonProperty(sourceIdProperty)
    private final String sourceId;

    @JsonProperty(transactionIDProperty)
    private final String transactionId;

    @JsonProperty(timestampProperty)
    private Long timestamp;

    // Final and initialized inline, so every command reports ver 1_0. equals, hashCode and
    // toString leave it out.
    @JsonProperty(versionProperty)
    private final String version = "1_0";

    // These defaults keep equals and hashCode away from null: empty ids and a timestamp of -1.
    public CloudCommand()
    {
        this.sourceId = "";
        this.transactionId = "";
        this.timestamp = -1L;
    }

    public CloudCommand( String sourceId, String transactionId, Long timestamp )
    {
        this.sourceId = sourceId;
        this.transactionId = transactionId;
        this.timestamp = timestamp;
    }

    public String getSourceId()
    {
        return sourceId;
    }

    public String getTransactionId()
    {
        return transactionId;
    }

    // The timestamp is the only base field that can change after construction. Because equals and
    // hashCode read it, changing it while the command sits in a hash-based collection makes the
    // command unfindable there.
    public void setTimestamp( Long timestamp )
    {
        this.timestamp = timestamp;
    }

    public Long getTimestamp()
    {
        return timestamp;
    }

    public String getVersion()
    {
        return version;
    }

    @Override
    public boolean equals( Object o )
    {
        if( this == o ) { return true; }
        // Subclass fields are not compared. Two commands of different subclasses with the same
        // source id, transaction id and timestamp are equal unless a subclass overrides this. All
        // three fields must be non-null.
        if( !( o instanceof CloudCommand ) ) { return false; }

        CloudCommand passedObject = (CloudCommand)o;

        if( !sourceId.equals( passedObject.sourceId ) ) { return false; }
        if( !timestamp.equals( passedObject.timestamp ) ) { return false; }
        if( !transactionId.equals( passedObject.transactionId ) ) { return false; }

        return true;
    }

    @Override
    public int hashCode()
    {
        // For the default instance, both empty strings hash to 0, and Long -1 also hashes to 0
        // because its high and low halves cancel under XOR, so the result is 0.
        int result = sourceId.hashCode();
        result = 31 * result + transactionId.hashCode();
        result = 31 * result + timestamp.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        return toString( new StringBuilder() );
    }

    // Child text is appended after a comma only when the builder is non-empty. For example,
    // sourceId a, transactionId b, timestamp 5 and child text zpl='x' give
    // CloudCommand{sourceId='a', transactionId='b', timestamp='5', zpl='x'}. An empty builder,
    // which toString() passes, ends the text right after timestamp.
    @Override
    public String toString( StringBuilder childStringBuilder )
    {
        StringBuilder sb = new StringBuilder();
        sb.append( "CloudCommand{" );
        sb.append( "sourceId=" ).append( "'" ).append( sourceId ).append( "'" ).append( ", " );
        sb.append( "transactionId=" ).append( "'" ).append( transactionId ).append( "'" ).append( ", " );
        sb.append( "timestamp=" ).append( "'" ).append( timestamp ).append( "'" );
        if( childStringBuilder.length() != 0 )
        {
            sb.append( ", " );
            sb.append( childStringBuilder );
        }
        sb.append( "}" );

        return sb.toString();
    }
}
