package org.zensaria.upnp.service.mediareceiverregistrar;

import org.zensaria.upnp.protocol.soap.OperationResult;
import org.zensaria.upnp.protocol.soap.SOAPParameter;
import org.zensaria.upnp.service.Service;
import org.zensaria.upnp.service.StateVariable;

/**
 * X_MS_MediaReceiverRegistrar service implementation. Renderers such as the Xbox 360 require it; every device is
 * reported as authorized and validated.
 */
public class MediaReceiverRegistrar extends Service {

	private static final String VAR_A_ARG_TYPE_DeviceID = "A_ARG_TYPE_DeviceID";
	private static final String VAR_A_ARG_TYPE_Result = "A_ARG_TYPE_Result";
	private static final String VAR_A_ARG_TYPE_RegistrationReqMsg = "A_ARG_TYPE_RegistrationReqMsg";
	private static final String VAR_A_ARG_TYPE_RegistrationRespMsg = "A_ARG_TYPE_RegistrationRespMsg";
	private static final String VAR_AuthorizationGrantedUpdateID = "AuthorizationGrantedUpdateID";
	private static final String VAR_AuthorizationDeniedUpdateID = "AuthorizationDeniedUpdateID";
	private static final String VAR_ValidationSucceededUpdateID = "ValidationSucceededUpdateID";
	private static final String VAR_ValidationRevokedUpdateID = "ValidationRevokedUpdateID";

	@Override
	protected void setupService() {
		serviceId = "urn:microsoft.com:serviceId:X_MS_MediaReceiverRegistrar";
		serviceType = "urn:microsoft.com:service:X_MS_MediaReceiverRegistrar:1";

		setupStateVariables();
	}

	private void setupStateVariables() {
		stateVariables.add(new StateVariable(VAR_A_ARG_TYPE_DeviceID, null));
		stateVariables.add(new StateVariable(VAR_A_ARG_TYPE_Result, 1));
		stateVariables.add(new StateVariable(VAR_A_ARG_TYPE_RegistrationReqMsg, null));
		stateVariables.add(new StateVariable(VAR_A_ARG_TYPE_RegistrationRespMsg, ""));
		stateVariables.add(new StateVariable(VAR_AuthorizationGrantedUpdateID, 0, true, 0));
		stateVariables.add(new StateVariable(VAR_AuthorizationDeniedUpdateID, 0, true, 0));
		stateVariables.add(new StateVariable(VAR_ValidationSucceededUpdateID, 0, true, 0));
		stateVariables.add(new StateVariable(VAR_ValidationRevokedUpdateID, 0, true, 0));
	}

	/**
	 * Action to tell if a device is authorized to use the server.
	 * 
	 * @param deviceId
	 *            id of the device, may be empty
	 * @return
	 */
	public OperationResult IsAuthorized(@SOAPParameter("DeviceID") String deviceId) {
		OperationResult result = new OperationResult();
		result.addOutputParameter("Result", getStateVariable(VAR_A_ARG_TYPE_Result).getValue());
		return result;
	}

	/**
	 * Action to tell if a device has been validated by the server.
	 * 
	 * @param deviceId
	 *            id of the device, may be empty
	 * @return
	 */
	public OperationResult IsValidated(@SOAPParameter("DeviceID") String deviceId) {
		OperationResult result = new OperationResult();
		result.addOutputParameter("Result", getStateVariable(VAR_A_ARG_TYPE_Result).getValue());
		return result;
	}

	/**
	 * Action to register a device with the server; no registration is needed, so the response message is empty.
	 * 
	 * @param registrationReqMsg
	 * @return
	 */
	public OperationResult RegisterDevice(@SOAPParameter("RegistrationReqMsg") String registrationReqMsg) {
		OperationResult result = new OperationResult();
		result.addOutputParameter("RegistrationRespMsg", getStateVariable(VAR_A_ARG_TYPE_RegistrationRespMsg).getValue());
		return result;
	}
}
