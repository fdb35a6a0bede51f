/*
 * Declares the authoring operations on a validation: creating it with its markup and validated
 * paths, attaching context, checks, highlights and replies, then updating, re-linking or deleting
 * those objects. Every operation returns a DMUResult, and only createValidation,
 * addValidationContext and updateValidationContext declare FrameworkException. Objects such as
 * validations, checks and highlights are addressed by string id.
 */
package com.lanvebex.validation.authoring.itf;

import com.lanvebex.authoring.utils.DMUResult;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.matrixone.apps.domain.util.FrameworkException;

import jakarta.json.JsonArray;

import java.util.List;

import matrix.util.StringList;

public interface DMUIValidationAuthoring
{
	/**
	 * isAnnotate is a boxed Boolean, so callers can pass null here as well as true or false.
	 */
	DMUResult createValidation(StringList rootContextIds, String name, String id, String description, Boolean isAnnotate, String restrictedEdition, String markupName, String markupId, String markupDescription,
			List<List<String>> paths, String sharingScope, String crossServiceLinkId, String sharingScopeCrossServiceLink
	)
		throws FrameworkException;

	DMUResult addMarkup(String validationId, String name, String id, String description);

	/**
	 * Unlike the other methods, this one takes the validation both as an IKweInstance and as a pid
	 * string.
	 */
	DMUResult addValidationContext( IKweInstance instanceValidation, String validationPid, StringList productPid,
			String sharingScope, String crossServiceLinkId, String sharingScopeCrossServiceLink
		)
			throws FrameworkException;

	/**
	 * checkState is a primitive int, so a value must always be given, unlike the nullable Boolean
	 * flags.
	 */
	DMUResult addValidationCheck(String validationId, String requirementDocId, String name, String description, int checkState);

	/**
	 * deleteSR is a boxed Boolean and may also be null.
	 */
	DMUResult setCheckRequirement(String checkId, String requirementId, Boolean deleteSR);

	/**
	 * pathsToObjects is a flat string array, not the nested lists that createValidation takes.
	 */
	DMUResult addHighlight(
			String validationId,  String[] pathsToObjects, int presentationRating, String slideId, String highlightId, String slideDesc
		);

	DMUResult addValidationReply(String ownerMarkupId, String name, String id, String description);

	DMUResult updateValidatedObjects(String validatedPid, List<List<String>> paths, String sharingScope);

	DMUResult updateValidationMemberList(String connectionId, String memberFileId);

	/**
	 * Takes the same sharing scope and cross-service link parameters as addValidationContext, but
	 * names the validation only by id.
	 */
	DMUResult updateValidationContext(String validationId, StringList productPid, String sharingScope, String crossServiceLinkId, String crossServiceLinkSharingScope)
		throws FrameworkException;

	/**
	 * Accepts several check ids in one call, whereas removeImpactedCheckOnHighlight takes a
	 * single one.
	 */
	DMUResult setImpactedCheckOnHighlight(String[] checkIds, String highlightId);

	DMUResult removeImpactedCheckOnHighlight(String checkId, String highlightId);

	DMUResult changeSlideOnHighlight(String highlightId, String slideId);

	DMUResult modifyAttributes(String objectPid, JsonArray attributes);

	/**
	 * Takes an array of ids, so several objects can be removed in one call.
	 */
	DMUResult deleteObject(String[] element2del);
}
