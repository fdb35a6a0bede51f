/*
 * Builds and edits validations in a PLM data model. A validation is a reference with connection
 * sub-objects (validated, participants, context, checks), highlight ports and markup
 * reference/representation pairs, tied together by semantic relations (SRs). Creating methods turn
 * their inputs into attribute lists and call the object factory held for the user's context. They
 * then read the new object's "pId" from the returned DMUResult and use that id to create SRs
 * through DMUSRService. Order matters: a parent must exist before its id can be wrapped as an
 * IKweInstance and passed to a child's creation. Sub-results are appended into one DMUResult, and
 * several methods also echo their inputs with null sent back as an empty string.
 */
package com.lanvebex.validation.authoring.impl;

import com.lanvebex.authoring.itf.DMUIObjectFactory;
import com.lanvebex.authoring.services.DMUAuthoringServices;
import com.lanvebex.authoring.utils.DMUConsts;
import com.lanvebex.authoring.utils.DMUResult;
import com.lanvebex.authoring.utils.DMUSRService;
import com.lanvebex.authoring.utils.DMUUserContext;
import com.lanvebex.authoring.utils.DMUValidationUtils;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.validation.authoring.itf.DMUIValidationAuthoring;
import com.matrixone.apps.domain.util.FrameworkException;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.PathQuery;
import matrix.db.PathQueryIterator;
import matrix.db.PathWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Each instance is bound to one user context; the factory and that context are fixed at
 * construction and shared by all calls made through the instance.
 */
public class DMUValidationAuthoring implements DMUIValidationAuthoring {
    private static final XLogger _xLogger = XLoggerFactory.getXLogger(DMUValidationAuthoring.class);

    /**
     * Creates references, connections, ports, instances and representations, and deletes objects;
     * callers read each new object's physical id from the "pId" of its response.
     */
    private DMUIObjectFactory _validationFactory = null;
    /**
     * Passed to every DMUSRService call and to instance lookups; get() supplies the database
     * Context for the direct query and the attribute writes.
     */
    private DMUUserContext _userContext = null;

    /**
     * Constructor.
     *
     * @param context the user context
     */
    public DMUValidationAuthoring(DMUUserContext context) {
        // Both fields come from the same context, so objects made by the factory and SRs made with
        // _userContext act for the same user.
        _validationFactory = DMUAuthoringServices.getObjectFactory(context);
        _userContext = context;
    }

    /**
     * Create new Validation Validation services, with its validated, participants, context and markup sub-objects.
     *
     * @param rootContextIds
     * @param name
     * @param id
     * @param description
     * @param isAnnotate
     * @param restrictedEdition
     * @param markupName
     * @param markupId
     * @param markupDescription
     * @param paths
     * @param sharingScope
     * @param crossServiceLinkId
     * @param sharingScopeCrossServiceLink
     * @return a DMUResult containing the results of the individual calls.
     * @throws FrameworkException
     */
    @Override
    public DMUResult createValidation(StringList rootContextIds, String name, String id, String description, Boolean isAnnotate, String restrictedEdition, String markupName, String markupId,
            String markupDescription, List<List<String>> paths, String sharingScope, String crossServiceLinkId, String sharingScopeCrossServiceLink)
                    throws FrameworkException {
        _xLogger.debug("Creating DMUValidationValidation");
        // result to return
        DMUResult result;
        // 1) create validation connection
        result = createDMUValidationValidation(name, id, description, restrictedEdition);
        // When the reference cannot be created, the failed result is returned as it is, with no
        // sub-objects and none of the echoed fields below.
        if (result.isOK()) {
            String validationPid = result.getResponse().getString("pId");
            // The new reference is wrapped as an IKweInstance so each sub-object below can be
            // aggregated under it; its pid is still passed separately for the SRs that point back
            // to it.
            IKweInstance instanceValidation = DMUAuthoringServices.getLWCKweKernelObjectWrapper(validationPid, this._userContext);

            // 2) create validated
            _xLogger.debug("Creating DMUValidationValidated");
            // The validated connection is created even when no paths are given; its own SR back to
            // the validation is made inside addValidationValidated.
            DMUResult subResult = addValidationValidated(instanceValidation, validationPid, sharingScope);
            // Paths are linked only when the validated connection returned a non-empty id; the
            // linked paths are nested under "paths" inside the "Validated" entry, and a failed
            // update leaves "paths" out.
            if (paths != null && paths.size() > 0) {
                String validatedPid = subResult.getResponse().getString("pId");
                if (null != validatedPid && validatedPid.length() > 0) {
                    DMUResult subResult2 = updateValidatedObjects(validatedPid, paths, sharingScope);
                    if (subResult2.isOK()) {
                        subResult.append("paths", subResult2.getResponse().getJsonArray("validatedObjects"));
                    }
                }
            }
            // Each sub-result's response is nested under its own key, so a failure in one
            // sub-object shows up only inside its entry and does not stop the later steps.
            result.append("Validated", subResult.getResponse());

            // 3) create participant
            _xLogger.debug("Creating DMUValidationParticipants");
            // Participants are always created, with no inputs; a member list is linked to them
            // later through updateValidationMemberList.
            subResult = addValidationParticipants(instanceValidation) ;
            result.append("Participants", subResult.getResponse());
            // 4) if root product exists, create context
            if ((null != rootContextIds) && (rootContextIds.size() > 0)) {
                // check its input (since it's a stringlist)
                boolean hasContext = false;
                // A StringList may hold null or empty entries, so a context is created only if at
                // least one entry is non-empty: ["", "p1"] gives a context, while ["", null] does
                // not.
                for (int k = 0; k < rootContextIds.size(); k++) {
                    if ((rootContextIds.get(k) != null) && (rootContextIds.get(k).length() > 0)) {
                        hasContext = true;
                    }
                }
                if (hasContext) {
                    _xLogger.debug("Creating DMUValidationContext");
                    subResult = addValidationContext(instanceValidation, validationPid, rootContextIds, sharingScope, crossServiceLinkId, sharingScopeCrossServiceLink);
                    result.append("Context", subResult.getResponse());
                }
            }
            // 5) if annotation is present for validation's instance creation
            if (Boolean.TRUE.equals(isAnnotate)) {
                // This runs only when isAnnotate is true; a null value means no markup.
                subResult = addMarkup(instanceValidation, markupName, markupId, markupDescription);
                result.append("markup", subResult.getResponse());
            }

            // These fields are echoed in the response with null turned into ""; status and state
            // are fixed strings for a new validation, matching the "InProgress" state written on
            // the reference.
            String valName = (name == null)?"":name;
            String descr = (description == null)?"":description;
            String restricted = (restrictedEdition == null)?"":restrictedEdition;
            String valStatus = "InProgress";
            String valState = "IN_WORK";
            // rootContextIds is echoed whenever the list is non-empty, even when every entry was
            // empty and no context was created.
            if((rootContextIds != null) && (rootContextIds.size() > 0)){
                String[] contextArray =new String[rootContextIds.size()];
                contextArray = rootContextIds.toArray(contextArray);
                result.append("rootContextIds", contextArray);
            }
            result.append("validationName", valName);
            result.append("description", descr);
            result.append("restrictedEdition", restricted);
            result.append("status", valStatus);
            result.append("currentState", valState);
        }
        return result;
    }

    /**
     * Add an annotation to a validation.
     *
     * @param validationId
     * @param name
     * @param id
     * @param description
     * @return a dmu result.
     */
    @Override
    public DMUResult addMarkup (String validationId, String name, String id, String description) {
        DMUResult result = null;
        // The validation id is wrapped as an instance so the new markup reference is aggregated
        // directly under the validation; only the description is echoed, with null sent back as
        // "".
        IKweInstance instanceValidation = DMUAuthoringServices.getLWCKweKernelObjectWrapper(validationId, this._userContext);
        result = addMarkup (instanceValidation, name, id, description);
        String valDescription = (description == null) ? "" : description;
        result.append("description",valDescription);
        return result;
    }

    /**
     * add a validation check service.
     *
     * @param validationId
     * @param requirementDocId
     * @param name
     * @param description
     * @param checkState
     * @return a dmu result
     */
    @Override
    public DMUResult addValidationCheck(String validationId, String requirementDocId, String name, String description, int checkState) {

        DMUResult result = null;

        // The check connection is created under the validation with its name, cropped description
        // and state.
        result = createValidationCheckConnection(validationId, name, description, checkState);

        if (result.isOK()) {
            // SRs are made only when requirementDocId is non-null: with null, the check gets
            // neither the SR to the validation nor one to a requirement, while an empty id still
            // gets the SR to the validation.
            if (requirementDocId != null) {
                String checkId = result.getResponse().getString("pId");
                DMUResult subResult = createValidationCheckSRs(checkId, validationId, requirementDocId);
                result.append(subResult.getResponse());
            }
        }
        // These echoes are appended even if the check could not be created; checkState is sent as
        // text, so 2 becomes "2".
        String valId = (validationId == null) ? "" : validationId;
        String reqDocId = (requirementDocId == null) ? "" : requirementDocId;
        String descr = (description == null) ? "" : description;
        String checkSt = String.valueOf(checkState);

        result.append("requirementDocId", reqDocId);
        result.append("description", descr);
        result.append("checkState", checkSt);
        result.append("validationId",valId);
        return result;
    }

    /**
     * add a validation reply service.
     *
     * @param ownerMarkupId
     * @param name
     * @param id
     * @param description
     * @return a dmu result.
     */
    @Override
    public DMUResult addValidationReply (String ownerMarkupId, String name, String id, String description) {
        DMUResult result = null;
        // A reply is built exactly like a markup but with the owning markup as parent, so the new
        // reference is aggregated under that markup instead of under a validation.
        IKweInstance instanceOwnerMarkup = DMUAuthoringServices.getLWCKweKernelObjectWrapper(ownerMarkupId, this._userContext);
        result = addMarkup (instanceOwnerMarkup, name, id, description);
        String ownerRefId = (ownerMarkupId == null) ? "" : ownerMarkupId;
        String descr = (description == null) ? "" : description;
        String replyName = (name == null) ? "" : name;
        result.append("ownerMarkupRefId",ownerRefId);
        result.append("description",descr);
        result.append("name",replyName);
        return result;
    }

    /**
     * create highlights for exposed presentation services.
     *
     * @param validationId
     * @param pathsToObjects
     * @param presentationRating
     * @param slideId
     * @param highlightId
     * @param slideDesc
     * @return a DMU result
     */
    @Override
    public DMUResult addHighlight(String validationId, String[] pathsToObjects, int presentationRating, String slideId, String highlightId, String slideDesc) {
        DMUResult result = null;

        // The port is created first because the SR below starts from its id; if the port fails, no
        // SR is made.
        result = createHighlightPort(validationId, presentationRating, slideId, highlightId, slideDesc, this._userContext);

        if (result.isOK()) {
            String portId = result.getResponse().getString("pId");
            // 2) create sr from this port
            DMUResult subResult = DMUSRService.createSR(portId, pathsToObjects, "Reference3", "DMU_Exposed_Presentation", this._userContext, "");
            result.append(subResult.getResponse());
        }
        String valId = (validationId == null) ? "" : validationId;
        String slide = (slideId == null) ? "" : slideId;
        String descrip = (slideDesc == null) ? "" : slideDesc;
        String rating=String.valueOf(presentationRating);

        // Only a path of exactly three ids has its last id echoed as "markupRepRefId":
        // ["a","b","c"] gives "c", while a path of two or four ids echoes nothing.
        if (pathsToObjects != null && pathsToObjects.length == 3) {
            String markRepId = pathsToObjects[2];
            result.append("markupRepRefId",markRepId);
        }

        // These echoes are appended even if the port failed; the rating is sent as text, so 5
        // becomes "5".
        result.append("validationId",valId);
        result.append("presentationRating",rating);
        result.append("slideId",slide);

        return result;
    }

    /**
     * add the validated objects to the validation.
     *
     * @param validatedPid
     * @param paths
     * @param sharingScope
     * @return a DMU result
     */
    @Override
    public DMUResult updateValidatedObjects(String validatedPid, List<List<String>> paths, String sharingScope) {

        // Linking replaces rather than adds, because the earlier validated-object SRs are deleted
        // whatever paths holds; a null or empty paths therefore leaves the connection with no
        // validated objects. The role passed to deleteSR joins the role and end type given to
        // createSR below, the same joined form the query in updateValidationContext filters on.
        DMUResult result = new DMUResult();

        // delete existing SRs between the validated CX and the objects it references
        DMUSRService.deleteSR(validatedPid, "DMU_Validated_ObjectReference3", this._userContext);
        // create one SR per path (more than 1 object)
        if (null != paths) {
            // Each linked path is reported back as {"path": [ids...]} in the order given. For
            // example, two paths give a two-element "validatedObjects" array.
            JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
            // The loop stops at the first path whose SR fails, with its "error" and without that path.
            for (int i = 0; (i < paths.size()) && result.isOK(); i++) {
                JsonObjectBuilder jsonBuilder = Json.createObjectBuilder();
                // Each inner list is one path of ids used whole for a single SR, so a path of
                // three ids yields one SR, not three.
                List<String> pathToObjList = paths.get(i);
                _xLogger.debug("Updating validated object for connection:" + validatedPid + " with path ids : " + pathToObjList.toString());
                DMUResult subResult = DMUSRService.createSR(validatedPid, pathToObjList, "Reference3", "DMU_Validated_Object", this._userContext, sharingScope);
                if (!subResult.isOK()) {
                    result.append(subResult.getResponse());
                    continue;
                }

                // The ids are copied into a new JSON array so the response lists exactly the path
                // that was linked.
                JsonArrayBuilder pathArray2 = Json.createArrayBuilder();

                for(int k = 0; k < pathToObjList.size(); k++){
                    pathArray2.add(pathToObjList.get(k));
                }
                jsonBuilder.add("path", pathArray2);

                arrayBuilder.add(jsonBuilder);
            }

            // validatedObjects is appended even after a failure and then holds only the paths
            // linked before it; createValidation nests it only when the whole update succeeded.
            result.append("validatedObjects", arrayBuilder.build());
        }

        return result;
    }

    /**
     * add validation context services.
     *
     * @param instanceValidation
     * @param validationPid
     * @param productPid
     * @param sharingScope
     * @param crossServiceLinkId
     * @param sharingScopeCrossServiceLink
     * @return result
     * @throws FrameworkException
     */
    @Override
    public DMUResult addValidationContext(IKweInstance instanceValidation, String validationPid, StringList productPid, String sharingScope, String crossServiceLinkId,
            String sharingScopeCrossServiceLink) throws FrameworkException {
        DMUResult result = null;
        String cnxName = "DMUValidationContext";
        // The connection gets the fixed external id "Context" and is aggregated under the
        // validation instance, like the validated and participants connections.
        AttributeList attributes = new AttributeList(1);
        Attribute attr = new Attribute(new AttributeType("PLMEntity.PLM_ExternalID"), "Context");
        attributes.add(attr);
        result = this._validationFactory.createConnectionWithBL(cnxName, DMUConsts.VPLM_SMB_CX_Evaluation, attributes, instanceValidation);
        if (result.isOK()) {
            String cxId = result.getResponse().getString("pId");
            // 2) create SR to the validation reference
            _xLogger.debug("Creating DMUValidationContext source relation with Validation reference id: " + validationPid);
            // Like the validated connection, the context first gets an SR back to the validation
            // reference, with end type Reference5 and role DMU_Impacted_Validation.
            DMUResult subResult = DMUSRService.createSR(cxId, validationPid, "Reference5", "DMU_Impacted_Validation", this._userContext, sharingScope);

            result.append(subResult.getResponse());
            // create a cross service link instead of root product SRs
            if (crossServiceLinkId != null) {
                try {
                    // A non-null crossServiceLinkId takes the place of all root product SRs, so
                    // productPid is not read in that case; any failure of the link is rethrown as
                    // a FrameworkException that carries only the message.
                    result.append("linkId", DMUValidationUtils.createCrossServiceLink(this._userContext.get(),cxId,crossServiceLinkId,sharingScope,sharingScopeCrossServiceLink,"DMUValidationContextLink"));
                } catch (Exception e) {
                    throw new FrameworkException(e.getMessage());
                }
            }
            else {
                // 2) create SRs with root products
                if ((productPid != null) && (productPid.size() > 0)) {
                    // Null and empty product ids are skipped; each remaining one gets its own
                    // DMU_Context SR, and every sub-result is appended, so one failing product
                    // does not stop the others.
                    for (int i = 0; i < productPid.size(); i++) {
                        if ((productPid.get(i) != null) && (productPid.get(i).length() > 0)) {
                            _xLogger.debug("Creating DMUValidationContext target relation with root product id" + productPid.get(i));
                            subResult = DMUSRService.createSR(cxId, productPid.get(i), "Reference", "DMU_Context", this._userContext, sharingScope);
                            result.append(subResult.getResponse());
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * set the Check Requirement Service : set the requirement to a check.
     *
     * @param checkId
     * @param requirementId
     * @param deleteSR if true, only remove the existing requirement link
     * @return a DMUResult
     */
    @Override
    public DMUResult setCheckRequirement(String checkId, String requirementId, Boolean deleteSR) {

        _xLogger.debug("Setting requirement: " + requirementId + " on check :  " + checkId);
        // With a null or empty checkId nothing is deleted or created, and an empty result is
        // returned.
        DMUResult result = new DMUResult();
        // allow only 1 link between a check and a requirement
        if (null != checkId && checkId.length() > 0 ) {
            // delete if any previous SR
            DMUResult subResult = DMUSRService.deleteSR(checkId, "DMU_Checked_RequirementReference3", this._userContext);
            // The deletion runs on every call that has a check id, so deleteSR true only clears
            // the link, and an empty requirementId has the same effect.
            result.append(subResult.getResponse());
            // if the new requirementId is not empty AND delete service is not required
            if (false == deleteSR && null != requirementId && requirementId.length() > 0) {
                subResult = DMUSRService.createSR(checkId, requirementId, "Reference3", "DMU_Checked_Requirement", this._userContext, "");
                result.append(subResult.getResponse());
            }
        }
        return result;
    }

    /**
     * set the checks that are impacted on a given highlight.
     *
     * @param checkIds
     * @param highlightId
     * @return a DMUResult
     */
    @Override
    public DMUResult setImpactedCheckOnHighlight(String[] checkIds, String highlightId) {
        // Each check id gets its own SR to the highlight; failures are appended but do not stop
        // the loop, and existing links are not removed first, unlike setCheckRequirement.
        DMUResult result = new DMUResult();
        // add 1 link between a check and a highlight.
        for (int i=0; i<checkIds.length; i++) {
            _xLogger.debug("Setting impacted check : " + checkIds[i] + " on highlight :  " + highlightId);
            DMUResult subResult = DMUSRService.createSR(checkIds[i], highlightId, "Reference3", "DMU_Involved_Concern", this._userContext, "");
            result.append(subResult.getResponse());
        }
        return result;
    }

    /**
     * remove the checks that are impacted on a given highlight.
     *
     * @param checkId
     * @param highlightId
     * @return a DMUResult
     */
    @Override
    public DMUResult removeImpactedCheckOnHighlight(String checkId, String highlightId) {

        _xLogger.debug("Removing impacted check : " + checkId + " on highlight :  " + highlightId);
        DMUResult result;
        // delete if any previous SR
        String[] paths = new String[1];
        paths[0] = highlightId;
        // The highlight is passed as a one-element path, together with the same end type and role
        // that setImpactedCheckOnHighlight uses to create the link.
        result = DMUSRService.deleteSR(checkId, paths, "Reference3", "DMU_Involved_Concern", this._userContext);

        return result;
    }

    /**
     * change the slide on a given highlight (exposed presentation).
     *
     * @param highlightId
     * @param slideId
     * @return a DMUResult
     */
    @Override
    public DMUResult changeSlideOnHighlight(String highlightId, String slideId) {

        _xLogger.debug("Change slide on highlight : " + highlightId + " to :  " + slideId);
        // Reuses modifyAttributes with the one-entry list [{"sPresentationSlideId": slideId}];
        // modifyAttributes applies that key only when the object's type is
        // DMUValidationExposedPresentation, so the slide is not changed on any other object.
        JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
        JsonObjectBuilder jsonBuilder = Json.createObjectBuilder();
        jsonBuilder.add("sPresentationSlideId", slideId);
        arrayBuilder.add(jsonBuilder);
        DMUResult result = modifyAttributes(highlightId, arrayBuilder.build());

        return result;
    }

    /**
     * link the Validation Members List reference with the Validation Participants CX.
     *
     * @param connectionId
     * @param memberFileId
     * @return a DMUResult
     */
    @Override
    public DMUResult updateValidationMemberList(String connectionId, String memberFileId) {
        _xLogger.debug("Updating Validation Member List :" + memberFileId + " for connection:" + connectionId);
        // Creates one SR from the participants connection to the member list with role
        // DMU_Participants_List; earlier SRs are not deleted first.
        DMUResult result = DMUSRService.createSR(connectionId, memberFileId, "Reference", "DMU_Participants_List", this._userContext, "");
        return result;
    }

    /**
     * modify the products that are involved in the validation.
     *
     * @param validationId
     * @param productPid
     * @param sharingScope
     * @param crossServiceLinkId
     * @param crossServiceLinkSharingScope
     * @return a DMUResult
     * @throws FrameworkException
     */
    @Override
    public DMUResult updateValidationContext(String validationId, StringList productPid, String sharingScope, String crossServiceLinkId, String crossServiceLinkSharingScope) throws FrameworkException {

        DMUResult result = new DMUResult();

        // The raw database Context is needed because the existing context is found with a path
        // query rather than through the factory.
        Context ctx = this._userContext.get();

        // get the list of existing SRs
        StringList selects = new StringList();
        selects.add("element.physicalid");
        selects.add("owner.physicalid");
        PathQuery pq = new PathQuery();
        pq.setPathType("SemanticRelation");
        // The query finds SRs with role DMU_ContextReference whose owner is a DMUValidationContext
        // connection owned, through V_Owner, by the validation, that is, the root-product SRs made
        // by addValidationContext. The id goes through toWhereLiteral, which quotes it and rejects
        // quotes inside it.
        String strWhereExpression = "owner.to[VPLMrel/PLMConnection/V_Owner].from.physicalid==" + toWhereLiteral(validationId);
        strWhereExpression += "&&attribute[RoleSemantics]=='DMU_ContextReference'";
        strWhereExpression += "&& owner.type=='DMUValidationContext'";
        pq.setWhereExpression(strWhereExpression);
        try {
            PathQueryIterator iter = pq.getIterator(ctx, selects, (short) 10, null, false);
            StringList pathToRootProd = new StringList();
            Iterator itor = iter.iterator();
            JsonArrayBuilder arrayBuilder = null;
            arrayBuilder = Json.createArrayBuilder();
            String contextId = "";
            // Only the owner id of the last row is kept in contextId; an empty string after the
            // loop means the validation has no context connection yet.
            while (itor.hasNext()) {
                PathWithSelect pws = (PathWithSelect) itor.next();
                pathToRootProd.addAll(pws.getSelectDataList("element.physicalid"));
                // should be only one context per validation
                contextId = pws.getSelectData("owner.physicalid");
            }
            iter.close();

            // With an existing context, its root-product SRs are replaced: all are deleted, and
            // only if that succeeds is one created for each non-empty product id.
            if (contextId.length() > 0) {
                // delete all sr
                result = DMUSRService.deleteSR(contextId, "DMU_ContextReference", this._userContext);
                if (result.isOK()) {
                    // create new SRs
                    for (int i = 0; i < productPid.size(); i++) {
                        if ((productPid.get(i) != null) && (productPid.get(i).length() > 0)) {
                           DMUSRService.createSR(contextId, productPid.get(i), "Reference", "DMU_Context", this._userContext, sharingScope);
                        }
                    }
                }
            } else {
                // Without a context, a full context connection is created as in createValidation,
                // with the validation id used both as the parent instance and as the target of the
                // back SR, and the product ids are echoed as in createValidation.
                result.append("Context", addValidationContext(DMUAuthoringServices.getLWCKweKernelObjectWrapper(validationId, this._userContext), validationId, productPid, sharingScope, crossServiceLinkId, crossServiceLinkSharingScope).getResponse());
                if ((productPid != null) && (productPid.size() > 0)) {
                    String[] prodArray =new String[productPid.size()];
                    prodArray = productPid.toArray(prodArray);
                    result.append("rootContextIds", prodArray);
                }
            }
       }
       catch (MatrixException e) {
           System.out.println("Error in updating validation context :" + e.toString());
           // Query failures are reported in the result under "error" instead of being thrown.
           result.append("error", e.toString());
       }
        return result;
    }

    /**
     * modify the object attributes.
     *
     * @param objectPid
     * @param attributes
     * @return a DMUResult
     */
    @Override
    public DMUResult modifyAttributes(String objectPid, JsonArray attributes) {

        // A null objectPid returns an empty result without touching the database.
        DMUResult result = new DMUResult();
        String type = null;
        if(objectPid != null) {
            Context ctx = this._userContext.get();
            try {
                // 0) get type
                type = IdentificationServicesProvider.getOxidService().getOxidFromPid(ctx, objectPid).getType();
                result.append("pId", objectPid);
                result.append("sType", type);

                // Attributes from every entry are gathered into one list and written in a single
                // setAttributes call after the loop, so a failure in the type lookup writes
                // nothing.
                BusinessObject busObject = new BusinessObject(objectPid);
                AttributeList attributeList = new AttributeList();

                // Each entry is an object whose keys name attributes:
                // [{"sAlias":"A","iCheckState":2}] on a DMUValidationCheck sets V_Name to "A" and
                // the check state to "2", while on a DMUValidationValidation only V_Name is set.
                for (int i = 0; i < attributes.size(); i++) {
                    JsonObject attributesJO = attributes.getJsonObject(i);
                    if (attributesJO.containsKey("sAlias")) {
                        String name = attributesJO.getString("sAlias");
                        Attribute attr = new Attribute(new AttributeType("PLMEntity.V_Name"), name);
                        attributeList.add(attr);
                        result.append("sAlias", name);
                    }
                    if (attributesJO.containsKey("sDescription")) {
                        // this method crops description if length >= 256
                        String description = cropDescription(attributesJO.getString("sDescription"));
                        Attribute attr = new Attribute(new AttributeType("PLMEntity.V_description"), description);
                        attributeList.add(attr);
                        result.append("sDescription", description);
                    }
                    // The validation state and the slide for preview apply only to
                    // DMUValidationValidation; the version comment also applies to
                    // DMUValidationReviewReference.
                    if (attributesJO.containsKey("sValidationState") && type.equals("DMUValidationValidation")) {
                        String valState = attributesJO.getString("sValidationState");
                        Attribute attr = new Attribute(new AttributeType("DMUValidationValidation.V_ValidationState"), valState);
                        attributeList.add(attr);
                        result.append("sValidationState", valState);
                    }
                    if (attributesJO.containsKey("sVersionComment") && (type.equals("DMUValidationValidation") || type.equals("DMUValidationReviewReference"))) {
                        String comment = attributesJO.getString("sVersionComment");
                        Attribute attr = new Attribute(new AttributeType("PLMReference.V_versionComment"), comment);
                        attributeList.add(attr);
                        result.append("sVersionComment", comment);
                    }
                    // sName writes the external id, not V_Name, and only on checks and highlight
                    // ports; sAlias is the key that writes V_Name.
                    if (attributesJO.containsKey("sName") && (type.equals("DMUValidationCheck") || type.equals("DMUValidationExposedPresentation"))) {
                        String name = attributesJO.getString("sName");
                        Attribute attr = new Attribute(new AttributeType("PLMEntity.PLM_ExternalID"), name);
                        attributeList.add(attr);
                        result.append("sName", name);
                    }
                    if (attributesJO.containsKey("iCheckState") && type.equals("DMUValidationCheck")) {
                        // Integer keys are read as JSON numbers and stored as decimal text, so 3
                        // becomes "3".
                        String checkState = Integer.toString(attributesJO.getInt("iCheckState"));
                        Attribute attr = new Attribute(new AttributeType("DMUValidationCheck.V_Validation_Checkstate"), checkState);
                        attributeList.add(attr);
                        result.append("iCheckState", checkState);
                    }
                    if (attributesJO.containsKey("sTreeOrder")) {
                        String treeOrder = attributesJO.getString("sTreeOrder");
                        Attribute attr = new Attribute(new AttributeType("PLMInstance.V_TreeOrder"), treeOrder);
                        attributeList.add(attr);
                        result.append("sTreeOrder", treeOrder);
                    }
                    // Rating and slide id are the highlight-port attributes that
                    // createHighlightPort sets, so only that type accepts them.
                    if (type.equals("DMUValidationExposedPresentation")) {
                        if (attributesJO.containsKey("iPresentationRating")) {
                            String presentationRating = Integer.toString(attributesJO.getInt("iPresentationRating"));
                            Attribute attr = new Attribute(new AttributeType("DMUValidationExposedPresentation.V_Validation_Presentationrating"), presentationRating);
                            attributeList.add(attr);
                            result.append("iPresentationRating", presentationRating);
                        }
                        if (attributesJO.containsKey("sPresentationSlideId")) {
                            String presentationSlideId = attributesJO.getString("sPresentationSlideId");
                            Attribute attr = new Attribute(new AttributeType("DMUValidationExposedPresentation.V_Validation_PresentationSlideId"), presentationSlideId);
                            attributeList.add(attr);
                            result.append("sPresentationSlideId", presentationSlideId);
                        }
                    }
                    if (attributesJO.containsKey("sSlideForPreview") && type.equals("DMUValidationValidation")) {
                        String slideForPreview = attributesJO.getString("sSlideForPreview");
                        Attribute attr = new Attribute(new AttributeType("DMUValidationValidation.V_SlideForPreview"), slideForPreview);
                        attributeList.add(attr);
                        result.append("sSlideForPreview", slideForPreview);
                    }
                }
                // Each key is echoed before this write, so if the write fails the response holds
                // both the echoed values and "error".
                busObject.setAttributes(ctx, attributeList);
           } catch (MatrixException|CommonWebException e) {
               System.out.println("Error in setting attibute :" + e.toString());
               result.append("error", e.toString());
           }
        }
        return result;
    }

    /**
     * delete any object.
     *
     * @param element2del   list of object ids to delete
     * @return a DMUResult
     */
    @Override
    public DMUResult deleteObject(String[] element2del) {

        // The whole array goes to the factory in one call; nothing is handled per id here.
        return this._validationFactory.deleteObject(element2del);
    }

    /**
     * create the DMUValidationExposedPresentation port.
     *
     * @param validationPid
     * @param presentationRating
     * @param slideId
     * @param highlightId
     * @param description
     * @param userContext
     * @return a DMUResult
     */
    private DMUResult createHighlightPort(String validationPid, int presentationRating, String slideId, String highlightId, String description, DMUUserContext userContext) {

        IKweInstance instanceValidation = DMUAuthoringServices.getLWCKweKernelObjectWrapper(validationPid, userContext);
        String cnxName = "DMUValidationExposedPresentation";
        AttributeList attributes = new AttributeList();
        // External id and description are optional: an empty highlightId sets no external id here,
        // and a description that is empty after cropping is not written.
        if ((null != highlightId) && (highlightId.length() > 0)) {
            Attribute attr = new Attribute(new AttributeType("PLMEntity.PLM_ExternalID"), highlightId);
            attributes.add(attr);
        }
        String description_crop = cropDescription(description);
        if ((null != description_crop) && (description_crop.length() > 0)) {
            Attribute attr = new Attribute(new AttributeType("PLMEntity.V_description"), description_crop);
            attributes.add(attr);
        }

        // Rating and slide id are always written, the slide id even when it is null.
        Attribute attr = new Attribute(new AttributeType("DMUValidationExposedPresentation.V_Validation_Presentationrating"), Integer.toString(presentationRating));
        attributes.add(attr);
        attr = new Attribute(new AttributeType("DMUValidationExposedPresentation.V_Validation_PresentationSlideId"), slideId);
        attributes.add(attr);
        DMUResult result = this._validationFactory.createPortWithBL(cnxName, DMUConsts.VPLM_SMB_PORT_Evaluation, attributes, instanceValidation);
        return result;
    }


    /**
     * create the "DMUValidationCheck" connection.
     *
     * @param validationPid
     * @param name
     * @param description
     * @param checkState
     * @return a DMUResult
     */
    private DMUResult createValidationCheckConnection(String validationPid, String name, String description, int checkState) {
        IKweInstance instanceValidation = DMUAuthoringServices.getLWCKweKernelObjectWrapper(validationPid, this._userContext);
        String cnxName = "DMUValidationCheck";
        AttributeList attributes = new AttributeList();
        // Unlike createHighlightPort, an empty description is still written here; only null skips
        // it.
        if ((null != name) && (name.length() > 0)) {
            Attribute attr = new Attribute(new AttributeType("PLMEntity.PLM_ExternalID"), name);
            attributes.add(attr);
        }
        String description_crop = cropDescription(description);
        if (null != description_crop) {
            Attribute attr = new Attribute(new AttributeType("PLMEntity.V_description"), description_crop);
            attributes.add(attr);
        }
        // The state is stored as decimal text, so checkState 1 becomes "1".
        Attribute attr = new Attribute(new AttributeType("DMUValidationCheck.V_Validation_Checkstate"), Integer.toString(checkState));
        attributes.add(attr);
        DMUResult result = this._validationFactory.createConnectionWithBL(cnxName, DMUConsts.VPLM_SMB_CX_Evaluation, attributes, instanceValidation);
        return result;
    }

    /**
     * create the check SRs (with validation and requirement).
     *
     * @param checkPid
     * @param validationPid
     * @param requirementDocPid
     * @return a DMUResult
     */
    private DMUResult createValidationCheckSRs(String checkPid, String validationPid, String requirementDocPid) {

        // 1) create SR to reference of validation
        DMUResult result = DMUSRService.createSR(checkPid, validationPid, "Reference5", "DMU_Impacted_Validation", this._userContext, "");

        // The validation SR's result is the base; a null or empty requirement id adds nothing
        // after it, and the requirement SR is attempted even when the first SR failed.
        if (null != requirementDocPid && requirementDocPid.length() > 0) {
            // 2) create SR to requirement doc
            DMUResult subResult = DMUSRService.createSR(checkPid, requirementDocPid, "Reference3", "DMU_Checked_Requirement", this._userContext, "");
            result.append(subResult.getResponse());
        }

        return result;
    }

    /**
     * create the "DMUValidationValidation" reference.
     *
     * @param name
     * @param id
     * @param description
     * @param restrictedEdition
     * @return a DMUResult
     */
    private DMUResult createDMUValidationValidation(String name, String id, String description, String restrictedEdition) {
        // 1) create DMUValidationValidation Reference
        return createValidationReference("DMUValidationValidation", name, id, description, restrictedEdition);
    }

    /**
     * create the "DMUValidationValidation"/ "DMUValidationReviewReference" reference.
     *
     * @param cnxName
     * @param name
     * @param id
     * @param description
     * @param restrictedEdition
     * @return a DMUResult
     */
    private DMUResult createValidationReference(String cnxName, String name, String id, String description, String restrictedEdition) {

        _xLogger.debug("Creating " + cnxName);
        AttributeList attributes = new AttributeList();
        // ids of 4 characters or fewer are replaced by a generated one
        String validationExternalId = null;
        // For the id "abcd" (four characters) or null, the external id becomes "rvw" followed by a
        // random UUID, 39 characters in all, while "abcde" is kept as given.
        if ((null != id) && (id.length() > 4)) {
            validationExternalId = id;
        } else {
            UUID uuid = UUID.randomUUID();
            validationExternalId = "rvw" + uuid.toString();
        }

        if (null != validationExternalId) {
            Attribute externalId = new Attribute(new AttributeType("PLMEntity.PLM_ExternalID"), validationExternalId);
            attributes.add(externalId);
        }
        // The name is written only when non-empty; the description is written whenever it is
        // non-null after cropping, so an empty one is stored as empty.
        if ((null != name) && (name.length() > 0)) {
            Attribute validationName = new Attribute(new AttributeType("PLMEntity.V_Name"), name);
            attributes.add(validationName);
        }
        String description_crop = cropDescription(description);
        if (null != description_crop) {
            Attribute validationDescription = new Attribute(new AttributeType("PLMEntity.V_description"), description_crop);
            attributes.add(validationDescription);
        }
        // createMarkupRef passes null here, so only validation references get this attribute.
        if (null != restrictedEdition) {
            Attribute restrictedEditionAttr = new Attribute(new AttributeType("DMUValidationValidation.V_Validation_RestrictedEdition"), restrictedEdition);
            attributes.add(restrictedEditionAttr);
        }
        // Every new reference, validation or markup, starts with the state "InProgress", set
        // through the DMUValidationValidation attribute name.
        Attribute status = new Attribute(new AttributeType("DMUValidationValidation.V_ValidationState"), "InProgress");
        attributes.add(status);

        // Unlike connections and ports, a reference is created without a parent instance; a markup
        // reference gets one afterwards through createMarkupInstance.
        DMUResult result = this._validationFactory.createReferenceWithBL(cnxName, DMUConsts.VPLM_SMB_Evaluation, attributes);
        return result;
    }

    /**
     * add the validated objects.
     *
     * @param instanceValidation
     * @param validationPid
     * @param sharingScope
     * @return a DMUResult
     */
    private DMUResult addValidationValidated(IKweInstance instanceValidation, String validationPid, String sharingScope) {
        String cnxName = "DMUValidationValidated";
        String endCXName = "Reference5";
        String endCX = "DMU_Impacted_Validation";
        _xLogger.debug("Creating " + cnxName + " source relation with Validation reference id: " + validationPid);

        AttributeList attributes = new AttributeList(1);
        // The fixed external id "Validated" names the connection; the constants above give the end
        // type and role of its SR back to the validation, the same pair used by
        // addValidationContext and createValidationCheckSRs.
        Attribute externalId = new Attribute(new AttributeType("PLMEntity.PLM_ExternalID"), "Validated");
        attributes.add(externalId);
        DMUResult result = this._validationFactory.createConnectionWithBL(cnxName, DMUConsts.VPLM_SMB_CX_Evaluation, attributes, instanceValidation);

        if (result.isOK()) {
            // The SR is made only if the connection exists, and its response is appended to the
            // connection's result, so callers still read the connection's "pId" from it.
            String cxId = result.getResponse().getString("pId");
            // 2) create SR to the validation reference
            DMUResult subResult = DMUSRService.createSR(cxId, validationPid, endCXName, endCX, this._userContext, sharingScope);
            result.append(subResult.getResponse());
        }
        return result;
    }

    /**
     * create a DMUValidationReviewReference representation.
     *
     * @return a DMUResult
     */
    private DMUResult createMarkupRepReference() {
        DMUResult result = null;
        // The discipline string serves both as the representation type passed to the factory and
        // as its V_discipline value; V_nature is written as the text "3".
        String discipline = "VALReview";
        AttributeList attributes = new AttributeList();
        Attribute attr1 = new Attribute(new AttributeType("PLMEntity.V_discipline"), discipline);
        attributes.add(attr1);
        Attribute attr2 = new Attribute(new AttributeType("PLMEntity.V_nature"), Integer.toString(3));
        attributes.add(attr2);
        result = this._validationFactory.createRepresentationWithBL(discipline, DMUConsts.VPLM_SMB_Evaluation, attributes);
        return result;
    }

    /*
     * add an annotation
     */
    private DMUResult addMarkup(IKweInstance instanceValidation, String name, String id, String description) {
        // 2 prerequisites: create the DMUValidationReview reference with its instance AND the DMUValidationReview representation reference with its instance.
        // an annotation is one or more instance in this new model (reference + representation)
        DMUResult result = createMarkupRef(name, id, description);
        // If the markup reference fails, its failed result is returned and no instance or
        // representation is made.
        if (result.isOK()) {
            String refPid = result.getResponse().getString("pId");
            IKweInstance instanceMarkupRef = DMUAuthoringServices.getLWCKweKernelObjectWrapper(refPid, this._userContext);
            // The instance aggregates the new reference under its owner; its result is only stored
            // under "markupRefInst" and not checked, so the representation below is created even
            // if the instance failed.
            DMUResult subResult = createMarkupInstance(instanceValidation, instanceMarkupRef);
            result.append("markupRefInst", subResult.getResponse());

            // then prepare the representation creation
            subResult = createMarkupRepReference();
            result.append("markupRepRef", subResult.getResponse());

            // The representation instance needs the representation's id, so it is made only when
            // the representation reference succeeded.
            if (subResult.isOK()) {
                String markupRepPid = subResult.getResponse().getString("pId");
                IKweInstance instanceMarkupRep = DMUAuthoringServices.getLWCKweKernelObjectWrapper(markupRepPid, this._userContext);
                subResult = createMarkupRepInstance(instanceMarkupRef, instanceMarkupRep);
                result.append("markupRepInst", subResult.getResponse());
            }
        }
        return result;
    }

    /*
     * create the "DMUValidationReviewReference"
     */
    private DMUResult createMarkupRef(String name, String id, String description) {

        // 1) create DMUValidationReviewReference Reference
        return createValidationReference("DMUValidationReviewReference", name, id, description, null);
    }

    /*
     * create the "DMUValidationReviewInstance"
     */
    private DMUResult createMarkupInstance(IKweInstance instanceValidation, IKweInstance instanceMarkupRef) {

        DMUResult result = null;
        _xLogger.debug("Creating DMUValidationReviewInstance");
        // The owner is the parent and the markup reference the child; the owner is a validation
        // for addMarkup and an existing markup for addValidationReply.
        result = this._validationFactory.createInstanceWithBL("DMUValidationReviewInstance", instanceValidation, instanceMarkupRef, null);
        return result;
    }

    /*
     * create the "DMUValidationReviewRepInstance"
     */
    private DMUResult createMarkupRepInstance(IKweInstance instanceMarkupRef, IKweInstance instanceMarkupRep) {

        DMUResult result = null;
        _xLogger.debug("Creating DMUValidationReviewRepInstance");
        // Attaches the review representation under the markup reference, the last of the four
        // objects that make up one markup.
        result = this._validationFactory.createRepInstanceWithBL("DMUValidationReviewRepInstance", instanceMarkupRef, instanceMarkupRep, null);
        return result;
    }

    /**
     * create a participants CX.
     *
     * @param instanceValidation
     * @return a DMUResult
     */
    private DMUResult addValidationParticipants(IKweInstance instanceValidation) {

        DMUResult result = null;
        String cnxName = "DMUValidationParticipants";
        AttributeList attributes = new AttributeList();
        // The connection gets only the fixed external id "Participants" and no SR; it is linked to
        // a member list later through updateValidationMemberList.
        Attribute attr = new Attribute(new AttributeType("PLMEntity.PLM_ExternalID"), "Participants");
        attributes.add(attr);
        result = this._validationFactory.createConnectionWithBL(cnxName, DMUConsts.VPLM_SMB_CX_Evaluation, attributes, instanceValidation);
        return result;
    }

    /*
     * utility method to write a value as a quoted literal of a where expression
     */
    private static String toWhereLiteral(String value) throws FrameworkException {
        // Null becomes the empty literal '', and a value such as abc becomes 'abc'.
        String text = (value == null) ? "" : value;
        // Any single or double quote is rejected with a FrameworkException rather than escaped, so
        // the value cannot close the literal and change the where expression.
        if (text.indexOf('\'') >= 0 || text.indexOf('"') >= 0) {
            throw new FrameworkException("Invalid identifier: " + text);
        }
        return "'" + text + "'";
    }

    /*
     * utility method to crop descriptions of 256 characters or more
     */
    private String cropDescription(String descriptionStr) {
        String descriptionToStore = descriptionStr;
        // A description of 256 characters or more keeps its first 252 and gains "...", 255 in all:
        // 300 characters become 255, while 255 characters pass unchanged and null is returned as
        // null.
        if (null != descriptionToStore && descriptionToStore.length() >= 256 ) {
            descriptionToStore = descriptionToStore.substring(0, 252).concat("...");
        }
        return descriptionToStore;
    }

}
