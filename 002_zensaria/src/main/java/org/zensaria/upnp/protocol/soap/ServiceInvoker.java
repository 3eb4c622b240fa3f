/*
 * Dispatches UPnP SOAP control requests to device services. invokeService splits the SOAPACTION
 * into a service and an operation, and parses the body into an operation name and string
 * arguments. It checks that the two names agree, invokes the operation, and wraps the
 * OperationResult in a response envelope. The service is found by its type, and its method is
 * chosen by reflection by name and argument count. Arguments are mapped through SOAPParameter
 * annotations and turned into Integer where needed. Failures inside the called method become UPnP
 * fault results, while unparseable messages and unknown services raise ServiceInvocationException.
 * One static MessageFactory serves both parsing and response building.
 */
package org.zensaria.upnp.protocol.soap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.Detail;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.zensaria.renderer.entities.Renderer;
import org.zensaria.upnp.Device;
import org.zensaria.upnp.service.Service;
import org.zensaria.upnp.service.StateVariable;
import org.zensaria.util.XmlUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ServiceInvoker {
	private static final Logger log = LoggerFactory.getLogger(ServiceInvoker.class);
	/**
	 * If creating the factory fails, the error is only logged and the field stays null, so later
	 * parse and response calls would throw NullPointerException.
	 */
	private static MessageFactory messageFactory;
	/**
	 * This operation name is handled separately in both invokeOperation and createSOAPResponse.
	 */
	private static final String QUERY_STATE_VARIABLE = "QueryStateVariable";

	static {
		try {
			messageFactory = MessageFactory.newInstance();
		} catch (SOAPException e) {
			log.error("Cannot create instance of SOAP MessageFactory", e);
		}
	}

	public static SOAPMessage invokeService(String soapAction, String soapMessage, Renderer renderer) throws ServiceInvocationException {
		// Expects a "service#operation" value containing '#', quoted or not, so "\"S#Browse\"" and
		// "S#Browse" both give service "S" and operation "Browse".
		String action = soapAction.trim().replaceAll("^\"|\"$", "");
		// Without a '#', indexOf returns -1 and substring throws StringIndexOutOfBoundsException.
		String serviceName = action.substring(0, action.indexOf("#"));
		String operationName = action.substring(action.indexOf("#") + 1);

		SOAPMessage message = parseSOAPMessage(soapMessage);

		SOAPOperationVO operation = extractOperationValues(message);

		// The body element's local name is compared case-sensitively, so the namespace prefix in
		// the body does not matter.
		if (operation.getOperationName().equals(operationName)) {
			OperationResult result = invokeOperation(serviceName, operation, renderer);

			return createSOAPResponse(result, serviceName, operationName);
		}

		throw new ServiceInvocationException("SOAPACTION specifies a different operation than the SOAP body");
	}

	private static SOAPMessage parseSOAPMessage(String soapMessage) throws ServiceInvocationException {
		MimeHeaders mimeHeaders = new MimeHeaders();
		// The declared UTF-8 charset matches the encoding of the bytes below, so the parser
		// decodes exactly what was encoded.
		mimeHeaders.addHeader("Content-Type", "text/xml; charset=UTF-8");

		InputStream stream = new ByteArrayInputStream(soapMessage.getBytes(StandardCharsets.UTF_8));
		try {
			SOAPMessage message = messageFactory.createMessage(mimeHeaders, stream);
			return message;
		} catch (IOException e) {
			throw new ServiceInvocationException("Cannot read SOAP message in order to process it", e);
		} catch (SOAPException e) {
			throw new ServiceInvocationException("The received SOAP message is not valid", e);
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
			}
		}
	}

	private static SOAPMessage createSOAPResponse(OperationResult result, String serviceName, String operationName) throws ServiceInvocationException {
		try {
			SOAPMessage message = messageFactory.createMessage();

			message.setProperty("javax.xml.soap.write-xml-declaration", "true");

			// Removing the header leaves an envelope that holds only the Body.
			message.getSOAPHeader().detachNode();

			SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
			SOAPBody body = envelope.getBody();

			envelope.setEncodingStyle("http://schemas.xmlsoap.org/soap/encoding/");
			if (result.getError() != null) {
				// The fault code is "Client" in the envelope's namespace, and the fault string is
				// "UPnPError"; the specific code goes in the detail below.
				SOAPFault fault = body.addFault(new QName(envelope.getNamespaceURI(), "Client"), "UPnPError");

				Detail faultDetail = fault.addDetail();
				DetailEntry detailEntry = faultDetail.addDetailEntry(new QName("urn:schemas-upnp-org:control-1-0", "UPnPError"));
				SOAPElement errorCodeNode = detailEntry.addChildElement(new QName("urn:schemas-upnp-org:control-1-0", "errorCode"));
				errorCodeNode.setTextContent(Integer.toString(result.getError().getCode()));
				SOAPElement errorDescription = detailEntry.addChildElement(new QName("urn:schemas-upnp-org:control-1-0", "errorDescription"));
				errorDescription.setTextContent(result.getError().getDescription());
			} else {
				SOAPBodyElement responseNode = null;
				if (operationName.equals(QUERY_STATE_VARIABLE)) {
					responseNode = body.addBodyElement(new QName("urn:schemas-upnp-org:control-1-0", "QueryStateVariableResponse", "u"));
					SOAPElement returnNode = responseNode.addChildElement(new QName("return"));
					// Only the first output value is written; on success, invokeOperation stores
					// exactly one value for this operation.
					returnNode.setTextContent(XmlUtils.objectToXMLType(result.getOutputParameters().values().iterator().next()));
				} else {
					// The service part of the SOAPACTION is used as the namespace; for example,
					// service "S" and operation "Browse" give a u:BrowseResponse element in
					// namespace "S".
					responseNode = body.addBodyElement(new QName(serviceName, operationName + "Response", "u"));
					for (Map.Entry<String, Object> parameter : result.getOutputParameters().entrySet()) {
						SOAPElement parameterNode = responseNode.addChildElement(new QName(parameter.getKey()));
						parameterNode.setTextContent(XmlUtils.objectToXMLType(parameter.getValue()));
					}

				}

			}

			return message;
		} catch (SOAPException e) {
		}
		// A SOAPException while building the response is dropped and replaced by an exception with
		// no message or cause.
		throw new ServiceInvocationException();
	}

	private static SOAPOperationVO extractOperationValues(SOAPMessage message) throws ServiceInvocationException {
		SOAPOperationVO operation = new SOAPOperationVO();
		try {
			SOAPBody messageBody = message.getSOAPPart().getEnvelope().getBody();
			// SAAJ requires the body to hold exactly one element here and throws SOAPException
			// otherwise.
			Document doc = messageBody.extractContentAsDocument();

			Node operationNode = doc.getFirstChild();
			String operationName = operationNode.getLocalName();
			operation.setOperationName(operationName);

			for (int i = 0; i < operationNode.getChildNodes().getLength(); i++) {
				Node parameterNode = operationNode.getChildNodes().item(i);
				// Text and whitespace nodes have no local name and are skipped. If a name repeats,
				// the later value replaces the earlier one.
				if (parameterNode.getLocalName() != null) {
					// Every value is stored as text; conversion to Integer happens later in
					// castMethodParameters.
					operation.getParameters().put(parameterNode.getLocalName(), parameterNode.getTextContent());
				}
			}

			return operation;
		} catch (SOAPException e) {
			throw new ServiceInvocationException("Cannot obtain SOAPBody in the SOAP message", e);
		}
	}

	private static OperationResult invokeOperation(String serviceName, SOAPOperationVO operation, Renderer renderer) throws ServiceInvocationException {
		// Answered from the state variable, without reflection. Its SOAPACTION names the control
		// namespace, not a service, and all services share one control URL, so the variable named
		// by the varName argument is looked up in every service.
		if (operation.getOperationName().equals(QUERY_STATE_VARIABLE)) {
			OperationResult result = new OperationResult();
			String variableName = operation.getParameters().get("varName");
			StateVariable variable = null;
			// Every service is visited, but the lookup stops once a variable is found, so the
			// first service that declares the name wins.
			for (Service service : Device.getInstance().getServices()) {
				if (variable == null && variableName != null) {
					variable = service.getStateVariable(variableName);
				}
			}

			if (variable == null) {
				result.setError(InvocationError.INVALID_VAR);
			} else {
				result.addOutputParameter(variableName, variable.getValue());
			}

			return result;
		}

		// A null service ends in the ServiceInvocationException at the bottom of this method.
		Service service = Device.getInstance().getServiceByType(serviceName);

		if (service != null) {
			Class<?> serviceClass = service.getClass();
			// getMethods includes inherited public methods in no fixed order. With overloads of
			// the same name, the first one in the array whose argument count fits is used.
			Method[] methods = serviceClass.getMethods();

			boolean operationNameFound = false;
			Method methodToExecute = null;
			boolean methodIsRendererSensitive = false;
			for (Method method : methods) {
				if (method.getName().equals(operation.getOperationName())) {
					operationNameFound = true;
					// An exact count match means the method takes only SOAP arguments and is
					// called without the renderer.
					if (method.getParameterTypes().length == operation.getParameters().size()) {
						methodToExecute = method;
						break;
					}
					// the renderer may be passed as an extra last parameter
					if ((method.getParameterTypes().length == operation.getParameters().size() + 1)
							&& (method.getParameterTypes()[(method.getParameterTypes().length - 1)] == Renderer.class)) {
						methodToExecute = method;
						methodIsRendererSensitive = true;
						break;
					}
				}
			}

			// An unknown name gives INVALID_ACTION, while a known name whose argument count fits
			// no method gives INVALID_ARGS.
			if ((methodToExecute == null) && (!operationNameFound)) {
				return new OperationResult(InvocationError.INVALID_ACTION);
			}
			if (methodToExecute == null) {
				return new OperationResult(InvocationError.INVALID_ARGS);
			}
			try {
				if (!methodIsRendererSensitive) {
					// The invoked method must return an OperationResult, because its result is
					// cast straight to that type.
					return (OperationResult) methodToExecute.invoke(service, castMethodParameters(operation.getParameters(), methodToExecute));
				}
				Object[] operationParams = castMethodParameters(operation.getParameters(), methodToExecute);
				// The copy grows the array by one null slot, which is then filled with the
				// renderer.
				Object[] methodParams = Arrays.copyOf(operationParams, operationParams.length + 1);
				methodParams[(methodParams.length - 1)] = renderer;
				return (OperationResult) methodToExecute.invoke(service, methodParams);
			} catch (IllegalArgumentException e) {
				log.error(String.format("Illegal parameters passed to operation %s", new Object[] { operation.getOperationName() }), e);
				return new OperationResult(InvocationError.INVALID_ARGS);
			} catch (IllegalAccessException e) {
				log.error(String.format("Operation %s is inaccessible", new Object[] { operation.getOperationName() }), e);
				return new OperationResult(InvocationError.INVALID_ACTION);
			} catch (InvocationTargetException e) {
				// The log records the exception thrown inside the service method rather than its
				// reflection wrapper.
				log.error(String.format("Operation %s threw an exception", new Object[] { operation.getOperationName() }), e.getTargetException());
				return new OperationResult(InvocationError.ACTION_FAILED);
			}
		}

		throw new ServiceInvocationException(String.format("Service %s is not registered", new Object[] { serviceName }));
	}

	/**
	 * Builds the argument values in declaration order and leaves out Renderer parameters, which
	 * the caller appends. For example, a method (String id, int count, Renderer r) with request
	 * {ID:"0", Count:"10"} gives ["0", 10].
	 */
	private static Object[] castMethodParameters(Map<String, String> stringParameters, Method method) {
		List<Object> result = new ArrayList<Object>();
		Class<?>[] parameterTypes = method.getParameterTypes();
		Annotation[][] parameterAnnotations = method.getParameterAnnotations();
		int i = 0;
		for (Annotation[] annotations : parameterAnnotations) {
			Class<?> parameterType = parameterTypes[(i++)];

			if (parameterType != Renderer.class) {
				String paramValue = null;
				SOAPParameter paramAnnotation = null;
				SOAPParameters groupAnnotation = null;
				boolean found = false;
				for (Annotation annotation : annotations) {
					if ((annotation instanceof SOAPParameter)) {
						paramAnnotation = (SOAPParameter) annotation;
						// A missing argument still counts as found, with a null value.
						paramValue = stringParameters.get(paramAnnotation.value());
						found = true;
					} else if ((annotation instanceof SOAPParameters)) {
						// take the first alternative name that is present in the request
						groupAnnotation = (SOAPParameters) annotation;
						SOAPParameter[] paramAnnotations = groupAnnotation.value();
						for (SOAPParameter alternateParamAnnotation : paramAnnotations) {
							String alternateParamValue = stringParameters.get(alternateParamAnnotation.value());
							if (alternateParamValue != null) {
								paramAnnotation = alternateParamAnnotation;
								paramValue = alternateParamValue;
								found = true;
								break;
							}
						}
					}

					if (found) {
						break;
					}
				}

				// A parameter with neither annotation fails the whole call. A SOAPParameters
				// annotation where no name matches passes this check with a null value.
				if ((paramAnnotation == null) && (groupAnnotation == null)) {
					throw new RuntimeException(String.format("Parameters of method %s are not properly annotated", new Object[] { method.getName() }));
				}

				Object castValue = paramValue;

				// Only Integer and int parameters are converted; every other type receives the raw
				// string or null.
				if ((paramValue != null) && ((Integer.class.isAssignableFrom(parameterType)) || (Integer.TYPE.isAssignableFrom(parameterType)))) {
					castValue = Integer.valueOf(Integer.valueOf(paramValue).intValue());
				}

				result.add(castValue);
			}
		}
		return result.toArray(new Object[result.size()]);
	}

	/**
	 * Holds the operation name and the text arguments parsed from the request body.
	 */
	private static class SOAPOperationVO {
		private String operationName;
		private Map<String, String> parameters = new HashMap<String, String>();

		public String getOperationName() {
			return this.operationName;
		}

		public void setOperationName(String operationName) {
			this.operationName = operationName;
		}

		public Map<String, String> getParameters() {
			return this.parameters;
		}
	}
}
