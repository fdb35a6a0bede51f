package com.lanvebex.validation.authoring.itf;

import com.lanvebex.authoring.utils.DMUResult;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.matrixone.apps.domain.util.FrameworkException;

import jakarta.json.JsonArray;

import java.util.List;

import matrix.util.StringList;

/**
 * Authoring operations on validations. Only createValidation, addValidationContext and
 * updateValidationContext declare the checked FrameworkException, so callers of the other methods
 * need no catch for it.
 */
public interface DMUIValidationAuthoring
{
	/**
	 * autocreate is a boxed Boolean, so callers can pass null here as well as true or false.
	 */
	DMUResult createValidation(StringList preSelection, String validationName, String projectName, String validationType, Boolean autocreate, String folder, String autoLock, String status, String highlight,
			List<List<String>> selectedObjects, String createOptions, String contextOptions, String otContentType
	)
		throws FrameworkException;

	DMUResult addMarkup(String parentId, String classSymb, String markupTitle, String path);

	DMUResult addValidationContext( IKweInstance validationObject, String contextName, StringList membersList,
			String supportPOV, String imagePath, String description
		)
			throws FrameworkException;

	DMUResult addValidationCheck(String parentId, String status, String criticality, String parentIsLanguage, int criticVal);

	DMUResult setCheckRequirement(String contextId, String status, Boolean criticityCheck);

	DMUResult addHighlight(
			String parentID,  String[] path, int contextType, String highlightTitle, String otContentType, String zoomContent
		);

	DMUResult addValidationReply(String parentId, String typeList, String replyType, String fullText);

	DMUResult updateValidatedObjects(String validationId, List<List<String>> userSelection, String action);

	DMUResult updateValidationMemberList(String validationId, String newMemeberList);

	DMUResult updateValidationContext(String contextId, StringList valueList, String action, String attr, String name)
		throws FrameworkException;

	/**
	 * Accepts several context ids in one call, whereas removeImpactedCheckOnHighlight takes a
	 * single one.
	 */
	DMUResult setImpactedCheckOnHighlight(String[] contextId, String checkID);

	DMUResult removeImpactedCheckOnHighlight(String contextId, String checkID);

	DMUResult changeSlideOnHighlight(String contextId, String slide);

	DMUResult modifyAttributes(String objectId, JsonArray jsonArray);

	/**
	 * Takes an array so several objects can be deleted in one call.
	 */
	DMUResult deleteObject(String[] id);
}
