/*
 * Exposes POST endpoints under /service. Each endpoint reads a JSON body, turns its optional keys
 * into Java values and, for most endpoints, checks the caller's right to modify the validation
 * that owns the target object. It then starts a DMUUserContext, calls one method of the validation
 * authoring interface or an authoring services manager, stops the context and returns the
 * DMUResult response as JSON text. testModify decides rights from the owning validation's owner,
 * its restricted-edition and validation-state attributes and its current lifecycle state.
 * getValidationId finds that validation by walking ownership relationships upward. A refusal is
 * always a server error carrying the body "Service Error", and in most endpoints it comes before
 * any DMU context is started.
 */
package com.lanvebex.validation.authoring.services;

import com.lanvebex.authoring.itf.DMUIObjectFactory;
import com.lanvebex.authoring.services.DMUAuthoringServices;
import com.lanvebex.authoring.utils.DMUNotificationParams;
import com.lanvebex.authoring.utils.DMUResult;
import com.lanvebex.authoring.utils.DMUUserContext;
import com.lanvebex.platform.restServices.RestService;
import com.lanvebex.validation.authoring.itf.DMUIValidationAuthoring;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import matrix.db.BusinessObject;
import matrix.db.ExpansionIterator;
import matrix.db.State;
import matrix.util.LicenseUtil;
import matrix.util.StringList;

/**
 * JAX-RS resource class; it inherits getAuthenticatedContext from RestService, and every endpoint
 * opens that context in try-with-resources, so the database context is closed on every normal
 * return, on every early refusal and on every thrown exception.
 */
@Path("/service")
public class DMUValidationAuthoringService extends RestService {

    /**
     * Process Http Request for Validation Authoring and Authentication; The
     * request shall be in Json Format and contain all mandatory parameters
     * defined in the interface method used to process the task.
     * 
     * @param hsrequest
     *            the Http request to process
     * @return the results encoded in Json Format in case of success, the
     *         information is retrieved from the server using request
     *         parameters and the selected task on the interface
     */
    @POST
    @Path("/createValidation")
    @Produces({ "application/json", "application/ds-json" } )
    public Response createValidation(@Context HttpServletRequest hsrequest ) throws Exception{
        // The authenticated context is a resource of this try block, so both the early returns and
        // the final Response leave the context closed; everything below, including the DMU
        // context, is built on it.
        try (matrix.db.Context mxContext = getAuthenticatedContext(hsrequest, true);){
            // First extract string from Http input
            InputStream inStream = hsrequest.getInputStream( );
            // The whole request body is parsed once; readObject fails with a parsing exception
            // when the body is not a single JSON object, so no endpoint accepts a bare array or
            // empty body.
            JsonReader jsrRequestReader = Json.createReader(inStream);
            // All parameters come from this one object; a missing key leaves its variable at the
            // default set just before it, while a present key whose value is not a JSON string
            // makes getString throw a ClassCastException.
            JsonObject jsRequestObject = jsrRequestReader.readObject();
            // then process entry :
            // Read request parameters to process
            String sContextId = null;
            // sContextId is read here on its own, but only the list built below is handed to the
            // service.
            if (jsRequestObject.containsKey( "sContextId" ))
                sContextId = jsRequestObject.getString( "sContextId" );
            // Context ids are gathered into one list: the sContextIds array takes precedence, and
            // the single sContextId is used only when no array is sent; if both are absent the
            // list stays empty.
            StringList slContextIds = new StringList();
            // Example: {"sContextId":"A"} gives [A]; {"sContextId":"A","sContextIds":["B","C"]}
            // gives [B, C] because the array branch wins; {} gives an empty list.
            if (!jsRequestObject.containsKey( "sContextIds" ) && jsRequestObject.containsKey( "sContextId" ))
                slContextIds.add( jsRequestObject.getString( "sContextId" ) );
            else if (jsRequestObject.containsKey( "sContextIds" ) )
            {
                // Each array element must be a JSON string; elements are copied in order,
                // duplicates included.
                JsonArray jsaContextIds = jsRequestObject.getJsonArray( "sContextIds");
                int iSize = jsaContextIds.size();
                for (int i = 0; i < iSize; i++)
                    slContextIds.add(jsaContextIds.getString( i ));
            }
            String sName = null;
            if (jsRequestObject.containsKey( "sName" ))
                sName = jsRequestObject.getString( "sName" );
            String sPLMexternalID = null;
            if (jsRequestObject.containsKey( "sPLMexternalID" ))
                sPLMexternalID = jsRequestObject.getString( "sPLMexternalID" );
            String sDescription = null;
            if (jsRequestObject.containsKey( "sDescription" ))
                sDescription = jsRequestObject.getString( "sDescription" );
            // The flag is sent as a string and parsed with Boolean.valueOf, so only "true" in any
            // letter case gives true; "yes", "1" or an empty string give false, and a JSON boolean
            // instead of a string makes getString throw.
            Boolean bAddMarkup = false;
            if (jsRequestObject.containsKey( "sAddMarkup" ))
                bAddMarkup = Boolean.valueOf( jsRequestObject.getString( "sAddMarkup" ) );
            // Passed through untouched; the service decides what a null or unknown
            // restricted-edition value means.
            String sRestrictedEdition = null;
            if (jsRequestObject.containsKey( "sRestrictedEdition" ))
                sRestrictedEdition = jsRequestObject.getString( "sRestrictedEdition" );
            String sMarkupName = null;
            if (jsRequestObject.containsKey( "sMarkupName" ))
                sMarkupName = jsRequestObject.getString( "sMarkupName" );
            String sMarkupExternalID = null;
            // The markup external id is read from the key sPLMMarkupexternalID, spelled
            // differently from sPLMexternalID used for the validation itself.
            if (jsRequestObject.containsKey( "sPLMMarkupexternalID" ))
                sMarkupExternalID = jsRequestObject.getString( "sPLMMarkupexternalID" );
            String sMarkupDescription = null;
            if (jsRequestObject.containsKey( "sMarkupDescription" ))
                sMarkupDescription = jsRequestObject.getString( "sMarkupDescription" );
            // The validated objects are a list of groups of ids; null means nothing was sent, and
            // an empty list is never produced here.
            List<List<String>> sValidatedObjects = null;
            // When no explicit list is sent but sContextAsValidated is present (its value is never
            // read), the context itself becomes the only validated object, but only if exactly one
            // context id was gathered; with zero or several contexts the list stays null.
            if (!jsRequestObject.containsKey( "sValidatedObjects" ) && jsRequestObject.containsKey( "sContextAsValidated" ))
            {
                // Example: sContextIds ["P1"] plus sContextAsValidated gives [[P1]]; sContextIds
                // ["P1","P2"] plus sContextAsValidated gives null.
                if (slContextIds.size() == 1)
                {
                    sValidatedObjects = new ArrayList<List<String>>( );
                    List<String> sValObj = new ArrayList<String>( );
                    sValObj.add( slContextIds.get( 0 ));
                    sValidatedObjects.add( sValObj );
                }
            }
            else if (jsRequestObject.containsKey( "sValidatedObjects" ) )
            {
                List<String> sValObj = null;
                JsonArray jsaValidatedObjects = jsRequestObject.getJsonArray( "sValidatedObjects");
                // Guards against a null array before sizing it, so an absent array yields null
                // rather than an exception here.
                if (null != jsaValidatedObjects)
                {
                   int iSize = jsaValidatedObjects.size();
                   // An empty outer array leaves sValidatedObjects null instead of an empty list,
                   // so the service sees the same value as when the key is absent.
                   if (iSize > 0)
                   {
                       sValidatedObjects = new ArrayList<List<String>>( );
                       for (int i = 0; i < iSize; i++)
                       {
                           JsonArray jsaValidatedObj = jsaValidatedObjects.getJsonArray( i );
                           int iObjSize = jsaValidatedObj.size();
                           // Empty inner arrays are dropped, so [["a","b"],[],["c"]] becomes [[a,
                           // b], [c]]; if every inner array is empty the result is an empty,
                           // non-null list.
                           if (iObjSize > 0)
                           {
                               sValObj = new ArrayList<String>( );
                               for (int j = 0; j < iObjSize; j++)
                                   sValObj.add( jsaValidatedObj.getString( j ));
                               sValidatedObjects.add( sValObj );
                           }
                       }
                   }
                }
            }
            // Unlike the other strings, the service id defaults to the empty string, so the
            // service never receives null for it from this endpoint.
            String sServiceID = "";
            if (jsRequestObject.containsKey( "sServiceID" ))
                sServiceID = jsRequestObject.getString( "sServiceID" );
            String strURI = null;
            // An empty strURI or appData is treated as absent and sent as null;
            // updateValidationContext instead passes empty strings through.
            if (jsRequestObject.containsKey( "strURI" ) && !jsRequestObject.getString( "strURI" ).isEmpty())
                strURI = jsRequestObject.getString( "strURI" );
            String appData = null;            
            if (jsRequestObject.containsKey( "appData" ) && !jsRequestObject.getString( "appData" ).isEmpty())
                appData = jsRequestObject.getString( "appData" );
            // Now we can launch the service
            DMUUserContext     dmuContext = new DMUUserContext( mxContext );                             
            // The DMU context is started before the authoring interface is obtained from it and
            // stopped after the single call; the response body is taken only after stop.
            dmuContext.start();         
            // createValidation performs no testModify check, so the only gate is the
            // authentication done when the context was opened.
            DMUIValidationAuthoring    ValidationAuthoringServiceItf = DMUValidationServices.getValidationAuthoringItf(dmuContext );
            // The thirteen arguments are positional and must stay in this order; the result's
            // getResponse() is serialized as the whole HTTP body.
            DMUResult RResult = ValidationAuthoringServiceItf.createValidation(slContextIds, sName, sPLMexternalID, sDescription, bAddMarkup, sRestrictedEdition, sMarkupName, sMarkupExternalID, sMarkupDescription, sValidatedObjects, sServiceID, strURI, appData);
            dmuContext.stop();                                           
                                                       
            // Normal end        
            return Response.ok(RResult.getResponse().toString()).build();
        }
    }
       
    @POST
    @Path("/addMarkup")
    @Produces({ "application/json", "application/ds-json" } )
    public Response addMarkup(@Context HttpServletRequest hsrequest ) throws Exception{
        // Adds a markup to an existing validation after checking the caller against the Case4 rule
        // of that validation.
        try (matrix.db.Context mxContext = getAuthenticatedContext(hsrequest, true);){
            // First extract string from Http input
            InputStream inStream = hsrequest.getInputStream( );
            JsonReader jsrRequestReader = Json.createReader(inStream);
            JsonObject jsRequestObject = jsrRequestReader.readObject();
            // then process entry :
            // Read request parameters to process
            String sValidationId = null;
            if (jsRequestObject.containsKey( "sValidationId" ))
                sValidationId = jsRequestObject.getString( "sValidationId" );
            String sName = null;
            if (jsRequestObject.containsKey( "sName" ))
                sName = jsRequestObject.getString( "sName" );
            String sMarkupExternalID = null;
            if (jsRequestObject.containsKey( "sPLMMarkupexternalID" ))
                sMarkupExternalID = jsRequestObject.getString( "sPLMMarkupexternalID" );
            String sMarkupDescription = null;
            // The markup description is read from sDescription here, whereas createValidation
            // reads it from sMarkupDescription.
            if (jsRequestObject.containsKey( "sDescription" ))
                sMarkupDescription = jsRequestObject.getString( "sDescription" );
            // Now we can launch the service
            // Call the role verification method
            Boolean bRightToModify = testModify( mxContext, sValidationId, "Case4" );
            // Case4 in testModify ignores ownership and role, and requires only an InProgress
            // validation state and an IN_WORK lifecycle state when restricted edition is
            // activated; a refusal returns before any DMU context exists, so nothing is written.
            if (!bRightToModify) {
              return( Response.serverError().entity("Service Error").build() );
            }
            DMUUserContext     dmuContext = new DMUUserContext( mxContext );                             
            dmuContext.start();         
            DMUIValidationAuthoring    ValidationAuthoringServiceItf = DMUValidationServices.getValidationAuthoringItf(dmuContext );
            DMUResult RResult = ValidationAuthoringServiceItf.addMarkup(sValidationId, sName, sMarkupExternalID, sMarkupDescription);
            dmuContext.stop();                                           
                                                       
            // Normal end        
            return Response.ok(RResult.getResponse().toString()).build();
        }
    }

    @POST
    @Path("/updateValidatedObjects")
    @Produces({ "application/json", "application/ds-json" } )
    public Response updateValidatedObjects(@Context HttpServletRequest hsrequest ) throws Exception{
        // Replaces the validated objects of one validated entry, with rights taken from the object
        // that owns that entry through a connection.
        try (matrix.db.Context mxContext = getAuthenticatedContext(hsrequest, true);){
            // First extract string from Http input
            InputStream inStream = hsrequest.getInputStream( );
            JsonReader jsrRequestReader = Json.createReader(inStream);
            JsonObject jsRequestObject = jsrRequestReader.readObject();
            // then process entry :
            // Read request parameters to process
            String sValidatedId = null;
            if (jsRequestObject.containsKey( "sValidatedId" ))
                sValidatedId = jsRequestObject.getString( "sValidatedId" );
            String sServiceID = "";
            if (jsRequestObject.containsKey( "sServiceID" ))
                sServiceID = jsRequestObject.getString( "sServiceID" );
            // Now we can launch the service
            // Call the role verification method
            String sValidationId = MqlUtil.mqlCommand( mxContext, "print bus $1 select $2 dump", new String[]{sValidatedId, "relationship[VPLMrel/PLMConnection/V_Owner].from.physicalid"} );
            // Case1 is the strictest rule: when restricted edition is activated, only the owner or
            // a role containing VPLMProjectAdministrator passes, and only while the validation is
            // InProgress and in the PRIVATE lifecycle state.
            Boolean bRightToModify = testModify( mxContext, sValidationId, "Case1" );
            if (!bRightToModify) {
              return( Response.serverError().entity("Service Error").build() );
            }
            // The id groups are read only after the rights check, so a refused caller's body is
            // never parsed past the ids needed for the check.
            JsonArray jsaValObjectsIds = null;
            if (jsRequestObject.containsKey( "sValidatedObjectIds" ))
                jsaValObjectsIds = jsRequestObject.getJsonArray( "sValidatedObjectIds" );
            List<List<String>> sValidatedObjectIds = null;
            if (null != jsaValObjectsIds)
            {
                int iSize = jsaValObjectsIds.size();
                // As in createValidation, an absent or empty outer array is passed as null, and
                // empty inner groups are skipped; [["x"],[]] becomes [[x]].
                if (iSize > 0)
                {
                    sValidatedObjectIds = new ArrayList<List<String>>( );
                    for (int i = 0; i < iSize; i++)
                    {
                        JsonArray jsaValObjectsIdsIn = jsaValObjectsIds.getJsonArray( i );
                        int iSize2 = jsaValObjectsIdsIn.size();
                        if (iSize2 > 0)
                        {
                            List<String> sValidatedObjectIdsIn = new ArrayList<String>( );
                            for (int j = 0; j < iSize2; j++)
                                 sValidatedObjectIdsIn.add( jsaValObjectsIdsIn.getString( j ) );
                            sValidatedObjectIds.add( sValidatedObjectIdsIn );
                        }
                    }
                }
            }
            DMUUserContext     dmuContext = new DMUUserContext( mxContext );                             
            dmuContext.start();         
            DMUIValidationAuthoring    ValidationAuthoringServiceItf = DMUValidationServices.getValidationAuthoringItf(dmuContext );
            // The service gets the validated entry id, not the validation id found above; that id
            // served only for the rights check.
            DMUResult RResult = ValidationAuthoringServiceItf.updateValidatedObjects(sValidatedId, sValidatedObjectIds, sServiceID);
            dmuContext.stop();                                           
                                                       
            // Normal end        
            return Response.ok(RResult.getResponse().toString()).build();
        }
    }
    
    @POST
    @Path("/updateValidationMemberList")
    @Produces({ "application/json", "application/ds-json" } )
    public Response updateValidationMemberList(@Context HttpServletRequest hsrequest ) throws Exception{
        // Updates a member list from a participants id; no testModify check runs for this
        // endpoint.
        try (matrix.db.Context mxContext = getAuthenticatedContext(hsrequest, true);){
            // First extract string from Http input
            InputStream inStream = hsrequest.getInputStream( );
            JsonReader jsrRequestReader = Json.createReader(inStream);
            JsonObject jsRequestObject = jsrRequestReader.readObject();
            // then process entry :
            // Read request parameters to process
            String sParticipantsId = null;
            if (jsRequestObject.containsKey( "sParticipantsId" ))
                sParticipantsId = jsRequestObject.getString( "sParticipantsId" );
            String sMemberListId = null;
            if (jsRequestObject.containsKey( "sMemberListId" ))
                sMemberListId = jsRequestObject.getString( "sMemberListId" );
            // Now we can launch the service
            DMUUserContext     dmuContext = new DMUUserContext( mxContext );                             
            dmuContext.start();         
            DMUIValidationAuthoring    ValidationAuthoringServiceItf = DMUValidationServices.getValidationAuthoringItf(dmuContext );
            // Both ids may be null when their keys are absent; the service receives them
            // unchanged.
            DMUResult RResult = ValidationAuthoringServiceItf.updateValidationMemberList(sParticipantsId, sMemberListId);
            dmuContext.stop();                                           
                                                       
            // Normal end        
            return Response.ok(RResult.getResponse().toString()).build();
        }
    }

    @POST
    @Path("/updateValidationContext")
    @Produces({ "application/json", "application/ds-json" } )
    public Response updateValidationContext(@Context HttpServletRequest hsrequest ) throws Exception{
        // Re-targets a validation onto new context objects after a Case2 rights check on that
        // validation.
        try (matrix.db.Context mxContext = getAuthenticatedContext(hsrequest, true);){
            // First extract string from Http input
            InputStream inStream = hsrequest.getInputStream( );
            JsonReader jsrRequestReader = Json.createReader(inStream);
            JsonObject jsRequestObject = jsrRequestReader.readObject();
            // then process entry :
            // Read request parameters to process
            String sValidationId = null;
            if (jsRequestObject.containsKey( "sValidationId" ))
                sValidationId = jsRequestObject.getString( "sValidationId" );
            StringList slContextIds = new StringList();
            // Here the single-id fallback reads sProductId, not sContextId as in createValidation;
            // the sContextIds array still wins when both are sent, and the list is empty when
            // neither is.
            if (!jsRequestObject.containsKey( "sContextIds" ) && jsRequestObject.containsKey( "sProductId" ))
                slContextIds.add( jsRequestObject.getString( "sProductId" ) );
            else if (jsRequestObject.containsKey( "sContextIds" ) )
            {
                JsonArray jsaContextIds = jsRequestObject.getJsonArray( "sContextIds");
                int iSize = jsaContextIds.size();
                for (int i = 0; i < iSize; i++)
                    slContextIds.add(jsaContextIds.getString( i ));
            }
            String sServiceID = "";
            if (jsRequestObject.containsKey( "sServiceID" ))
                sServiceID = jsRequestObject.getString( "sServiceID" );
            // Unlike createValidation, an empty strURI or appData is passed as an empty string
            // rather than converted to null.
            String strURI = null;
            if (jsRequestObject.containsKey( "strURI" ))
                strURI = jsRequestObject.getString( "strURI" );
            String appData = null;            
            if (jsRequestObject.containsKey( "appData" ))
                appData = jsRequestObject.getString( "appData" );
            // Now we can launch the service
            // Call the role verification method
            Boolean bRightToModify = testModify( mxContext, sValidationId, "Case2" );
            if (!bRightToModify) {
              return( Response.serverError().entity("Service Error").build() );
            }
            DMUUserContext     dmuContext = new DMUUserContext( mxContext );                             
            dmuContext.start();         
            DMUIValidationAuthoring    ValidationAuthoringServiceItf = DMUValidationServices.getValidationAuthoringItf(dmuContext );
            DMUResult RResult = ValidationAuthoringServiceItf.updateValidationContext(sValidationId, slContextIds, sServiceID, strURI, appData);
            dmuContext.stop();                                           
                                                       
            // Normal end        
            return Response.ok(RResult.getResponse().toString()).build();
        }
    }
    
    @POST
    @Path("/addValidationCheck")
    @Produces({ "application/json", "application/ds-json" } )
    public Response addValidationCheck(@Context HttpServletRequest hsrequest ) throws Exception{
        // Adds one check to a validation; the batch form below repeats the same call per element.
        try (matrix.db.Context mxContext = getAuthenticatedContext(hsrequest, true);){
            // First extract string from Http input
            InputStream inStream = hsrequest.getInputStream( );
            JsonReader jsrRequestReader = Json.createReader(inStream);
            JsonObject jsRequestObject = jsrRequestReader.readObject();
            // then process entry :
            // Read request parameters to process
            String sValidationId = null;
            if (jsRequestObject.containsKey( "sValidationId" ))
                sValidationId = jsRequestObject.getString( "sValidationId" );
            String sRequirementDocId = null;
            if (jsRequestObject.containsKey( "sRequirementDocId" ))
                sRequirementDocId = jsRequestObject.getString( "sRequirementDocId" );
            String sName = null;
            if (jsRequestObject.containsKey( "sName" ))
                sName = jsRequestObject.getString( "sName" );
            String sDescription = null;
            if (jsRequestObject.containsKey( "sDescription" ))
                sDescription = jsRequestObject.getString( "sDescription" );
            // The check state defaults to 1 when absent; getInt throws if the value is not a JSON
            // number and narrows a non-integral number through JsonNumber.intValue.
            int iCheckState = 1;
            if (jsRequestObject.containsKey( "iCheckState" ))
                iCheckState = jsRequestObject.getInt( "iCheckState" );
            // Now we can launch the service
            // Call the role verification method
            Boolean bRightToModify = testModify( mxContext, sValidationId, "Case1" );
            // A Case1 refusal returns before the check is created, so the validation is left
            // untouched.
            if (!bRightToModify) {
              return( Response.serverError().entity("Service Error").build() );
            }
            DMUUserContext     dmuContext = new DMUUserContext( mxContext );                             
            dmuContext.start();         
            DMUIValidationAuthoring    ValidationAuthoringServiceItf = DMUValidationServices.getValidationAuthoringItf(dmuContext );
            DMUResult RResult = ValidationAuthoringServiceItf.addValidationCheck(sValidationId, sRequirementDocId, sName, sDescription, iCheckState);
            dmuContext.stop();                                           
                                                       
            // Normal end        
            return Response.ok(RResult.getResponse().toString()).build();
        }
    }
    
    @POST
    @Path("/addValidationChecks")
    @Produces({ "application/json", "application/ds-json" } )
    public Response addValidationChecks(@Context HttpServletRequest hsrequest ) throws Exception{
        // Batch form of addValidationCheck: one rights check for the validation, then one service
        // call per element of listObjects.
        try (matrix.db.Context mxContext = getAuthenticatedContext(hsrequest, true);){
            // First extract JSon Object from Http input
            InputStream inStream = hsrequest.getInputStream( );
            JsonReader jsrRequestReader = Json.createReader(inStream);
            JsonObject jsRequestObject = jsrRequestReader.readObject();
            // then process entry :
            // Read request parameters to process
            JsonArray jsaChecks = null;
            if (jsRequestObject.containsKey( "listObjects" ))
                jsaChecks = jsRequestObject.getJsonArray( "listObjects" );
            // Collects one service response per input check, in input order, for the checkObjects
            // output array.
            JsonArrayBuilder jsaBChecks = Json.createArrayBuilder();
            String sValidationId = null;
            if (jsRequestObject.containsKey( "sValidationId" ))
                sValidationId = jsRequestObject.getString( "sValidationId" );
            // Now we can launch the service
            // Call the role verification method
            Boolean bRightToModify = testModify( mxContext, sValidationId, "Case1" );
            // The rights check runs once for the whole batch, since every check is added to the
            // same sValidationId.
            if (!bRightToModify) {
              return( Response.serverError().entity("Service Error").build() );
            }
            DMUUserContext     dmuContext = new DMUUserContext( mxContext );                             
            dmuContext.start();         
            DMUIValidationAuthoring    ValidationAuthoringServiceItf = DMUValidationServices.getValidationAuthoringItf(dmuContext );
            // Action on SubObjects
            for (int i = 0; i < jsaChecks.size(); i++)
            {
                // Each element must be a JSON object; its fields default exactly as in
                // addValidationCheck, with iCheckState at 1 and the strings at null.
                JsonObject jsoTempObject = jsaChecks.getJsonObject( i );
                String sRequirementDocId = null;
                if (jsoTempObject.containsKey( "sRequirementDocId" ))
                    sRequirementDocId = jsoTempObject.getString( "sRequirementDocId" );
                String sName = null;
                if (jsoTempObject.containsKey( "sName" ))
                    sName = jsoTempObject.getString( "sName" );
                String sDescription = null;
                if (jsoTempObject.containsKey( "sDescription" ))
                    sDescription = jsoTempObject.getString( "sDescription" );
                int iCheckState = 1;
                if (jsoTempObject.containsKey( "iCheckState" ))
                    iCheckState = jsoTempObject.getInt( "iCheckState" );
                // Each call is independent; an exception thrown for one element propagates out of
                // the endpoint, so no checkObjects response is returned for the checks already
                // added.
                DMUResult RResult = ValidationAuthoringServiceItf.addValidationCheck(sValidationId, sRequirementDocId, sName, sDescription, iCheckState);
                jsaBChecks.add(RResult.getResponse());
            }
            dmuContext.stop();                                           
                                                       
            // Normal end        
            // Now create the Json Output Object
            JsonObjectBuilder job = Json.createObjectBuilder();
            // Output shape: {"checkObjects":[r1, r2, ...]}, where r1 is the response for the first
            // element of listObjects, and so on.
            job.add("checkObjects", jsaBChecks);
            JsonObject jsOutputObject = job.build();        
            return Response.ok(jsOutputObject.toString()).build();
        }
    }

    @POST
    @Path("/setCheckRequirement")
    @Produces({ "application/json", "application/ds-json" } )
    public Response setCheckRequirement(@Context HttpServletRequest hsrequest ) throws Exception{
        // Attaches a requirement to a check or, with sRemoveReq, detaches it.
        try (matrix.db.Context mxContext = getAuthenticatedContext(hsrequest, true);){
            // First extract string from Http input
            InputStream inStream = hsrequest.getInputStream( );
            JsonReader jsrRequestReader = Json.createReader(inStream);
            JsonObject jsRequestObject = jsrRequestReader.readObject();
            // then process entry :
            // Read request parameters to process
            String sCheckId = null;
            if (jsRequestObject.containsKey( "sCheckId" ))
                sCheckId = jsRequestObject.getString( "sCheckId" );
            String sRequirementId = null;
            if (jsRequestObject.containsKey( "sRequirementId" ))
                sRequirementId = jsRequestObject.getString( "sRequirementId" );
            // Parsed like sAddMarkup: only the string "true" in any case removes the requirement;
            // any other string, or an absent key, adds it.
            Boolean bRemoveReq = false;
            if (jsRequestObject.containsKey( "sRemoveReq" ))
                bRemoveReq = Boolean.valueOf( jsRequestObject.getString( "sRemoveReq" ) );
            // Now we can launch the service
            // Call the role verification method
            String sValidationId = MqlUtil.mqlCommand( mxContext, "print bus $1 select $2 dump", new String[]{sCheckId, "relationship[VPLMrel/PLMConnection/V_Owner].from.physicalid"} );
            // The owning validation is the object at the other end of the check's V_Owner
            // connection, found in one hop; then the Case1 rule applies.
            Boolean bRightToModify = testModify( mxContext, sValidationId, "Case1" );
            if (!bRightToModify) {
              return( Response.serverError().entity("Service Error").build() );
            }
            DMUUserContext     dmuContext = new DMUUserContext( mxContext );                             
            dmuContext.start();         
            DMUIValidationAuthoring    ValidationAuthoringServiceItf = DMUValidationServices.getValidationAuthoringItf(dmuContext );
            DMUResult RResult = ValidationAuthoringServiceItf.setCheckRequirement(sCheckId, sRequirementId, bRemoveReq);
            dmuContext.stop();                                           
                                                       
            // Normal end        
            return Response.ok(RResult.getResponse().toString()).build();
        }
    }

    @POST
    @Path("/addValidationReply")
    @Produces({ "application/json", "application/ds-json" } )
    public Response addValidationReply(@Context HttpServletRequest hsrequest ) throws Exception{
        // Adds a reply to a markup; rights come from the validation found by walking up from the
        // markup.
        try (matrix.db.Context mxContext = getAuthenticatedContext(hsrequest, true);){
            // First extract string from Http input
            InputStream inStream = hsrequest.getInputStream( );
            JsonReader jsrRequestReader = Json.createReader(inStream);
            JsonObject jsRequestObject = jsrRequestReader.readObject();
            // then process entry :
            // Read request parameters to process
            String sMarkupRefId = null;
            if (jsRequestObject.containsKey( "sMarkupRefId" ))
                sMarkupRefId = jsRequestObject.getString( "sMarkupRefId" );
            String sName = null;
            if (jsRequestObject.containsKey( "sName" ))
                sName = jsRequestObject.getString( "sName" );
            String sPLMexternalID = null;
            if (jsRequestObject.containsKey( "sPLMexternalID" ))
                sPLMexternalID = jsRequestObject.getString( "sPLMexternalID" );
            String sDescription = null;
            if (jsRequestObject.containsKey( "sDescription" ))
                sDescription = jsRequestObject.getString( "sDescription" );
            // Now we can launch the service
            // Call the role verification method, on the validation that owns the markup
            String sValidationId = getValidationId( mxContext, sMarkupRefId );
            // getValidationId walks every ownership link from the markup reference to the top, so
            // a reply under a deeply nested markup is still checked against the root validation
            // under Case4.
            Boolean bRightToModify = testModify( mxContext, sValidationId, "Case4" );
            if (!bRightToModify) {
              return( Response.serverError().entity("Service Error").build() );
            }
            DMUUserContext     dmuContext = new DMUUserContext( mxContext );                             
            dmuContext.start();         
            DMUIValidationAuthoring    ValidationAuthoringServiceItf = DMUValidationServices.getValidationAuthoringItf(dmuContext );
            DMUResult RResult = ValidationAuthoringServiceItf.addValidationReply(sMarkupRefId, sName, sPLMexternalID, sDescription);
            dmuContext.stop();                                           
                                                       
            // Normal end        
            return Response.ok(RResult.getResponse().toString()).build();
        }
    }

    @POST
    @Path("/addHighlight")
    @Produces({ "application/json", "application/ds-json" } )
    public Response addHighlight(@Context HttpServletRequest hsrequest ) throws Exception{
        // Creates a highlight on a validation from a path of markup representation reference ids.
        try (matrix.db.Context mxContext = getAuthenticatedContext(hsrequest, true);){
            // First extract string from Http input
            InputStream inStream = hsrequest.getInputStream( );
            JsonReader jsrRequestReader = Json.createReader(inStream);
            JsonObject jsRequestObject = jsrRequestReader.readObject();
            // then process entry :
            // Read request parameters to process
            String sValidationId = null;
            if (jsRequestObject.containsKey( "sValidationId" ))
                sValidationId = jsRequestObject.getString( "sValidationId" );
            JsonArray jsaMarkupRepRefPathIds = null;
            if (jsRequestObject.containsKey( "sMarkupRepRefPathIds" ))
                jsaMarkupRepRefPathIds = jsRequestObject.getJsonArray( "sMarkupRepRefPathIds" );
            // The path ids are copied into a String array in order, so the service receives the
            // same sequence the client sent.
            String[] pathMarkupRepRefPathIds = new String[jsaMarkupRepRefPathIds.size()];
            for (int i = 0; i < jsaMarkupRepRefPathIds.size(); i++)
                pathMarkupRepRefPathIds[i] = jsaMarkupRepRefPathIds.getString( i );
            String sName = null;
            if (jsRequestObject.containsKey( "sName" ))
                sName = jsRequestObject.getString( "sName" );
            String sDescription = null;
            if (jsRequestObject.containsKey( "sDescription" ))
                sDescription = jsRequestObject.getString( "sDescription" );
            String sSlideId = null;
            if (jsRequestObject.containsKey( "sSlideId" ))
                sSlideId = jsRequestObject.getString( "sSlideId" );
            // The presentation rating defaults to 2 when absent and is read with getInt like
            // iCheckState.
            int iPresentationRating = 2;
            if (jsRequestObject.containsKey( "iPresentationRating" ))
                iPresentationRating = jsRequestObject.getInt( "iPresentationRating" );
            // Now we can launch the service
            // Call the role verification method
            Boolean bRightToModify = testModify( mxContext, sValidationId, "Case2" );
            // A Case2 refusal returns before the highlight is created.
            if (!bRightToModify) {
              return( Response.serverError().entity("Service Error").build() );
            }
            DMUUserContext     dmuContext = new DMUUserContext( mxContext );                             
            dmuContext.start();         
            DMUIValidationAuthoring    ValidationAuthoringServiceItf = DMUValidationServices.getValidationAuthoringItf(dmuContext );
            DMUResult RResult = ValidationAuthoringServiceItf.addHighlight(sValidationId, pathMarkupRepRefPathIds, iPresentationRating, sSlideId, sName, sDescription);
            dmuContext.stop();                                           
                                                       
            // Normal end        
            return Response.ok(RResult.getResponse().toString()).build();
        }
    }

    @POST
    @Path("/setImpactedCheckOnHighlight")
    @Produces({ "application/json", "application/ds-json" } )
    public Response setImpactedCheckOnHighlight(@Context HttpServletRequest hsrequest ) throws Exception{
        // Links one or more checks to a highlight after a Case2 check on the highlight's
        // validation.
        try (matrix.db.Context mxContext = getAuthenticatedContext(hsrequest, true);){
            // First extract string from Http input
            InputStream inStream = hsrequest.getInputStream( );
            JsonReader jsrRequestReader = Json.createReader(inStream);
            JsonObject jsRequestObject = jsrRequestReader.readObject();
            // then process entry :
            // Read request parameters to process
            JsonArray jsaCheckIds = null;
            if (jsRequestObject.containsKey( "sCheckIds" ))
                jsaCheckIds = jsRequestObject.getJsonArray( "sCheckIds" );
            // The array is sized from sCheckIds before the highlight id is read; the ids are
            // filled in below in the same order.
            String[] pathCheckIds = new String[jsaCheckIds.size()];
            String sHighlightId = null;            
            if (jsRequestObject.containsKey( "sHighlightId" ))
                sHighlightId = jsRequestObject.getString( "sHighlightId" );
            for (int i = 0; i < jsaCheckIds.size(); i++)
                pathCheckIds[i] = jsaCheckIds.getString( i );
            // A highlight's validation is found through its V_Owner port, whereas checks and
            // validated entries use a V_Owner connection; picking the wrong relationship here
            // would give an empty owner id.
            String sValidationId = MqlUtil.mqlCommand( mxContext, "print bus $1 select $2 dump", new String[]{sHighlightId, "relationship[VPLMrel/PLMPort/V_Owner].from.physicalid"} );
            // Now we can launch the service
            // Call the role verification method
            Boolean bRightToModify = testModify( mxContext, sValidationId, "Case2" );
            // All checks in the list are governed by the one highlight's validation; their own
            // owners are not examined.
            if (!bRightToModify) {
              return( Response.serverError().entity("Service Error").build() );
            }
            DMUUserContext     dmuContext = new DMUUserContext( mxContext );                             
            dmuContext.start();         
            DMUIValidationAuthoring    ValidationAuthoringServiceItf = DMUValidationServices.getValidationAuthoringItf(dmuContext );
            DMUResult RResult = ValidationAuthoringServiceItf.setImpactedCheckOnHighlight(pathCheckIds, sHighlightId);
            dmuContext.stop();                                           
                                                       
            // Normal end        
            return Response.ok(RResult.getResponse().toString()).build();
        }
    }

    @POST
    @Path("/removeImpactedCheckOnHighlight")
    @Produces({ "application/json", "application/ds-json" } )
    public Response removeImpactedCheckOnHighlight(@Context HttpServletRequest hsrequest ) throws Exception{
        // Unlinks one check from a highlight; rights come from the highlight's validation only.
        try (matrix.db.Context mxContext = getAuthenticatedContext(hsrequest, true);){
            // First extract string from Http input
            InputStream inStream = hsrequest.getInputStream( );
            JsonReader jsrRequestReader = Json.createReader(inStream);
            JsonObject jsRequestObject = jsrRequestReader.readObject();
            // then process entry :
            // Read request parameters to process
            String sCheckId = null;
            if (jsRequestObject.containsKey( "sCheckId" ))
                sCheckId = jsRequestObject.getString( "sCheckId" );
            String sHighlightId = null;            
            if (jsRequestObject.containsKey( "sHighlightId" ))
                sHighlightId = jsRequestObject.getString( "sHighlightId" );
            // Now we can launch the service
            // Call the role verification method
            String sValidationId = MqlUtil.mqlCommand( mxContext, "print bus $1 select $2 dump", new String[]{sHighlightId, "relationship[VPLMrel/PLMPort/V_Owner].from.physicalid"} );
            // Same Case2 rule as setImpactedCheckOnHighlight, so a caller allowed to link a check
            // can also unlink it.
            Boolean bRightToModify = testModify( mxContext, sValidationId, "Case2" );
            if (!bRightToModify) {
              return( Response.serverError().entity("Service Error").build() );
            }
            DMUUserContext     dmuContext = new DMUUserContext( mxContext );                             
            dmuContext.start();         
            DMUIValidationAuthoring    ValidationAuthoringServiceItf = DMUValidationServices.getValidationAuthoringItf(dmuContext );
            DMUResult RResult = ValidationAuthoringServiceItf.removeImpactedCheckOnHighlight(sCheckId, sHighlightId);
            dmuContext.stop();                                           
                                                       
            // Normal end        
            return Response.ok(RResult.getResponse().toString()).build();
        }
    }

    @POST
    @Path("/changeSlideOnHighlight")
    @Produces({ "application/json", "application/ds-json" } )
    public Response changeSlideOnHighlight(@Context HttpServletRequest hsrequest ) throws Exception{
        // Moves a highlight to another slide after a Case2 check on its validation found through
        // the V_Owner port.
        try (matrix.db.Context mxContext = getAuthenticatedContext(hsrequest, true);){
            // First extract string from Http input
            InputStream inStream = hsrequest.getInputStream( );
            JsonReader jsrRequestReader = Json.createReader(inStream);
            JsonObject jsRequestObject = jsrRequestReader.readObject();
            // then process entry :
            // Read request parameters to process
            String sHighlightId = null;            
            if (jsRequestObject.containsKey( "sHighlightId" ))
                sHighlightId = jsRequestObject.getString( "sHighlightId" );
            String sSlideId = null;
            if (jsRequestObject.containsKey( "sSlideId" ))
                sSlideId = jsRequestObject.getString( "sSlideId" );
            // Now we can launch the service
            // Call the role verification method
            String sValidationId = MqlUtil.mqlCommand( mxContext, "print bus $1 select $2 dump", new String[]{sHighlightId, "relationship[VPLMrel/PLMPort/V_Owner].from.physicalid"} );
            Boolean bRightToModify = testModify( mxContext, sValidationId, "Case2" );
            if (!bRightToModify) {
              return( Response.serverError().entity("Service Error").build() );
            }
            DMUUserContext     dmuContext = new DMUUserContext( mxContext );                             
            dmuContext.start();         
            DMUIValidationAuthoring    ValidationAuthoringServiceItf = DMUValidationServices.getValidationAuthoringItf(dmuContext );
            // The slide id may be null when absent; the service receives it unchanged.
            DMUResult RResult = ValidationAuthoringServiceItf.changeSlideOnHighlight(sHighlightId, sSlideId);
            dmuContext.stop();                                           
                                                       
            // Normal end        
            return Response.ok(RResult.getResponse().toString()).build();
        }
    }

    @POST
    @Path("/modifyAttributes")
    @Produces({ "application/json", "application/ds-json" } )
    public Response modifyAttributes(@Context HttpServletRequest hsrequest ) throws Exception{
        // Changes attributes on several objects, filtering each attribute by the rights rule that
        // fits it and reporting the objects that were changed.
        try (matrix.db.Context mxContext = getAuthenticatedContext(hsrequest, true);){
            // First extract JSon Object from Http input
            InputStream inStream = hsrequest.getInputStream( );
            JsonReader jsrRequestReader = Json.createReader(inStream);
            JsonObject jsRequestObject = jsrRequestReader.readObject();
            // then process entry :
            // Read request parameters to process
            JsonArray jsaObjects = null;
            // Expects {"listObjects":[{"sObjectId":..., "sListOfAttributesToModify":[{...},...]},
            // ...]}.
            if (jsRequestObject.containsKey( "listObjects" ))
                jsaObjects = jsRequestObject.getJsonArray( "listObjects" );
            JsonArrayBuilder jsaBObjects = Json.createArrayBuilder();
            // For Each object
            DMUUserContext     dmuContext = new DMUUserContext( mxContext );                             
            // The DMU context is started before the loop, because every object's attribute change
            // goes through the same interface instance.
            dmuContext.start();         
            DMUIValidationAuthoring    ValidationAuthoringServiceItf = DMUValidationServices.getValidationAuthoringItf(dmuContext );
            for (int i = 0; i < jsaObjects.size(); i++)
            {
                JsonObject jsoTempObject = jsaObjects.getJsonObject( i );
                String sObjectId = null;
                if (jsoTempObject.containsKey( "sObjectId" ))
                    sObjectId = jsoTempObject.getString( "sObjectId" );
                // The object's type chooses the rights rule below, so it is read once per object
                // and compared exactly against type names.
                String sObjectType = MqlUtil.mqlCommand( mxContext, "print bus $1 select $2 dump", new String[]{sObjectId, "type"} );
                // The rights are those of the validation that owns the object
                String sValidationId = getValidationId( mxContext, sObjectId );
                // Rights are judged against the root validation found by getValidationId, so the
                // validation itself and anything nested under it use the same owner and state.
                JsonArray jsaListOfAttributesToModify = null;
                if (jsoTempObject.containsKey( "sListOfAttributesToModify" ))
                    jsaListOfAttributesToModify = jsoTempObject.getJsonArray( "sListOfAttributesToModify" );
                // Now we can launch the service
                // Prepare attributes Array
                JsonArrayBuilder jsaBAttributesToModify = Json.createArrayBuilder(); 
                // Each attribute entry is tested on its own, and entries that fail are dropped
                // silently rather than failing the request; testModify reruns its three attribute
                // queries for every entry.
                for (int j = 0; j < jsaListOfAttributesToModify.size(); j++)
                {
                    Boolean bRightToModify;
                    JsonObject jsoAttribute = jsaListOfAttributesToModify.getJsonObject(j);
                    // The order of branches sets precedence: an sValidationState key always uses
                    // Case3, whatever the object type. Case3 skips the InProgress test, so the
                    // validation state can be changed while it is not InProgress, provided the
                    // lifecycle state is IN_WORK.
                    if (jsoAttribute.containsKey( "sValidationState" ))
                    {   
                        // Call the role verification method
                        bRightToModify = testModify( mxContext, sValidationId, "Case3" );
                        if (bRightToModify) 
                            jsaBAttributesToModify.add( jsaListOfAttributesToModify.getJsonObject( j) );             
                    }
                    else if (jsoAttribute.containsKey( "iCheckState" ) || sObjectType.equals( "DMUValidationExposedPresentation" ))
                    {   
                        // Call the role verification method
                        bRightToModify = testModify( mxContext, sValidationId, "Case2" );
                        if (bRightToModify) 
                            jsaBAttributesToModify.add( jsaListOfAttributesToModify.getJsonObject( j) );             
                    }
                    else if (sObjectType.equals( "DMUValidationCheck" ))
                    {   
                        // Call the role verification method
                        bRightToModify = testModify( mxContext, sValidationId, "Case1" );
                        if (bRightToModify) 
                            jsaBAttributesToModify.add( jsaListOfAttributesToModify.getJsonObject( j) );             
                    }
                    else
                    {   
                        // Call the role verification method: markups and replies by the rule they are added by, other objects by the highlights' rule
                        bRightToModify = testModify( mxContext, sValidationId, sObjectType.equals( "DMUValidationReviewReference" ) ? "Case4" : "Case2" );
                        if (bRightToModify) 
                            jsaBAttributesToModify.add( jsaListOfAttributesToModify.getJsonObject( j) );             
                    }
                }
                // Call the Modifying attribute service
                JsonArray jsaAttributesToModify = jsaBAttributesToModify.build();
                // An object whose attributes were all refused is skipped entirely, so it gets no
                // service call and no entry in the output.
                if (!jsaAttributesToModify.isEmpty())
                {
                   DMUResult RResult = ValidationAuthoringServiceItf.modifyAttributes(sObjectId, jsaAttributesToModify);
                   jsaBObjects.add(RResult.getResponse());
                }
            }
            dmuContext.stop();                                           
                                                       
            // Normal end  
            JsonObjectBuilder job = Json.createObjectBuilder();
            // Now create the Json Output Object
            JsonArray jsaModifiedObjects = jsaBObjects.build(); 
            // If at least one object was modified, the response lists only those objects' results;
            // if none was, the whole request is answered as a server error even when nothing
            // failed.
            if (!jsaModifiedObjects.isEmpty())
            {
               job.add("modifiedObjects", jsaModifiedObjects);
               JsonObject jsOutputObject = job.build();        
               return Response.ok(jsOutputObject.toString()).build();
            }
            else
            {
                return( Response.serverError().entity("Service Error").build() );
            }
        }
    }

    @POST
    @Path("/deleteObject")
    @Produces({ "application/json", "application/ds-json" } )
    public Response deleteObject(@Context HttpServletRequest hsrequest ) throws Exception{
        // Deletes several objects in one service call, only after every object has passed its
        // type-specific rights check.
        try (matrix.db.Context mxContext = getAuthenticatedContext(hsrequest, true);){
            // First extract string from Http input
            InputStream inStream = hsrequest.getInputStream( );
            JsonReader jsrRequestReader = Json.createReader(inStream);
            JsonObject jsRequestObject = jsrRequestReader.readObject();
            // then process entry :
            // Read request parameters to process
            JsonArray jsaObjectIds = null;
            if (jsRequestObject.containsKey( "sObjectIds" ))
                jsaObjectIds = jsRequestObject.getJsonArray( "sObjectIds" );
            // The ids are copied in order into the array later handed to the service, and each is
            // checked in the same pass.
            String[] pathObjectIds = new String[jsaObjectIds.size()];
            // Rights for all objects are checked in this loop before anything is deleted, so the
            // first refusal returns an error and none of the objects are deleted.
            for (int i = 0; i < jsaObjectIds.size(); i++)
            {
                pathObjectIds[i] = jsaObjectIds.getString( i );
                // The type read here selects the rule: checks use Case1, exposed presentations
                // Case2, review references their own rule and anything else Case2.
                String sObjectType = MqlUtil.mqlCommand( mxContext, "print bus $1 select $2 dump", new String[]{pathObjectIds[i], "type"} );
                // The rights are those of the validation that owns the object
                String sValidationId = getValidationId( mxContext, pathObjectIds[i] );
                // The current user name is compared below with the review reference's owner.
                String sUser = mxContext.getUser();
                if (sObjectType.equals( "DMUValidationCheck" ))
                {
                      // Call the role verification method for this case
                      Boolean bRightToModify = testModify( mxContext, sValidationId, "Case1" );
                      if (!bRightToModify) {
                          return( Response.serverError().entity("Service Error").build() );
                      }
                }
                else if (sObjectType.equals( "DMUValidationExposedPresentation" ))
                {
                      // Call the role verification method for this case
                      Boolean bRightToModify = testModify( mxContext, sValidationId, "Case2" );
                      if (!bRightToModify) {
                          return( Response.serverError().entity("Service Error").build() );
                      }
                }
                else if (sObjectType.equals( "DMUValidationReviewReference" ))
                {
                      // For review references, the object's own owner matters, not the
                      // validation's owner checked inside testModify.
                      String sOwner = MqlUtil.mqlCommand( mxContext, "print bus $1 select $2 dump", new String[]{pathObjectIds[i], "owner"} );
                      String sRestrictedEdition = MqlUtil.mqlCommand( mxContext, "print bus $1 select $2 dump", new String[]{sValidationId, "attribute[DMUValidationValidation.V_Validation_RestrictedEdition]"} );
                      // When restricted edition is not activated, a review reference passes with
                      // no check at all; when it is activated, the caller must own the reference,
                      // pass Case4 and find no attached review instance.
                      if (sRestrictedEdition.equals( "Activated" ))
                      {
                          // A user who does not own the review reference is refused even if
                          // testModify would let them through.
                          if (sOwner.equals( sUser ))
                          {
                             Boolean bRightToModify = testModify( mxContext, sValidationId, "Case4" );
                             if (!bRightToModify)
                                return( Response.serverError().entity("Service Error").build() );
                             else
                             { 
                                 // Test if there is no Instances attached
                                 try 
                                 { 
                                     // Only the existence of a result matters below, so these
                                     // selects define what each row would carry, not what is
                                     // tested.
                                     StringList objectSelects = new StringList( ); 
                                     objectSelects.add( "physicalid" ); 
                                     objectSelects.add( "attribute[PLMEntity.V_Name]" ); 
                                     objectSelects.add( "relationship[DMUValidationReviewInstance]" ); 
                                     StringList relSelects = new StringList( ); 
                                     relSelects.add( "from.physicalid" ); 
                                     relSelects.add( "physicalid" ); 
                                     String sRelWhere = ""; 
                                     String sObjWhere = ""; 
                                     String sRelationship = "DMUValidationReviewInstance"; 
                                     String sType = "*"; 
                                     boolean getTo = false; 
                                     boolean getFrom = true; 
                                     StringList filteringFields = null; 
                                     // The expansion may go down to 60 levels, though hasNext only
                                     // asks whether a first DMUValidationReviewInstance result
                                     // exists.
                                     Integer maxLevel = 60; 
                                     BusinessObject lBobject = new BusinessObject( pathObjectIds[i]); 
                                     // A non-update transaction is opened for the expansion and
                                     // committed after the iterator is closed.
                                     mxContext.start( false ); 
                                     // Expands the review reference along
                                     // DMUValidationReviewInstance relationships of any type and
                                     // object, with getTo false and getFrom true and no where
                                     // clauses.
                                     ExpansionIterator expansionItr = lBobject.getExpansionIterator(mxContext, sRelationship, sType, objectSelects, 
                                           relSelects, getTo, getFrom, (short) 0, sRelWhere, sObjWhere, (short) 0, true, false, 
                                           maxLevel.shortValue(), true, filteringFields); 
                                     try 
                                     { 
                                        // Any expansion result means an instance is still
                                        // attached, so the whole delete is refused.
                                        if (expansionItr.hasNext()) 
                                            return( Response.serverError().entity("Service Error").build() );
                                     } 
                                      catch ( Exception exception ) 
                                     {throw new Exception( exception); } 
                                     finally 
                                     { 
                                        // The iterator is closed in finally so it is released on a
                                        // refusal and on an exception alike.
                                        expansionItr.close(); 
                                     } 
                                     // Closes the read transaction opened for the expansion before
                                     // moving to the next id.
                                     mxContext.commit(); 
                                  } 
                                  catch ( Exception e ) 
                                  {throw new Exception( e);} 
                             }
                          }
                          else
                              return( Response.serverError().entity("Service Error").build() );
                      }
                }
                else
                {
                      // Call the role verification method for the other objects
                      Boolean bRightToModify = testModify( mxContext, sValidationId, "Case2" );
                      if (!bRightToModify) {
                          return( Response.serverError().entity("Service Error").build() );
                      }
                }
            }
            // Now we can launch the service
            DMUUserContext     dmuContext = new DMUUserContext( mxContext );                             
            dmuContext.start();         
            DMUIValidationAuthoring    ValidationAuthoringServiceItf = DMUValidationServices.getValidationAuthoringItf(dmuContext );
            DMUResult RResult = ValidationAuthoringServiceItf.deleteObject(pathObjectIds);
            dmuContext.stop();                                           
                                                       
            // Normal end        
            return Response.ok(RResult.getResponse().toString()).build();
        }
    }

    @POST
    @Path("/getCheckinTicket")
    @Produces({ "application/json", "application/ds-json" } )
    public Response getCheckinTicket(@Context HttpServletRequest hsrequest ) throws Exception{
        // Issues a check-in ticket for a given type, guarded by the restricted-edition rules of
        // the validation that owns the target object.
        try (matrix.db.Context mxContext = getAuthenticatedContext(hsrequest, true);){
            // First extract string from Http input
            InputStream inStream = hsrequest.getInputStream( );
            JsonReader jsrRequestReader = Json.createReader(inStream);
            JsonObject jsRequestObject = jsrRequestReader.readObject();
            // then process entry :
            // Read request parameters to process
            String sObjectType = null;            
            if (jsRequestObject.containsKey( "sObjectType" ))
                sObjectType = jsRequestObject.getString( "sObjectType" );
            String sObjectId = null;            
            if (jsRequestObject.containsKey( "sObjectId" ))
                sObjectId = jsRequestObject.getString( "sObjectId" );
            // The rights are those of the validation that owns the object
            String sValidationId = getValidationId( mxContext, sObjectId );
            // The owner is read from the object itself through BusinessObject, not from its
            // validation.
            BusinessObject bus = new BusinessObject(sObjectId);
            String sOwner = bus.getOwner( mxContext ).getName();
            String sUser = mxContext.getUser();
            String sRestrictedEdition = MqlUtil.mqlCommand( mxContext, "print bus $1 select $2 dump", new String[]{sValidationId, "attribute[DMUValidationValidation.V_Validation_RestrictedEdition]"} );
            // Without an activated restricted edition no check runs; with it, the caller must own
            // the object and the validation must pass Case4 (InProgress and IN_WORK).
            if (sRestrictedEdition.equals( "Activated" ))
            {
                 if (!sOwner.equals( sUser ))
                     return( Response.serverError().entity("Service Error").build() );
                 // Call the role verification method
                 Boolean bRightToModify = testModify( mxContext, sValidationId, "Case4" );
                 if (!bRightToModify)
                    return( Response.serverError().entity("Service Error").build() );
            }
            // Now we can launch the service
            DMUUserContext     dmuContext = new DMUUserContext( mxContext );                             
            dmuContext.start();         
            // Only the object type goes to the check-in manager; the object id was needed only for
            // the rights check.
            DMUResult RResult = DMUAuthoringServices.getCheckinManager(dmuContext ).getCheckinTicket(sObjectType);
            dmuContext.stop();                                           
                                                       
            // Normal end        
            return Response.ok(RResult.getResponse().toString()).build();
        }
    }

    @POST
    @Path("/checkinStreamInfo")
    @Produces({ "application/json", "application/ds-json" } )
    public Response checkinStreamInfo(@Context HttpServletRequest hsrequest ) throws Exception{
        // Records check-in stream information for an object; this endpoint performs no rights
        // check.
        try (matrix.db.Context mxContext = getAuthenticatedContext(hsrequest, true);){
            // First extract string from Http input
            InputStream inStream = hsrequest.getInputStream( );
            JsonReader jsrRequestReader = Json.createReader(inStream);
            JsonObject jsRequestObject = jsrRequestReader.readObject();
            // then process entry :
            // Read request parameters to process
            String sObjectId = null;            
            if (jsRequestObject.containsKey( "sObjectId" ))
                sObjectId = jsRequestObject.getString( "sObjectId" );
            String sReceipt = null;            
            if (jsRequestObject.containsKey( "sReceipt" ))
                sReceipt = jsRequestObject.getString( "sReceipt" );
            String sJsonStream = null;            
            if (jsRequestObject.containsKey( "sJsonStream" ))
                sJsonStream = jsRequestObject.getString( "sJsonStream" );
            String sCorrelationId = null;
            if (jsRequestObject.containsKey( "sCorrelationId" ))
                sCorrelationId = jsRequestObject.getString( "sCorrelationId" );
            String sFileName = null;
            if (jsRequestObject.containsKey( "sFileName" ))
                sFileName = jsRequestObject.getString( "sFileName" );
            String sPersistencyType = null;
            if (jsRequestObject.containsKey( "sPersistencyType" ))
                sPersistencyType = jsRequestObject.getString( "sPersistencyType" );
            String sPersistencyName = null;
            if (jsRequestObject.containsKey( "sPersistencyName" ))
                sPersistencyName = jsRequestObject.getString( "sPersistencyName" );
            // Now we can launch the service
            DMUUserContext     dmuContext = new DMUUserContext( mxContext );                             
            dmuContext.start();         
            // All seven values are passed as read, so absent keys arrive as null.
            DMUResult RResult = DMUAuthoringServices.getCheckinManager(dmuContext ).checkinStreamInfo(sObjectId, sReceipt, sJsonStream, sCorrelationId, sFileName, sPersistencyType, sPersistencyName);
            dmuContext.stop();                                           
                                                       
            // Normal end        
            return Response.ok(RResult.getResponse().toString()).build();
        }
    }

    @POST
    @Path("/generateName")
    @Produces({ "application/json", "application/ds-json" } )
    public Response generateName(@Context HttpServletRequest hsrequest ) throws Exception{
        // Generates one name per requested type and returns them in request order.
        try (matrix.db.Context mxContext = getAuthenticatedContext(hsrequest, true);){
            // First extract JSon Object from Http input
            InputStream inStream = hsrequest.getInputStream( );
            JsonReader jsrRequestReader = Json.createReader(inStream);
            JsonObject jsRequestObject = jsrRequestReader.readObject();
            // then process entry :
            // Read request parameters to process
            JsonArray jsaObjects = null;
            // Expects {"sListTypeName":[{"sTypeName":...}, ...]}; an element without sTypeName
            // produces a call with a null type name.
            if (jsRequestObject.containsKey( "sListTypeName" ))
                jsaObjects = jsRequestObject.getJsonArray( "sListTypeName" );
            JsonArrayBuilder jsaBObjects = Json.createArrayBuilder();
            // For Each object
            DMUUserContext     dmuContext = new DMUUserContext( mxContext );                             
            dmuContext.start();         
            // One object factory, taken from the started DMU context, serves every element of the
            // loop.
            DMUIObjectFactory  objectFactorySvcItf = DMUAuthoringServices.getObjectFactory( dmuContext );
            for (int i = 0; i < jsaObjects.size(); i++)
            {
                JsonObject jsoTempObject = jsaObjects.getJsonObject( i );
                String sTypeName = null;
                if (jsoTempObject.containsKey( "sTypeName" ))
                    sTypeName = jsoTempObject.getString( "sTypeName" );
                // Now we can launch the service
                DMUResult RResult = objectFactorySvcItf.generateName(sTypeName);
                // Add Json Object in Array 
                jsaBObjects.add(RResult.getResponse());
            }
            dmuContext.stop();                                           
                                                       
            // Normal end  
            JsonObjectBuilder job = Json.createObjectBuilder();
            // Now create the Json Output Object
            job.add("listNames", jsaBObjects);
            // Output shape: {"listNames":[r1, r2, ...]}, one response per input element in input
            // order.
            JsonObject jsOutputObject = job.build();        
            return Response.ok(jsOutputObject.toString()).build();
        }
    }

    @POST
    @Path("/getDosUploadTicket")
    @Produces({ "application/json", "application/ds-json" } )
    public Response getDosUploadTicket(@Context HttpServletRequest hsrequest ) throws Exception{
        // Asks the DOS check-in manager for an upload ticket; bucket, file and tenant are passed
        // as read, with no rights check.
        try (matrix.db.Context mxContext = getAuthenticatedContext(hsrequest, true);){
            // First extract string from Http input
            InputStream inStream = hsrequest.getInputStream( );
            JsonReader jsrRequestReader = Json.createReader(inStream);
            JsonObject jsRequestObject = jsrRequestReader.readObject();
            // then process entry :
            // Read request parameters to process
            String sBucketName = null;            
            if (jsRequestObject.containsKey( "sBucketName" ))
                sBucketName = jsRequestObject.getString( "sBucketName" );
            String sFileId = null;
            if (jsRequestObject.containsKey( "sFileId" ))
                sFileId = jsRequestObject.getString( "sFileId" );
            String sTenant = null;
            if (jsRequestObject.containsKey( "sTenant" ))
                sTenant = jsRequestObject.getString( "sTenant" );
            // Now we can launch the service
            DMUUserContext     dmuContext = new DMUUserContext( mxContext );                             
            dmuContext.start();     
            DMUResult RResult = DMUAuthoringServices.getDOSCheckinManager(dmuContext).getDosUploadTicket(sBucketName, sFileId, sTenant);
            dmuContext.stop();                                           
                                                       
            // Normal end        
            return Response.ok(RResult.getResponse().toString()).build();
        }
    }

    @POST
    @Path("/getDosDownloadUrl")
    @Produces({ "application/json", "application/ds-json" } )
    public Response getDosDownloadUrl(@Context HttpServletRequest hsrequest ) throws Exception{
        // Same inputs as the upload ticket, returning a download URL from the DOS check-in
        // manager.
        try (matrix.db.Context mxContext = getAuthenticatedContext(hsrequest, true);){
            // First extract string from Http input
            InputStream inStream = hsrequest.getInputStream( );
            JsonReader jsrRequestReader = Json.createReader(inStream);
            JsonObject jsRequestObject = jsrRequestReader.readObject();
            // then process entry :
            // Read request parameters to process
            String sBucketName = null;            
            if (jsRequestObject.containsKey( "sBucketName" ))
                sBucketName = jsRequestObject.getString( "sBucketName" );
            String sFileId = null;
            if (jsRequestObject.containsKey( "sFileId" ))
                sFileId = jsRequestObject.getString( "sFileId" );
            String sTenant = null;
            if (jsRequestObject.containsKey( "sTenant" ))
                sTenant = jsRequestObject.getString( "sTenant" );
            // Now we can launch the service
            DMUUserContext     dmuContext = new DMUUserContext( mxContext );                             
            dmuContext.start();         
            DMUResult RResult = DMUAuthoringServices.getDOSCheckinManager(dmuContext).getDosDownloadUrl(sBucketName, sFileId, sTenant);
            dmuContext.stop();                                           
                                                       
            // Normal end        
            return Response.ok(RResult.getResponse().toString()).build();
        }
    }

    @POST
    @Path("/getDosCommit")
    @Produces({ "application/json", "application/ds-json" } )
    public Response getDosCommit(@Context HttpServletRequest hsrequest ) throws Exception{
        try (matrix.db.Context mxContext = getAuthenticatedContext(hsrequest, true);){
            // getSession(false) returns the existing HTTP session or null when there is none; it
            // never creates one, and the value is handed to getDosCommit as is.
            HttpSession session = hsrequest.getSession(false);
            // First extract string from Http input
            InputStream inStream = hsrequest.getInputStream( );
            JsonReader jsrRequestReader = Json.createReader(inStream);
            JsonObject jsRequestObject = jsrRequestReader.readObject();
            // then process entry :
            // Read request parameters to process
            String sTenant = null;            
            if (jsRequestObject.containsKey( "sTenant" ))
                sTenant = jsRequestObject.getString( "sTenant" );
            String sReceipt = null;
            if (jsRequestObject.containsKey( "sReceipt" ))
                sReceipt = jsRequestObject.getString( "sReceipt" );

            // Now we can launch the service
            DMUUserContext     dmuContext = new DMUUserContext( mxContext );                             
            dmuContext.start();     
            // The commit is identified by tenant and receipt only; no bucket or file id is read
            // for it.
            DMUResult RResult = DMUAuthoringServices.getDOSCheckinManager(dmuContext).getDosCommit(sTenant, sReceipt, session);
            dmuContext.stop();                                           
                                                       
            // Normal end        
            return Response.ok(RResult.getResponse().toString()).build();
        }
    }

    @POST
    @Path("/deleteFile")
    @Produces({ "application/json", "application/ds-json" } )
    public Response deleteFile(@Context HttpServletRequest hsrequest ) throws Exception{
        try (matrix.db.Context mxContext = getAuthenticatedContext(hsrequest, true);){
            // As in getDosCommit, the existing session or null is passed to the manager.
            HttpSession session = hsrequest.getSession(false);
            // First extract string from Http input
            InputStream inStream = hsrequest.getInputStream( );
            JsonReader jsrRequestReader = Json.createReader(inStream);
            JsonObject jsRequestObject = jsrRequestReader.readObject();
            // then process entry :
            // Read request parameters to process
            String sBucketName = null;
            if (jsRequestObject.containsKey( "sBucketName" ))
                sBucketName = jsRequestObject.getString( "sBucketName" );
            String sFileId = null;            
            if (jsRequestObject.containsKey( "sFileId" ))
                sFileId = jsRequestObject.getString( "sFileId" );
            String sTenant = null;
            if (jsRequestObject.containsKey( "sTenant" ))
                sTenant = jsRequestObject.getString( "sTenant" );

            // Now we can launch the service
            DMUUserContext     dmuContext = new DMUUserContext( mxContext );                             
            dmuContext.start();     
            // Deletes a stored file through the DOS manager with no rights check in this endpoint.
            DMUResult RResult = DMUAuthoringServices.getDOSCheckinManager(dmuContext).deleteFile(sBucketName, sFileId, sTenant, session);
            dmuContext.stop();                                           
                                                       
            // Normal end        
            return Response.ok(RResult.getResponse().toString()).build();
        }
    }

    @POST
    @Path("/notify")
    @Produces({ "application/json", "application/ds-json" } )

    public Response notify(@Context HttpServletRequest hsrequest ) throws Exception{
        // Sends a notification about a validation to listed persons and groups.
        try (matrix.db.Context mxContext = getAuthenticatedContext(hsrequest, true);){
            HttpSession session = hsrequest.getSession(false);
            // First extract string from Http input
            InputStream inStream = hsrequest.getInputStream( );
            JsonReader jsrRequestReader = Json.createReader(inStream);
            JsonObject jsRequestObject = jsrRequestReader.readObject();
            // then process entry :
            // Read request parameters to process
            String sNotifId = null;
            if (jsRequestObject.containsKey( "sNotifId" ))
                sNotifId = jsRequestObject.getString( "sNotifId" );
            JsonArray jsaListUsers = null;            
            if (jsRequestObject.containsKey( "sListUsers" ))
                jsaListUsers = jsRequestObject.getJsonArray( "sListUsers" );
            StringList slUsers = new StringList();
            StringList slGroups = new StringList();
            // Each entry of sListUsers is an object with id and type; "person" ids go to the user
            // list, "group" ids to the group list, and any other or missing type is ignored.
            if (jsaListUsers != null)
            {
               for (int i = 0; i < jsaListUsers.size(); i++)
               {
                   JsonObject jsoTempObject = jsaListUsers.getJsonObject( i );
                   String sId = null;
                   if (jsoTempObject.containsKey( "id" ))
                       sId = jsoTempObject.getString( "id" );
                   String sTypes = null;            
                   if (jsoTempObject.containsKey( "type" ))
                       sTypes = jsoTempObject.getString( "type" );
                   // Comparing the constant first keeps a missing type (null) from throwing; an
                   // entry with a matching type but no id adds null.
                   if ("person".equals( sTypes ))
                       slUsers.add( sId );
                   else if ("group".equals( sTypes ))
                       slGroups.add( sId );
               }
            }
            String sValidationId = null;
            if (jsRequestObject.containsKey( "sValidationId" ))
                sValidationId = jsRequestObject.getString( "sValidationId" );
            String sContextId = null;            
            if (jsRequestObject.containsKey( "sContextId" ))
                sContextId = jsRequestObject.getString( "sContextId" );
            String sCommentId = null;
            if (jsRequestObject.containsKey( "sCommentId" ))
                sCommentId = jsRequestObject.getString( "sCommentId" );
            String sDevAppId = null;
            if (jsRequestObject.containsKey( "sDevAppId" ))
                sDevAppId = jsRequestObject.getString( "sDevAppId" );
            
            // The parameters object collects every value read above, and the notification manager
            // receives only this object.
            DMUNotificationParams notifParams = new DMUNotificationParams();
            notifParams.setNotifId(sNotifId);
            notifParams.setTargetPersons(slUsers);
            notifParams.setTargetGroups(slGroups);
            // The validation id is stored as the link id of the notification.
            notifParams.setObjectLinkId(sValidationId);
            notifParams.setValidationContextId(sContextId);
            notifParams.setCommentId(sCommentId);
            notifParams.setDevAppId(sDevAppId);
            

            // Now we can launch the service
            DMUUserContext     dmuContext = new DMUUserContext( mxContext );                             
            dmuContext.start();     
            DMUResult RResult = DMUAuthoringServices.getDMUNotificationManager(dmuContext).notify(notifParams);
            dmuContext.stop();                                           
                                                       
            // Normal end        
            return Response.ok(RResult.getResponse().toString()).build();
        }
    }

    /**
     * Returns true when the caller may act on the validation under the named rule. It reads the
     * role and user from the context and, through three print queries, the validation's owner,
     * restricted-edition attribute and validation-state attribute. A validation whose restricted
     * edition is not exactly "Activated" allows every rule, and an unknown rule name also falls
     * through to true.
     */
    private static Boolean testModify( matrix.db.Context mxContext, String sValidationId, String sCase )throws Exception
    {
        // Roles are tested below with contains, so any role string that includes the given role
        // name matches.
        String sRole = mxContext.getRole();
        String sUser = mxContext.getUser();
        String sOwner = MqlUtil.mqlCommand( mxContext, "print bus $1 select $2 dump", new String[]{sValidationId, "owner"} );
        String sRestrictedEdition = MqlUtil.mqlCommand( mxContext, "print bus $1 select $2 dump", new String[]{sValidationId, "attribute[DMUValidationValidation.V_Validation_RestrictedEdition]"} );
        String sState = MqlUtil.mqlCommand( mxContext, "print bus $1 select $2 dump", new String[]{sValidationId, "attribute[DMUValidationValidation.V_ValidationState]"} );
                
        // Everything below applies only to activated restricted edition. Example: with it
        // activated, a non-owner whose role contains VPLMProjectLeader fails Case1 but can pass
        // Case2 while the state is InProgress and the lifecycle state is IN_WORK.
        if (sRestrictedEdition.equals( "Activated" ))
        {
            // Case1 admits the owner or a project administrator, needs the InProgress validation
            // state and requires the current lifecycle state to be PRIVATE.
            if (sCase.equals( "Case1" ))
            {
                if (sOwner.equals( sUser ) || sRole.contains( "VPLMProjectAdministrator" )) {
                    if (sState.equals( "InProgress" )) 
                    {
                        try 
                        { 
                           BusinessObject lBobject = new BusinessObject( sValidationId); 
                           // Of the lifecycle states only the current one is compared; if none is
                           // marked current, the loop ends without refusing and the method returns
                           // true.
                           Iterator itStates = lBobject.getStates( mxContext ).iterator(); 
                           while ( itStates.hasNext()) 
                           { 
                               State lState = (State) itStates.next();
                               if ( lState.isCurrent()) 
                               { 
                                  String stateName = lState.getName(); 
                                  if (!stateName.equals( "PRIVATE" ))
                                     return false;
                               } 
                           } 
                        }
                        catch ( Exception e )
                        { 
                           // Any failure while reading states is wrapped in a FrameworkException
                           // and thrown to the endpoint rather than treated as a refusal.
                           throw new FrameworkException( e ); 
                        }
                    }
                    else
                       return false;
                }
                else
                   return false;
            }
            else if (sCase.equals( "Case2" ))
            {
                // Case2 also admits a project leader, needs the InProgress validation state and
                // requires the current lifecycle state to be IN_WORK.
                if (sOwner.equals( sUser ) || sRole.contains( "VPLMProjectAdministrator" ) || sRole.contains( "VPLMProjectLeader" )) {
                    if (sState.equals( "InProgress" )) 
                    {
                        try 
                        { 
                           BusinessObject lBobject = new BusinessObject( sValidationId); 
                           Iterator itStates = lBobject.getStates( mxContext ).iterator(); 
                           while ( itStates.hasNext()) 
                           { 
                               State lState = (State) itStates.next();
                               if ( lState.isCurrent()) 
                               { 
                                  String stateName = lState.getName(); 
                                  if (!stateName.equals( "IN_WORK" ))
                                     return false;
                               } 
                           } 
                        }
                        catch ( Exception e )
                        { 
                           throw new FrameworkException( e ); 
                        }
                    }
                    else
                       return false;
                }
                else
                   return false;
            }
            else if (sCase.equals( "Case3" ))
            {
                // Case3 admits the same people as Case2 and needs IN_WORK, but skips the
                // InProgress test on the validation-state attribute.
                if (sOwner.equals( sUser ) || sRole.contains( "VPLMProjectAdministrator" ) || sRole.contains( "VPLMProjectLeader" )) 
                {
                    try 
                    { 
                       BusinessObject lBobject = new BusinessObject( sValidationId); 
                       Iterator itStates = lBobject.getStates( mxContext ).iterator(); 
                       while ( itStates.hasNext()) 
                       { 
                          State lState = (State) itStates.next();
                          if ( lState.isCurrent()) 
                          { 
                             String stateName = lState.getName(); 
                             if (!stateName.equals( "IN_WORK" ))
                                return false;
                          } 
                       } 
                    }
                    catch ( Exception e )
                    { 
                       throw new FrameworkException( e ); 
                    }
                }
                else
                   return false;
            }
            else if (sCase.equals( "Case4" ))
            {
                // Case4 ignores owner and role and depends only on the InProgress validation state
                // and the IN_WORK lifecycle state.
                if (sState.equals( "InProgress" ))
                {
                    try 
                    { 
                       BusinessObject lBobject = new BusinessObject( sValidationId); 
                       Iterator itStates = lBobject.getStates( mxContext ).iterator(); 
                       while ( itStates.hasNext()) 
                       { 
                          State lState = (State) itStates.next();
                          if ( lState.isCurrent()) 
                          { 
                             String stateName = lState.getName(); 
                             if (!stateName.equals( "IN_WORK" ))
                                return false;
                          } 
                       } 
                    }
                    catch ( Exception e )
                    { 
                       throw new FrameworkException( e ); 
                    }
                }
                else
                   return false;
            }
        }
        // Reached when restricted edition is off, when the named rule is met, or when the rule
        // name matches none of the four cases.
        return true;
    }

    /**
     * The validation that owns an object: its owner through a connection, a port, a markup or a
     * representation instance, followed up to the object that nothing owns.
     */
    private static String getValidationId( matrix.db.Context mxContext, String sObjectId )throws Exception
    {
        // The four relationships through which an object can be owned; the walk follows whichever
        // of them reaches the object.
        String[] owningRelationships = { "VPLMrel/PLMConnection/V_Owner", "VPLMrel/PLMPort/V_Owner", "DMUValidationReviewInstance", "DMUValidationReviewRepInstance" };
        String sId = sObjectId;
        String sOwnerId = sObjectId;
        // Each pass asks for the from-side physical id of all four relationships on the current id
        // and joins the answers; the walk stops on the first id for which all four answers are
        // empty, and that id is returned.
        while (!sOwnerId.isEmpty())
        {
            // Example: a reply R owned by markup M, owned by validation V with no owner, gives R,
            // then M, then V, then an empty answer, so V is returned; an object with no owner
            // returns its own id.
            sId = sOwnerId;
            sOwnerId = "";
            for (String sRelationship : owningRelationships)
                sOwnerId += MqlUtil.mqlCommand( mxContext, "print bus $1 select $2 dump", new String[]{sId, "to[" + sRelationship + "].from.physicalid"} );
        }
        return sId;
    }

    /**
     * Checks licences for a named type: "R3R" requires either of two products, "R3V" only one, and
     * any other name leaves the list empty.
     */
    private static Boolean isLicenceValid( matrix.db.Context mxContext, String sLicenceType )throws Exception
    {
        StringList sListLicenseRequired = new StringList();
        if (sLicenceType.equals( "R3R" )){
          sListLicenseRequired.add( "ENOR3R_AP" );
          sListLicenseRequired.add( "ENOR3V_AP" );
        }
        else if (sLicenceType.equals( "R3V" )){
           sListLicenseRequired.add( "ENOR3V_AP" );
        }
        boolean rValue = false;
        try{
           // returns an array set to "true" if the correspondent license is found
           String arrValidlicense[] = LicenseUtil.validateProducts(mxContext, sListLicenseRequired.toStringArray());
           int iAccessNumber = 0;
           for(int i=0; i<arrValidlicense.length; i++){
              if (arrValidlicense[i].equals("true")){
                 iAccessNumber++;
              }
           }
           // Example: for "R3R" with results ["false","true"] the count is 1, so the method
           // returns true; with ["false","false"] it returns false.
           rValue = (iAccessNumber>0); // at least one should be correct
        }catch(Exception ex){
           // Any failure during validation is reported as no licence rather than propagated.
           rValue = false;
        }
        return rValue;

    }

}
