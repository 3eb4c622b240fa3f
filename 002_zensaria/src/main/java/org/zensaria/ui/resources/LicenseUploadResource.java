/*
 * Restlet contract that takes license data as plain text through PUT and answers in XML or JSON.
 * Reading the data may throw IOException.
 */
package org.zensaria.ui.resources;

import java.io.IOException;

import org.restlet.representation.InputRepresentation;
import org.restlet.resource.Put;
import org.zensaria.restlet.ResultRepresentation;

public interface LicenseUploadResource {

	@Put("txt:xml|txt:json")
	public ResultRepresentation save(InputRepresentation licenseData) throws IOException;

}
