/*
 * Registers a JAX-RS application under /resources/validationauthoring whose only resource class is
 * DMUValidationAuthoringService.
 */
package com.lanvebex.validation.authoring.services;

import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

@ApplicationPath("/resources/validationauthoring")
public class DMUValidationAuthoringServiceModeler extends ModelerBase {

	public Class<?>[] getServices()

	{

	    return new Class<?>[]

	        {

			DMUValidationAuthoringService.class};

	}
}
