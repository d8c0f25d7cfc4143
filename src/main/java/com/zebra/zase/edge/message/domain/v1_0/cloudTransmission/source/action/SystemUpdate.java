/*
 * Describes a system update as a cloud command, which Jackson serialises under the type name
 * updateSystem. It holds a resource URI, a bucket, an access key, a secret key, and retry counts
 * and wait times for the download and for the update. Each field's short JSON key lives in a
 * public constant, and the full constructor sets all eight fields. Equality and hashing combine
 * the superclass result with every field. The string form lists every field but writes a fixed
 * placeholder in place of both keys.
 */
package com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.source.action;

import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.CloudCommand;

import java.util.Objects;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("updateSystem")
public class SystemUpdate  extends CloudCommand {

	private static final long serialVersionUID = 499733807359384978L;
	public static final String pojoName = "updateSystem";

	public static final String resourceUriProperty = "uri";
	public static final String amazonBucketProperty = "buk";
	public static final String accessKeyProperty = "kid";
	public static final String secretKeyProperty = "sky";
	public static final String s3DwnldRetryCountProperty = "drc";
	public static final String s3DwnldRetryTimeWaitProperty = "dtw";
	public static final String updateRetryCountProperty = "urc";
	public static final String updateRetryTimeWaitProperty = "utw";

	@JsonProperty(resourceUriProperty)
	private String resourceUri;

	@JsonProperty(amazonBucketProperty)
	private String amazonBucket;

	@JsonProperty(accessKeyProperty)
	private String accessKey;

	@JsonProperty(secretKeyProperty)
	private String secretKey;
	
	/**
	 * The counts and waits are primitives, so a JSON message that lacks any of them leaves that
	 * field at 0.
	 */
	@JsonProperty(s3DwnldRetryCountProperty)
	private int s3DownloadRetryCount;

	@JsonProperty(s3DwnldRetryTimeWaitProperty)
	private long s3DwnldRetryTimeWaitMS;

	@JsonProperty(updateRetryCountProperty)
	private int updateRetryCount;

	@JsonProperty(updateRetryTimeWaitProperty)
	private long updateRetryTimeWaitMs;

	public SystemUpdate() {
		// Required for Jackson Serialization 
	}
	
	public SystemUpdate(String sourceId, String transactionId, Long timestamp, String resourceUri, String amazonBucket, String accessKey, String secretKey, int s3DownloadRetryCount, long s3DwnldRetryTimeWaitMS, int updateRetryCount, long updateRetryTimeWaitMs) {
		super(sourceId, transactionId, timestamp);
		this.resourceUri = resourceUri;
		this.amazonBucket = amazonBucket;
		this.accessKey = accessKey;
		this.secretKey = secretKey;
		this.s3DownloadRetryCount = s3DownloadRetryCount;
		this.s3DwnldRetryTimeWaitMS = s3DwnldRetryTimeWaitMS;
		this.updateRetryCount = updateRetryCount;
		this.updateRetryTimeWaitMs = updateRetryTimeWaitMs;
	}
	
	public String getResourceUri() {
		return resourceUri;
	}

	public String getAmazonBucket() {
		return amazonBucket;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public String getSecretKey() {
		return secretKey;
	}
	
	public int getS3DownloadRetryCount() {
		return s3DownloadRetryCount;
	}

	public long getS3DwnldRetryTimeWaitMS() {
		return s3DwnldRetryTimeWaitMS;
	}

	public int getUpdateRetryCount() {
		return updateRetryCount;
	}

	public long getUpdateRetryTimeWaitMs() {
		return updateRetryTimeWaitMs;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// instanceof admits subclasses here, and the superclass check runs next before any field
		// is read.
		if (!(o instanceof SystemUpdate)) return false;
		if(!super.equals(o)) return false;

		SystemUpdate passedObject = (SystemUpdate) o;

		// Two null string fields are equal.
		boolean equals = Objects.equals(this.resourceUri, passedObject.getResourceUri());
		equals &= Objects.equals(this.amazonBucket, passedObject.getAmazonBucket());
		equals &= Objects.equals(this.accessKey, passedObject.getAccessKey());
		equals &= Objects.equals(this.secretKey, passedObject.getSecretKey());
		// Every comparison runs even after one fails, because &= does not stop early; the
		// primitive fields compare with ==.
		equals &= this.s3DownloadRetryCount == passedObject.getS3DownloadRetryCount();
		equals &= this.s3DwnldRetryTimeWaitMS == passedObject.getS3DwnldRetryTimeWaitMS();
		equals &= this.updateRetryCount == passedObject.getUpdateRetryCount();
		equals &= this.updateRetryTimeWaitMs == passedObject.getUpdateRetryTimeWaitMs();

		return equals;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// A null string adds 0, matching equals, where two nulls count as equal.
		result = 31 * result + (resourceUri != null ? resourceUri.hashCode() : 0);
		result = 31 * result + (amazonBucket != null ? amazonBucket.hashCode() : 0);
		result = 31 * result + (accessKey != null ? accessKey.hashCode() : 0);
		result = 31 * result + (secretKey != null ? secretKey.hashCode() : 0);
		result = 31 * result + s3DownloadRetryCount;
		// Each long is folded into an int by XOR of its upper and lower 32 bits, the same as
		// Long.hashCode. For example, 5000 has zero upper bits and so adds 5000.
		result = 31 * result + (int) (s3DwnldRetryTimeWaitMS ^ (s3DwnldRetryTimeWaitMS >>> 32));
		result = 31 * result + updateRetryCount;
		result = 31 * result + (int) (updateRetryTimeWaitMs ^ (updateRetryTimeWaitMs >>> 32));
		return result;
	}

	@Override
	public String toString() {
		return toString(new StringBuilder());
	}
	
	@Override
	public String toString(StringBuilder childStringBuilder) {
		StringBuilder sb = new StringBuilder();
		sb.append("SystemUpdate").append("{");
		
		sb.append("resourceUri=").append("'").append(resourceUri).append("'").append(", ");
		sb.append("AmazonBucket=").append("'").append(amazonBucket).append("'").append(", ");
		// Both keys print as the same fixed placeholder whatever their values, so the key text
		// never reaches this string.
		sb.append("AccessKey=").append("'").append("<OBFUSCATED>").append("'").append(", ");
		sb.append("SecrectKey=").append("'").append("<OBFUSCATED>").append("'").append(", ");
		sb.append("S3 Download Retry Count=").append("'").append(s3DownloadRetryCount).append("'").append(", ");
		sb.append("S3 Download Retry Time Wait in Ms=").append("'").append(s3DwnldRetryTimeWaitMS).append("'").append(", ");
		sb.append("Update Retry Count=").append("'").append(updateRetryCount).append("'").append(", ");
		sb.append("Update Retry Time Wait in Ms=").append("'").append(updateRetryTimeWaitMs).append("'");
		

		// A non-empty builder passed in is appended after a comma inside the braces. toString()
		// passes an empty one, so nothing is added on that path.
		if(childStringBuilder.length() != 0){
			sb.append(", ");
			sb.append(childStringBuilder);
		}
		
		sb.append("}");
		
		// The assembled block goes to the superclass overload, which produces the final text.
		return super.toString(sb);
	}
}
