package com.calvomex.client;

/**
 * Marks the holder of the connection settings that {@link ClientSingleton#start} reads.
 */
public interface ClientProperties {
}
