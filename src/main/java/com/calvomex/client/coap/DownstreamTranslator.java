/*
 * Turns incoming CoAP JSON messages into calls on a Device and reports the outcomes back through
 * an UpstreamTranslator. onCoapEdgeMessage deserializes a cloud command and sends a started
 * status. It then dispatches by command type to a read, a write-then-read, or one or more execute
 * calls, and sends a final status from its finally block. The connect and disconnect callbacks
 * create or drop the shared UpstreamTranslator and tell the Device. They are synchronized so that
 * the null check and the assignment of that field are not interleaved by two callbacks.
 */
package com.calvomex.client.coap;

import com.calvomex.client.ClientDeviceIdentifier;
import com.calvomex.client.ClientException;
import com.calvomex.device.Device;
import com.calvomex.device.DeviceCommandStatus;
import com.calvomex.device.DeviceException;
import com.calvomex.device.command.DeviceCommand;
import com.zebra.zase.edge.message.domain.v1_0.ExecutionStatus;
import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.CloudCommand;
import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.profile.ApplyProfile;
import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.source.action.Actuate;
import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.source.management.GetDeviceData;
import com.zebra.zase.edge.message.domain.v1_0.util.JsonSerialization;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownstreamTranslator implements CoapListener {
   private static final Logger LOGGER = LoggerFactory.getLogger(DownstreamTranslator.class);

   private final Device device;

   /**
    * Set on connect and cleared on disconnect; a message arriving while this is null fails with a
    * NullPointerException before any status is sent. A message taken before a disconnect sends
    * its statuses through the translator it started with.
    */
   private volatile UpstreamTranslator upstreamTranslator;

   private final ObjectMapper mapper = new ObjectMapper();

   public DownstreamTranslator(final Device device) {
      this.device = device;
   }

   /**
    * Handles an incoming edge message, which is expected to be a CloudCommand in the
    * 1.0 edge message format. The execution status is reported before and after processing.
    */
   @Override
   public void onCoapEdgeMessage(final String jsonMessage) {
      // Starts as success and is overwritten on every failure path, so only a known command that
      // completes without an exception reports DEVICE_COMPLETED_SUCCESSFULLY.
      ExecutionStatus status = ExecutionStatus.DEVICE_COMPLETED_SUCCESSFULLY;
      // Stays null if deserialization fails, so the final status is then sent with null
      // transaction and source ids.
      String transactionId = null;
      String sourceId = null;
      String executionMessage = "";
      final UpstreamTranslator upstreamTranslator = this.upstreamTranslator;

      try {
         // A malformed message makes deserialize throw IOException, and the IOException handler
         // uses that exception's localized message as the execution message.
         final CloudCommand command = JsonSerialization.deserialize(jsonMessage, CloudCommand.class);
         transactionId = command.getTransactionId();
         sourceId = command.getSourceId();
         // The started status goes out before dispatch with an empty message; the finally block
         // later sends the terminal status for the same transaction.
         upstreamTranslator.status(transactionId, sourceId, executionMessage, ExecutionStatus.DEVICE_STARTED);
         LOGGER.debug("Processing a Cloud Command: '" + command.getClass() + "'");

         // A null command matches none of the instanceof checks and falls to the unknown branch,
         // which is why that branch guards against null.
         if( command instanceof GetDeviceData ) {
            onCommandGetDeviceData(transactionId, sourceId, (GetDeviceData) command);
         } else if( command instanceof ApplyProfile ) {
            onCommandApplyProfile(transactionId, sourceId, (ApplyProfile) command);
         } else if( command instanceof Actuate ) {
            onCommandActuate(transactionId, sourceId, (Actuate) command);
         } else {
            onCommandUnknown(transactionId, sourceId, command);
            executionMessage = "Unknown command '" + (command == null ? null : command.getClass()) + "'.";
            status = ExecutionStatus.DEVICE_EXECUTION_FAILED;
         }
      } catch( final IOException e ) {
         LOGGER.error("Unable to deserialize command", e);
         executionMessage = e.getLocalizedMessage();
         status = ExecutionStatus.DEVICE_EXECUTION_FAILED;
      } catch (DeviceException e) {
         LOGGER.error("Device Exception", e);
         executionMessage = e.getLocalizedMessage();
         status = ExecutionStatus.DEVICE_EXECUTION_FAILED;
      } catch (ClientException e) {
         LOGGER.error("Could not notify based upon provided source ID", e);
         status = ExecutionStatus.DEVICE_EXECUTION_FAILED;
      } catch (Exception e) {
         LOGGER.error("Unexpected Exception", e);
         status = ExecutionStatus.DEVICE_EXECUTION_FAILED;
      } finally {
         upstreamTranslator.status(transactionId, sourceId, executionMessage, status);
      }
   }

   private void onCommandUnknown(
         final String transactionId, final String sourceId, final CloudCommand command)
         throws DeviceException, ClientException {
      LOGGER.error("Unknown Message Sent to Device [" +
            "transactionId='" + transactionId + "', " +
            "sourceId='" + sourceId + "', " +
            "type='" + (command == null ? null : command.getClass()) + "']");
   }

   private void onCommandGetDeviceData(
         final String transactionId, final String sourceId, final GetDeviceData command)
         throws DeviceException, ClientException {
      // A missing key set becomes an empty set, so device.read receives an empty set instead of
      // null.
      Set<Integer> dataKeys = command.getDataKeys();
      if( dataKeys == null ) {
         dataKeys = Collections.emptySet();
      }

      final Map<Integer, String> read = device.read(dataKeys);
      // The source id is wrapped as a ClientDeviceIdentifier because UpstreamTranslator.notify
      // accepts no other DeviceIdentifier type. The helpers read the upstreamTranslator field at
      // call time rather than the local copy taken in onCoapEdgeMessage.
      final ClientDeviceIdentifier dID = new ClientDeviceIdentifier(sourceId);
      upstreamTranslator.notify(dID, read, transactionId);
   }

   private void onCommandApplyProfile(
         final String transactionId, final String sourceId, final ApplyProfile command)
         throws DeviceException, ClientException {
      writeAndReadSettings(transactionId, sourceId, command.getProfile().getSettingsMap());
   }

   private void onCommandActuate(
         final String transactionId, final String sourceId, final Actuate command)
         throws DeviceException, ClientException {
      // The comparison ignores case, so "WRITE" or "Write" also route the arguments to
      // writeAndReadSettings, whose keys must parse as integers.
      if("write".equalsIgnoreCase(command.getCommand())) {
         writeAndReadSettings(transactionId, sourceId, command.getArguments());
      } else {
         Map<String, String> params = command.getArguments();
         // The DeviceException thrown here is caught in onCoapEdgeMessage, and its message becomes
         // the failure status text.
         if(params == null || params.isEmpty()) {
            throw new DeviceException(
                  DeviceCommandStatus.FAILURE_EXECUTION_FAILED,
                  "At least one Key:Arguments pair must be sent for an execution of a command '" +
                        command.getCommand() + "'",
                  new IllegalArgumentException());
         }
         for( final Map.Entry<String, String> executeEntry : params.entrySet() ) {
            try {
               // Each value is parsed as JSON with Jackson. For example, a value of {"a":"1"}
               // yields a Map and takes the composite path, while 5 yields an Integer and takes
               // the generic path. A bare word such as on fails to parse and lands in the catch
               // below.
               final Object arguments = mapper.readValue(executeEntry.getValue(), Object.class);

               if( arguments instanceof Map ) {
                  // Composite Action
                  final Map<String, String> args = mapper.convertValue(
                        arguments,
                        new TypeReference<HashMap<String, String>>(){});

                  // The entry key is parsed as the integer resource id, so a non-numeric key
                  // throws NumberFormatException, which the catch below wraps.
                  device.execute(
                        Integer.parseInt(executeEntry.getKey()),
                        args);
               } else {
                  // if arguments is not an object, treat it as a generic action
                  device.execute(
                        DeviceCommand.GENERIC.getResourceId(),
                        Collections.singletonMap(
                              executeEntry.getKey(),
                              executeEntry.getValue()));
               }
            } catch( final Exception e ) {
               // Every failure, including a DeviceException from device.execute, is rewrapped
               // here, so the first bad entry stops the loop while entries already executed stay
               // executed.
               throw new DeviceException(
                     DeviceCommandStatus.FAILURE_EXECUTION_FAILED,
                     "Invalid Arguments '" + executeEntry.getValue() + "' for " +
                           "execution on Resource '" + executeEntry.getKey() + "'.",
                     e);
            }
         }
      }
   }

   private void writeAndReadSettings(
         final String transactionId, final String sourceId, final Map<String, String> settingsMap)
         throws DeviceException, ClientException {
      // A null map becomes an empty map, so the write, read and both reports still run with no
      // keys.
      final Map<Integer, String> transformSettings = settingsMap == null
            ? Collections.<Integer, String>emptyMap()
            : transformSettings(settingsMap);
      // The same keys are read back right after the write, so the reported values are whatever the
      // device holds after writing.
      device.write(transformSettings);
      final Map<Integer, String> read = device.read(transformSettings.keySet());
      final ClientDeviceIdentifier dID = new ClientDeviceIdentifier(sourceId);
      // Two messages go out with the same read values, a profile apply result and then device
      // data. This happens for both ApplyProfile and an Actuate "write".
      upstreamTranslator.reportApplyResults(transactionId, sourceId, read);
      upstreamTranslator.notify(dID, read, transactionId);
   }

   private Map<Integer, String> transformSettings(final Map<String, String> settingsMap) {
      final Map<Integer, String> newMap = new HashMap<Integer, String>();
      for( final Map.Entry<String, String> entry : settingsMap.entrySet() ) {
         // For example, key "12" becomes 12. Keys such as "012" and "12" collapse to the same id,
         // and whichever HashMap iteration visits last wins. A non-numeric key throws
         // NumberFormatException, which ends in a failure status with an empty message.
         newMap.put(Integer.parseInt(entry.getKey()), entry.getValue());
      }
      return newMap;
   }

   @Override
   public void onCoapException(Exception ex) {
      // Only logs the exception; connection state and upstreamTranslator are left unchanged.
      LOGGER.error("Received an exception from the communication layer. Continuing as normal.", ex);
   }

   @Override
   public synchronized void onCoapConnected(final CoapSender coapSender) {
      // Only the transition from null creates a translator and informs the device; later connect
      // calls keep the first sender.
      if(upstreamTranslator == null) {
         LOGGER.debug("Disconnected -> Connected. Creating UpstreamTranslator/Reporter and informing Device.");
         upstreamTranslator = new UpstreamTranslator(coapSender);
         device.connected(upstreamTranslator);
      } else {
         LOGGER.trace("Device already knows we are connected.");
      }
   }

   @Override
   public synchronized void onCoapDisconnected() {
      if(upstreamTranslator != null) {
         LOGGER.debug("Connected -> Disconnected. Removing UpstreamTranslator/Reporter and informing Device.");
         // The field is cleared before the device is told, so messages arriving after this point
         // see null.
         upstreamTranslator = null;
         device.disconnected();
      } else {
         LOGGER.trace("Device already knows we are disconnected");
      }
   }
}
