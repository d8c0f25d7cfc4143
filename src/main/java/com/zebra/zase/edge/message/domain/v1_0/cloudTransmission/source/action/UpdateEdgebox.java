/*
 * Describes an update as a cloud command, which Jackson serialises under the type name
 * updateEdgebox. It holds a URI, a bucket, an access key ID, a secret key and a waitBeforeFallback
 * value. The seven-argument constructor delegates to the eight-argument one with
 * waitBeforeFallback at 300, the same default the no-argument constructor sets. Only uri has a
 * setter, so it is the one field that can change after construction. Equality and hashing combine
 * the superclass result with all five fields, while toString prints presence flags in place of the
 * key values.
 */
package com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.source.action;

import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.CloudCommand;

import java.util.Objects;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("updateEdgebox")
public class UpdateEdgebox extends CloudCommand {

    /**
     * 5 * 60 = 300, the value used whenever no waitBeforeFallback is supplied.
     */
    private static final int FIVE_MINUTES_IN_SECONDS = 5 * 60;
    private static final long serialVersionUID = -3963761054245700163L;
    /**
     * %n yields the platform line separator, so toString uses the host's line endings.
     */
    public static final String END_OF_LINE = String.format("%n");
    public static final String POJO_NAME = "updateEdgebox";
    @JsonProperty("uri")
    private String  uri;
    @JsonProperty("buk")
    private String  amazonBucket;
    @JsonProperty("kid")
    private String  amazonAccessKeyID;
    @JsonProperty("sky")
    private String  amazonSecretKey;
    /**
     * This key is written out in the annotation itself rather than kept in a constant as the other
     * classes do.
     */
    @JsonProperty("waitBeforeFallback")
    private long waitBeforeFallback;

	public UpdateEdgebox() {
		// Required by Jackson Serialization.
		uri = null;
        // Setting 300 in this constructor means a message with no waitBeforeFallback key keeps 300
        // after Jackson fills the object.
        waitBeforeFallback = FIVE_MINUTES_IN_SECONDS;
	}

	public UpdateEdgebox(String sourceId, String transactionId, long timestamp, String uri, String amazonBucket,
                         String amazonAccessKeyID, String amazonSecretKey) {
        this(sourceId, transactionId, timestamp, uri, amazonBucket, amazonAccessKeyID, amazonSecretKey,
                FIVE_MINUTES_IN_SECONDS);
    }

    public UpdateEdgebox(String sourceId, String transactionId, long timestamp, String uri, String amazonBucket,
            String amazonAccessKeyID, String amazonSecretKey, long waitBeforeFallback) {
        super(sourceId, transactionId, timestamp);
        this.uri = uri;
        this.amazonBucket = amazonBucket;
        this.amazonAccessKeyID = amazonAccessKeyID;
        this.amazonSecretKey = amazonSecretKey;
        this.waitBeforeFallback = waitBeforeFallback;
    }

    /**
     * @return the uri
     */
    public String getUri() {
        return uri;
    }

    /**
     * @param uri the uri to set
     */
    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * @return the amazonBucket
     */
    public String getAmazonBucket() {
        return amazonBucket;
    }

    /**
     * @return the amazonAccessKeyID
     */
    public String getAmazonAccessKeyID() {
        return amazonAccessKeyID;
    }

    /**
     * @return the amazonSecretKey
     */
    public String getAmazonSecretKey() {
        return amazonSecretKey;
    }

    /**
     * @return the waitBeforeFallback
     */
    public long getWaitBeforeFallback() {
        return waitBeforeFallback;
    }

    /**
     * @see Object#toString()
     */
    @Override
	public String toString() {
		// Builds a header line and then one bracketed line per field, each ending with
		// END_OF_LINE.
		final StringBuffer sb = new StringBuffer();

		sb.append("UpdateEdgebox: ").append(END_OF_LINE);
		sb.append("[uri=").append(getUri()).append("]").append(END_OF_LINE);
		sb.append("[Amazon Bucket=").append(getAmazonBucket()).append("]").append(END_OF_LINE);
		// Only whether each key is non-null is printed. With no keys set, the output reads Amazon
		// Access ID Available=false, and the key text is never shown.
		sb.append("[Amazon Access ID Available=").append(getAmazonAccessKeyID() != null).append("]").append(END_OF_LINE);
		sb.append("[Amazon Secret Key Available=").append(getAmazonSecretKey() != null).append("]").append(END_OF_LINE);
		sb.append("[wait before fallback =").append(getWaitBeforeFallback()).append("]").append(END_OF_LINE);

		return sb.toString();
	}

    /**
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = (prime * result)
                + ((this.amazonAccessKeyID == null) ? 0 : this.amazonAccessKeyID.hashCode());
        result = (prime * result)
                + ((this.amazonBucket == null) ? 0 : this.amazonBucket.hashCode());
        result = (prime * result)
                + ((this.amazonSecretKey == null) ? 0 : this.amazonSecretKey.hashCode());
        // The cast keeps only the low 32 bits of the long, so 300 adds 300.
        result = (prime * result) + (int) (this.waitBeforeFallback);
        result = (prime * result)
                + ((this.uri == null) ? 0 : this.uri.hashCode());
        return result;
    }

    /**
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass is reached only after the superclass check passes, and it rejects subclasses,
        // unlike an instanceof test.
        if (!super.equals(obj) || getClass() != obj.getClass()) {
            return false;
        }
        final UpdateEdgebox other = (UpdateEdgebox) obj;
        // Two null string fields are equal.
        if (!Objects.equals(this.amazonAccessKeyID, other.amazonAccessKeyID)
                || !Objects.equals(this.amazonBucket, other.amazonBucket)
                || !Objects.equals(this.amazonSecretKey, other.amazonSecretKey)
                || !Objects.equals(this.uri, other.uri)
                || this.waitBeforeFallback != other.waitBeforeFallback) {
            return false;
        }
        return true;
    }
}
