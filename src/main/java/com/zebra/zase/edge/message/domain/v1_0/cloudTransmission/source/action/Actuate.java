/*
 * Asks a device to run a named command, with optional string arguments, as a cloud command.
 * Jackson serialises it under the type name actuate with the keys cmd and arg. The five-argument
 * constructor delegates to the four-argument one and then adds the argument map.
 */
package com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.source.action;

import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.CloudCommand;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/* Calls a command, with optional arguments, on a device. */
@JsonTypeName("actuate")
public class Actuate extends CloudCommand {
	
	private static final long serialVersionUID = 5282420236729663622L;
	
	public static final String pojoName = "actuate";
	
	private static final String commandProperty = "cmd";
	private static final String argsProperty = "arg";
	
	@JsonProperty(commandProperty)
	private String command;
	
    /**
     * With NON_NULL inclusion, the arg key is left out of the JSON when args is null rather than
     * being written as null.
     */
    @JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
	@JsonProperty(argsProperty)
	private Map<String, String> args;

	public Actuate() {
		/* Needed For Jackson Serialization */ 
	}
	
	public Actuate(String sourceId, String transactionId, long timestamp, String command) {
		super(sourceId, transactionId, timestamp);
		this.command = command;
	}
	
	public Actuate(String sourceId, String transactionId, long timestamp, String command, Map<String, String> args) {
		this(sourceId, transactionId, timestamp, command);
		this.args = args;
	}

	public String getCommand() {
		return command;
	}
	
	public Map<String, String> getArguments() {
		return this.args;
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof Actuate))
			return false;
		Actuate that = (Actuate) other;
		// The superclass check, then the command, then the argument maps must all match, and &&
		// stops at the first failure.
		return super.equals(that) && this.command.equals(that.command) && areEqualMaps(this.args, that.args);
	}
	
	/**
	 * Two null maps match, and a null against a non-null map does not. Otherwise Map.equals
	 * compares the entries, whatever their order.
	 */
	private boolean areEqualMaps(Map<String, String> currentArgs, Map<String, String> otherArgs) {
		if(currentArgs == null){
			return (otherArgs == null);
		}
		
		return currentArgs.equals(otherArgs);
	}

	@Override
	public String toString() {
		// The arguments are not part of this string; only the command and the superclass string
		// are.
		return "Actuate [command=" + command + ", super=[" + super.toString() + "]]";
	}
}
