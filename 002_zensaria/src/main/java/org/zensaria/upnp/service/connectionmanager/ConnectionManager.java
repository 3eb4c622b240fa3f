/*
 * Implements the UPnP ConnectionManager service with a single fixed connection whose id is 0.
 * Construction goes through Service, whose constructor calls setupService to set the id, type and
 * state variables before it builds the description and eventing paths from the id's last segment.
 * The three actions read their outputs from the state variables, except the Source protocol list,
 * which is built on each call from the calling renderer's profile.
 */
package org.zensaria.upnp.service.connectionmanager;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.profile.Profile;
import org.zensaria.profile.ProfileManager;
import org.zensaria.renderer.entities.Renderer;
import org.zensaria.upnp.protocol.soap.InvocationError;
import org.zensaria.upnp.protocol.soap.OperationResult;
import org.zensaria.upnp.protocol.soap.SOAPParameter;
import org.zensaria.upnp.service.Service;
import org.zensaria.upnp.service.StateVariable;
import org.zensaria.upnp.service.contentdirectory.ProtocolInfo;
import org.zensaria.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ConnectionManager service implementation
 *
 */
public class ConnectionManager extends Service {

  private static final Logger log = LoggerFactory.getLogger(ConnectionManager.class);
  
  /**
   * The only connection id this service knows; GetCurrentConnectionInfo rejects every other value.
   */
  private static final int CONNECTION_ID = 0;

  private static final String VAR_A_ARG_TYPE_ProtocolInfo = "A_ARG_TYPE_ProtocolInfo";
  private static final String VAR_A_ARG_TYPE_ConnectionStatus = "A_ARG_TYPE_ConnectionStatus";
  private static final String VAR_SinkProtocolInfo = "SinkProtocolInfo";
  private static final String VAR_A_ARG_TYPE_ConnectionID = "A_ARG_TYPE_ConnectionID";
  private static final String VAR_SourceProtocolInfo = "SourceProtocolInfo";
  private static final String VAR_CurrentConnectionIDs = "CurrentConnectionIDs";
  private static final String VAR_A_ARG_TYPE_AVTransportID = "A_ARG_TYPE_AVTransportID";
  private static final String VAR_A_ARG_TYPE_RcsID = "A_ARG_TYPE_RcsID";
  private static final String VAR_A_ARG_TYPE_ConnectionManager = "A_ARG_TYPE_ConnectionManager";
  private static final String VAR_A_ARG_TYPE_Direction = "A_ARG_TYPE_Direction";

  @Override
  protected void setupService() {
    // Must be set here because, right after this method returns, the Service constructor takes the
    // text after the last colon, "ConnectionManager", and builds the paths
    // /serviceDescription/ConnectionManager and /serviceEventing/ConnectionManager from it.
    serviceId = "urn:upnp-org:serviceId:ConnectionManager";
    serviceType = "urn:schemas-upnp-org:service:ConnectionManager:1";

    setupStateVariables();
  }

  private void setupStateVariables() {
    // Only SinkProtocolInfo, SourceProtocolInfo and CurrentConnectionIDs are marked for eventing,
    // each with a moderation interval of 0; variables holding null render as an empty string
    // through getStringValue.
    stateVariables.add(new StateVariable(VAR_A_ARG_TYPE_ProtocolInfo, null));
    stateVariables.add(new StateVariable(VAR_A_ARG_TYPE_ConnectionStatus, "OK"));
    stateVariables.add(new StateVariable(VAR_SinkProtocolInfo, null, true, 0));
    // Stored as an Integer so that Integer.equals in GetCurrentConnectionInfo can match it, while
    // CurrentConnectionIDs below holds the same id as the String "0".
    stateVariables.add(new StateVariable(VAR_A_ARG_TYPE_ConnectionID, CONNECTION_ID));
    // SourceProtocolInfo stays null here, since GetProtocolInfo does not read it and computes the
    // source list for each renderer instead.
    stateVariables.add(new StateVariable(VAR_SourceProtocolInfo, null, true, 0));
    stateVariables.add(new StateVariable(VAR_CurrentConnectionIDs, Integer.toString(CONNECTION_ID), true, 0));
    stateVariables.add(new StateVariable(VAR_A_ARG_TYPE_AVTransportID, "-1"));
    stateVariables.add(new StateVariable(VAR_A_ARG_TYPE_RcsID, "-1"));
    stateVariables.add(new StateVariable(VAR_A_ARG_TYPE_ConnectionManager, null));
    stateVariables.add(new StateVariable(VAR_A_ARG_TYPE_Direction, "Output"));
  }

  /**
   * Action to return a list of protocols supported by this device (comma separated list of protocol information strings).
   * 
   * @return
   */
  public OperationResult GetProtocolInfo(Renderer renderer) {
    // Looks up the profile of the requesting renderer, so different renderers can receive
    // different Source lists.
    Profile rendererProfile = ProfileManager.getProfile(renderer);

    OperationResult result = new OperationResult();
    result.addOutputParameter("Source", getSourceProtocolInfo(rendererProfile));
    // Unless the variable has been changed through setStateVariable, Sink carries the null set in
    // setupStateVariables.
    result.addOutputParameter("Sink", getStateVariable(VAR_SinkProtocolInfo).getValue());

    return result;
  }

  /**
   * Action to return the instances of the ConnectionManager.
   * 
   * @return
   */
  public OperationResult GetCurrentConnectionIDs() {
    OperationResult result = new OperationResult();
    result.addOutputParameter("ConnectionIDs", getStateVariable(VAR_CurrentConnectionIDs).getValue());
    return result;
  }

  /**
   * Action to return information about a connection of the ConnectionManager.
   * 
   * @param connectionId index of connection to return
   * @return
   */
  public OperationResult GetCurrentConnectionInfo(@SOAPParameter(value = "ConnectionID") Integer connectionId) {
    OperationResult result = new OperationResult();
    // A null id or any id other than 0 goes to the error branch; for example, ConnectionID 1
    // yields CON_MAN_INVALID_CONNECTION_REFERENCE and adds no output parameters.
    if (connectionId != null && connectionId.equals(getStateVariable(VAR_A_ARG_TYPE_ConnectionID).getValue())) {
      result.addOutputParameter("RcsID", getStateVariable(VAR_A_ARG_TYPE_RcsID).getValue());
      result.addOutputParameter("AVTransportID", getStateVariable(VAR_A_ARG_TYPE_AVTransportID).getValue());
      result.addOutputParameter("ProtocolInfo", getStateVariable(VAR_A_ARG_TYPE_ProtocolInfo).getValue());
      result.addOutputParameter("PeerConnectionManager", getStateVariable(VAR_A_ARG_TYPE_ConnectionManager).getValue());
      // PeerConnectionID reuses the connection id variable, so it reports 0.
      result.addOutputParameter("PeerConnectionID", getStateVariable(VAR_A_ARG_TYPE_ConnectionID).getValue());
      result.addOutputParameter("Direction", getStateVariable(VAR_A_ARG_TYPE_Direction).getValue());
      result.addOutputParameter("Status", getStateVariable(VAR_A_ARG_TYPE_ConnectionStatus).getValue());
    } else {
      result.setError(InvocationError.CON_MAN_INVALID_CONNECTION_REFERENCE);
    }
    return result;
  }

  /**
   * Extract supported source MIME types for the Source protocol info state variable - these are the supported MIME types
   * of the current profile
   * @param profile rendering device profile
   * @return
   */
  private String getSourceProtocolInfo(Profile profile) {
    log.debug(String.format("Sending protocol info using profile '%s'", profile));
    // A LinkedHashSet drops protocol info strings repeated across media formats while keeping the
    // order in which the profile's map yields them.
    Set<String> protocolInfos = new LinkedHashSet<>();
    // For each media format entry, its ProtocolInfo builds the strings for that format's file
    // type.
    for (Map.Entry<MediaFormatProfile, ProtocolInfo> entry : profile.getProtocolInfo().entrySet()) {
      protocolInfos.addAll(entry.getValue().getProfileProtocolInfo(entry.getKey().getFileType()));
    }
    // The collected strings are joined with commas into the single value sent as the Source
    // output.
    return CollectionUtils.listToCSV(protocolInfos, ",", false);
  }
}
