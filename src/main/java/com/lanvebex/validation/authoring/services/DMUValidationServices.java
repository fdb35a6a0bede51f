/*
 * Factory that returns the validation authoring interface, so callers never reference the
 * DMUValidationAuthoring class.
 */
package com.lanvebex.validation.authoring.services;

import com.lanvebex.authoring.utils.DMUUserContext;
import com.lanvebex.validation.authoring.impl.DMUValidationAuthoring;
import com.lanvebex.validation.authoring.itf.DMUIValidationAuthoring;

public class DMUValidationServices {
	
	/**
	 * Each call builds a new instance bound to the given user context, and nothing is cached.
	 */
	public static DMUIValidationAuthoring getValidationAuthoringItf( DMUUserContext oUserContext)
	{
		return new DMUValidationAuthoring(oUserContext);

	}
}
