/*
 * Pushes HR users held by the middleware into HIK when a push-log entry asks for it. saveHrUsers
 * reads the micro LAN, fetches its HR users and loads the current HIK persons. It makes sure an
 * "HR Staff ID" custom field exists, then updates the HIK person whose email matches each HR user,
 * or adds a new one, and writes the user's staff id into that field. It finally adds every HIK
 * person to access group "1", clears the sync flag and hands the log to successfulPushLogService.
 */
package org.misatra.systems.core.service.hikapi.person.hr.impl;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.misatra.systems.core.model.MicroLan;
import org.misatra.systems.core.model.SuccessfulPushLog;
import org.misatra.systems.core.model.api.CustomPersonField;
import org.misatra.systems.core.model.api.HikPerson;
import org.misatra.systems.core.model.exceptions.OperationFailedException;
import org.misatra.systems.core.model.person.hr.HrUser;
import org.misatra.systems.core.service.SuccessfulPushLogService;
import org.misatra.systems.core.service.hikapi.HikPersonService;
import org.misatra.systems.core.service.hikapi.person.hr.HrUserService;
import org.misatra.systems.utils.HikUtils;
import org.misatra.systems.utils.LanUtils;
import org.misatra.systems.utils.MiddlewareUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HrUserServiceImpl implements HrUserService {
    /**
     * Matched against getCustomFiledName when searching existing fields, and sent under
     * "customFiledName" when writing a value.
     */
    private final String HR_STAFF_ID_CUSTOM_FIELD = "HR Staff ID";
    private final String HIK_ADD_A_CUSTOM_FIELD_API = "/artemis/api/resource/v1/person/customFields/single/add";
    private final String HIK_UPDATE_CUSTOM_FIELD_API = "/artemis/api/resource/v1/person/personId/customFieldsUpdate";
    private final String HIK_ADD_A_PERSON_API = "/artemis/api/resource/v1/person/single/add";
    private final String HIK_UPDATE_A_PERSON_API = "/artemis/api/resource/v1/person/single/update";
    private final String HIK_ADD_PERSONS_TO_ACCESS_LEVEL_API = "/artemis/api/acs/v1/privilege/group/single/addPersons";
    private final String MIDDLEWARE_GET_HR_USERS_API = "/api/hik/hr/users";
    @Autowired
    private HikUtils hikUtils;
    @Autowired
    private HikPersonService hikPersonService;
    @Autowired
    private SuccessfulPushLogService successfulPushLogService;

    @Override
    public void saveHrUsers(SuccessfulPushLog logDetails) throws Exception {
        // Nothing happens unless the log asks for an HR sync. An exception thrown before the flag
        // is cleared leaves the flag set.
        if (logDetails.isSyncHrUsers()) {
            MicroLan microLan = LanUtils.readFromJsonFile(LanUtils.MICRO_LAN_JSON, MicroLan.class);
            // With no LAN file, the method returns early and the sync flag stays set.
            if (microLan == null) return;

            JSONObject midBody = new JSONObject(microLan);
            HrUser[] hrUsers = MiddlewareUtils.makeMiddlewareApiCall("POST", MIDDLEWARE_GET_HR_USERS_API, midBody.toString(),
                    HrUser[].class, "application/json", "application/json");

            if (hrUsers != null) {
                List<HikPerson> hikPersons = hikPersonService.generateAllHikPersons();

                // Returns the new field id when the field was just created (an empty string if
                // HIK's reply lacks it), or null when the first person already carries the field.
                String customFieldId = createHrCustomField(hikPersons);
                // The field already exists: look up its id on the first person
                if (hikPersons != null && !hikPersons.isEmpty() && customFieldId == null) {
                    for (CustomPersonField customPersonField : hikPersons.get(0).getCustomPersonFields()) {
                        if (HR_STAFF_ID_CUSTOM_FIELD.equals(customPersonField.getCustomFiledName())) {
                            customFieldId = customPersonField.getCustomId();
                            break;
                        }
                    }
                }
                // HR users are matched to HIK persons by email, and the first match wins. With no
                // match, personId and personCode stay empty and the user is added.
                for (HrUser hrUser : hrUsers) {
                    boolean update = false;
                    String personId = "";
                    String personCode = "";
                    for (HikPerson hikPerson : hikPersons) {
                        if (hikPerson.getEmail().equals(hrUser.getEmail())) {
                            update = true;
                            personId = hikPerson.getPersonId();
                            personCode = hikPerson.getPersonCode();
                            break;
                        }
                    }

                    // Every person is placed in organization "1", with the HR staff status stored
                    // as the remark.
                    JSONObject bodyJson = new JSONObject();
                    bodyJson.put("personFamilyName", hrUser.getLastName());
                    bodyJson.put("personGivenName", hrUser.getFirstName());
                    bodyJson.put("email", hrUser.getEmail());
                    bodyJson.put("phoneNo", hrUser.getPhoneNumber());
                    bodyJson.put("orgIndexCode", "1");
                    bodyJson.put("remark", hrUser.getStaffStatus());
                    String body;
                    if (update) {
                        // Updates are keyed by the matched person's personId and personCode.
                        bodyJson.put("personId", personId);
                        bodyJson.put("personCode", personCode);
                        body = bodyJson.toString();
                        hikUtils.getHikApiResponse(HIK_UPDATE_A_PERSON_API, body);

                    } else {
                        body = bodyJson.toString();
                        String personResponse = hikUtils.getHikApiResponse(HIK_ADD_A_PERSON_API, body);
                        JSONObject personResponseJson = new JSONObject(personResponse);
                        // The new personId is taken only from a "Success" reply; otherwise it
                        // stays empty and no staff id is written for this user.
                        if (personResponseJson.getString("msg").equals("Success")) {
                            personId = personResponseJson.getString("data");
                        }
                    }
                    updatePersonCustomField(personId, customFieldId, hrUser.getHrStaffId());
                }
                // Persons are reloaded after all adds and updates, so newly added persons also get
                // the access level.
                applyAccessLevelToPersons();
            }
            // Reached whether or not the middleware returned users, so a null list still clears
            // the flag.
            logDetails.setSyncHrUsers(false);
            successfulPushLogService.getCurrentLogByAPI(logDetails);
        }
    }

    /**
     * Skips the call when either id is null or empty, e.g. after a failed add or an empty id from
     * createCustomField. Otherwise it sends
     * {"personId":..,"list":[{"id":fieldId,"customFiledName":"HR Staff
     * ID","customFieldType":0,"customFieldValue":hrStaffId}]}.
     */
    private void updatePersonCustomField(String personId, String fieldId, String hrStaffId) throws OperationFailedException, IOException {
        if (fieldId == null || fieldId.isEmpty() || personId == null || personId.isEmpty()) return;

        JSONObject bodyJson = new JSONObject();
        bodyJson.put("personId", personId);
        bodyJson.put("list", new JSONArray()
                .put(new JSONObject()
                        .put("id", fieldId)
                        .put("customFiledName", HR_STAFF_ID_CUSTOM_FIELD)
                        .put("customFieldType", 0)
                        .put("customFieldValue", hrStaffId))
        );
        String body = bodyJson.toString();
        hikUtils.getHikApiResponse(HIK_UPDATE_CUSTOM_FIELD_API, body);
    }

    // Creates the HR Staff ID field unless the first person already has it; returns null when it exists
    private String createHrCustomField(List<HikPerson> hikPersons) throws OperationFailedException, IOException {
        // Both branches of the loop body return, so only the first person is ever examined.
        if (hikPersons != null && !hikPersons.isEmpty()) {
            for (HikPerson hikPerson : hikPersons) {
                for (CustomPersonField personField : hikPerson.getCustomPersonFields()) {
                    if (HR_STAFF_ID_CUSTOM_FIELD.equals(personField.getCustomFiledName())) {
                        return null;
                    }
                }
                return createCustomField(HR_STAFF_ID_CUSTOM_FIELD);
            }
        } else {
            // With no HIK persons at all, the field is always created.
            return createCustomField(HR_STAFF_ID_CUSTOM_FIELD);
        }
        return null;
    }

    /**
     * Creates one custom field of type 0, flagged public and shown, and returns the "Id" from the
     * reply's "data".
     */
    private String createCustomField(String customFieldName) throws OperationFailedException, IOException {
        JSONObject requestJson = new JSONObject();
        requestJson.put("customFieldList", new JSONObject().put("customField",
                new JSONArray()
                        .put(new JSONObject()
                                .put("customFieldName", customFieldName)
                                .put("customFieldType", 0)
                                .put("isPublic", 1)
                                .put("isShow", 1)
                        )
        ));
        String response = hikUtils.getHikApiResponse(HIK_ADD_A_CUSTOM_FIELD_API, requestJson.toString());
        JSONObject responseJson = new JSONObject(response);
        // An empty string when "data" or its "Id" is missing, and updatePersonCustomField then
        // skips the write.
        return responseJson.optJSONObject("data", new JSONObject()).optString("Id");
    }

    /**
     * Grants privilege group "1" (type 1) to every HIK person in one request. With no persons, no
     * request is sent.
     */
    private void applyAccessLevelToPersons() throws Exception {
        List<HikPerson> hikPersons = hikPersonService.generateAllHikPersons();
        if (hikPersons == null || hikPersons.isEmpty()) return;
        JSONObject requestJson = new JSONObject();
        requestJson.put("privilegeGroupId", "1").put("type", 1);
        JSONArray list = new JSONArray();
        for (HikPerson hikPerson : hikPersons) {
            list.put(new JSONObject().put("id", hikPerson.getPersonId()));
        }
        requestJson.put("list", list);
        hikUtils.getHikApiResponse(HIK_ADD_PERSONS_TO_ACCESS_LEVEL_API, requestJson.toString());
    }
}
