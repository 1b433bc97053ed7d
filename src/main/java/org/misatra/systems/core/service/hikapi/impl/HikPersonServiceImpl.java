/*
 * Copies the persons listed by the HIK person-list API into the middleware for the local micro
 * LAN, and removes middleware persons that HIK no longer lists. pushHikPersonsToMiddleware takes a
 * shared lock and fetches the middleware's current persons. It then calls
 * sendPersonsAndCustomFields, which reads every HIK person through generateAllHikPersons, saves
 * new or changed persons and their custom fields, and removes each handled person from that list.
 * Persons still in the list afterwards are deleted, their custom fields first.
 * getHikPersonResponse and generateBody build and send single queries to the same HIK list
 * endpoint.
 */
package org.misatra.systems.core.service.hikapi.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.misatra.systems.core.model.MicroLan;
import org.misatra.systems.core.model.api.CardSwipingEvent;
import org.misatra.systems.core.model.api.CustomPersonField;
import org.misatra.systems.core.model.api.HikPerson;
import org.misatra.systems.core.model.exceptions.OperationFailedException;
import org.misatra.systems.core.model.exceptions.ValidationFailedException;
import org.misatra.systems.core.service.MicroLanService;
import org.misatra.systems.core.service.hikapi.CustomConsumer;
import org.misatra.systems.core.service.hikapi.HikPersonService;
import org.misatra.systems.core.shared.CustomLogger;
import org.misatra.systems.utils.HikPersonUtils;
import org.misatra.systems.utils.HikUtils;
import org.misatra.systems.utils.LanUtils;
import org.misatra.systems.utils.MiddlewareUtils;
import org.misatra.systems.utils.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class HikPersonServiceImpl implements HikPersonService {
    /**
     * Shared by all instances and taken atomically. While it is set, further calls to
     * pushHikPersonsToMiddleware return at once and do nothing.
     */
    static final AtomicBoolean locked = new AtomicBoolean(false);

    /**
     * HIK endpoint, paged through by forEachHikContentInList in generateAllHikPersons and queried
     * directly by getHikPersonResponse.
     */
    private final String HIK_PERSON_LIST_API = "/artemis/api/resource/v1/person/advance/personList";
    /**
     * Middleware endpoints; this file calls each of them with POST through MiddlewareUtils.
     */
    private final String MIDDLEWARE_PERSONS_API = "/api/hik/getCurrentMiddlewarePersons";
    private final String MIDDLEWARE_SAVE_PERSON_API = "/api/hik/hikPersonSave";
    private final String MIDDLEWARE_GET_A_PERSON_API = "/api/hik/fetchHikPerson";
    private final String MIDDLEWARE_DELETE_PERSON_API = "/api/hik/hikPersonPermanentDelete";
    private final String MIDDLEWARE_SAVE_CUSTOM_FIELD_API = "/api/hik/customPersonFieldSave";
    private final String MIDDLEWARE_GET_CUSTOM_FIELDS_API = "/api/hik/getAllCustomPersonFields";
    private final String MIDDLEWARE_GET_A_CUSTOM_FIELD_API = "/api/hik/getExistingCustomPersonField";
    private final String MIDDLEWARE_DELETE_CUSTOM_FIELDS_API = "/api/hik/customPersonFieldPermanentDelete";
    @Autowired
    private HikUtils hikUtils;
    @Autowired
    private MicroLanService microLanService;

    @Override
    public void addPersonsToHik() {

    }

    @Override
    public String getHikPersonResponse(String body) throws IOException, ValidationFailedException, OperationFailedException {
        // A blank body, or one that is not a JSON object, is rejected before any network call.
        Validate.hasText(body, "Body is required!");
        Validate.isValidJsonObject(body);
        return this.hikUtils.getHikApiResponse(HIK_PERSON_LIST_API, body);
    }



    @Override
    public void pushHikPersonsToMiddleware() {
        // Only the caller that flips the flag from false to true runs the sync; concurrent callers
        // return at once instead of waiting.
        if (locked.compareAndSet(false, true)) {
            try {
                // The micro LAN object is serialized as the request body, so the middleware lists
                // only the persons for this LAN.
                MicroLan microLan = LanUtils.readFromJsonFile(LanUtils.MICRO_LAN_JSON, MicroLan.class);
                // Fills In the List with all the persons Currently Registered in middleware.
                HikPerson[] currentMiddlewarePersonsArray = MiddlewareUtils.makeMiddlewareApiCall("POST", MIDDLEWARE_PERSONS_API,
                        new JSONObject(microLan).toString(), HikPerson[].class, "application/json", "application/json");
                List<HikPerson> currentMiddlewarePersons;
                // A null response is treated as an empty middleware, so the size log and the
                // deletion loop still run.
                if (currentMiddlewarePersonsArray == null) {
                    currentMiddlewarePersons = new ArrayList<>();
                } else {
                    // The array is copied into an ArrayList because Arrays.asList is fixed-size,
                    // and sendPersonsAndCustomFields removes entries from this list.
                    currentMiddlewarePersons = new ArrayList<>(Arrays.asList(currentMiddlewarePersonsArray));
                }

                CustomLogger.log(CustomLogger.LogSeverity.LEVEL_INFO, currentMiddlewarePersons.size() + " Person(s) registered in middleware at the time of update.");

                // Send Persons and their CustomPersonFields to Middleware. (If they exist, Update)
                sendPersonsAndCustomFields(currentMiddlewarePersons, microLan);

                // Delete Remaining Persons and Custom Fields in Middleware
                for (HikPerson person : currentMiddlewarePersons) {
                    // Each person has its own try, so one failed deletion is logged and the
                    // remaining persons are still processed.
                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        // The person is posted as JSON to fetch the custom fields the middleware
                        // holds for them.
                        CustomPersonField[] customPersonFieldsArray = MiddlewareUtils.makeMiddlewareApiCall("POST", MIDDLEWARE_GET_CUSTOM_FIELDS_API,
                                mapper.writeValueAsString(person), CustomPersonField[].class, "application/json", "application/json");
                        List<CustomPersonField> customPersonFields = new ArrayList<>();
                        if (customPersonFieldsArray != null) {
                            customPersonFields = new ArrayList<>(Arrays.asList(customPersonFieldsArray));
                        }
                        for (CustomPersonField customPersonField : customPersonFields) {
                            // Each field deletion is caught on its own, so the person itself is
                            // still deleted even when some of its fields fail.
                            try {
                                MiddlewareUtils.makeMiddlewareApiCall("POST", MIDDLEWARE_DELETE_CUSTOM_FIELDS_API,
                                        new JSONObject(customPersonField).toString(), CustomPersonField.class, "text/plain", "application/json");
                            } catch (Exception e) {
                                CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "Failed to Delete Custom Person field: " + e.getMessage());
                            }

                        }
                        // The person is deleted only after its custom fields have been attempted.
                        MiddlewareUtils.makeMiddlewareApiCall("POST", MIDDLEWARE_DELETE_PERSON_API,
                                mapper.writeValueAsString(person), HikPerson.class, "text/plain", "application/json");
                    } catch (Exception e) {
                        CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "Failed to Delete Hik Person: " + e.getMessage());
                    }
                }
            } catch (Exception e) {
                // This catch covers reading the LAN file, listing persons and the whole send
                // phase. If any of these throws, the deletion loop above never runs, so no
                // middleware person is removed on a failed sync.
                String message = LanUtils.getFormattedMessage(e);
                CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, String.format("In pushHikPersonsToMiddleware(): %s", message));
            }
            // Every Exception is caught above, so this release is reached after both successful
            // and failed runs.
            locked.set(false);
        }
    }

    /**
     * Serializes with Jackson; getExistingCustomField and the delete calls use org.json bean
     * serialization instead, so the two paths can produce different JSON for the same object.
     */
    private void postToMiddleware(String api, Object o) throws IOException, OperationFailedException {
        ObjectMapper mapper = new ObjectMapper();
        String json = mapper.writeValueAsString(o);
        MiddlewareUtils.postToMiddleware(api, json);
    }

    /**
     * Returns null when the middleware has no matching person, and sendPersonsAndCustomFields
     * treats null as "not yet saved".
     */
    private HikPerson getExistingPerson(HikPerson person) throws JsonProcessingException {
        ObjectMapper mapper = new ObjectMapper();
        return MiddlewareUtils.makeMiddlewareApiCall("POST", MIDDLEWARE_GET_A_PERSON_API, mapper.writeValueAsString(person),
                HikPerson.class, "application/json", "application/json");
    }

    private CustomPersonField getExistingCustomField(CustomPersonField customField) throws IOException, OperationFailedException {
        return MiddlewareUtils.makeMiddlewareApiCall("POST", MIDDLEWARE_GET_A_CUSTOM_FIELD_API,
                new JSONObject(customField).toString(), CustomPersonField.class, "application/json", "application/json");
    }

    /**
     * Asks for the first page of up to 10 HIK persons matching the event's person id, name and
     * card number, e.g. {"pageNo":1,"pageSize":10,"personId":...,"personName":...,"cardNo":...}.
     */
    @Override
    public String generateBody(CardSwipingEvent event) throws JSONException {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("pageNo", 1);
        jsonBody.put("pageSize", 10);
        jsonBody.put("personId", event.getPersonId());
        jsonBody.put("personName", event.getPersonName());
        jsonBody.put("cardNo", event.getCardNo());
        return jsonBody.toString();
    }

    /**
     * forEachHikContentInList passes each page's person array with an index. The consumer converts
     * that entry and attaches its custom fields. A person without "customFieldList" gets an empty
     * list, never null. A custom field entry that is not a JSON object makes Validate throw, which
     * aborts the whole read.
     */
    @Override
    public List<HikPerson> generateAllHikPersons() throws Exception {
        List<HikPerson> persons = new ArrayList<>();
        hikUtils.forEachHikContentInList(HIK_PERSON_LIST_API, new CustomConsumer() {
            @Override
            public void accept(JSONArray personList, int i) throws Exception {
                JSONObject jPerson = personList.getJSONObject(i);
                HikPerson person = HikPersonUtils.generateHikPerson(jPerson);

                // Get Custom Fields
                List<CustomPersonField> customPersonFields = new ArrayList<>();
                if (jPerson.has("customFieldList")) {
                    JSONArray customFieldList = jPerson.getJSONArray("customFieldList");
                    for (int j = 0; j < customFieldList.length(); j++) {
                        Validate.isValidJsonObject(customFieldList.get(j).toString());
                        JSONObject jCustomField = customFieldList.getJSONObject(j);
                        CustomPersonField customPersonField = HikPersonUtils.generateCustomField(jCustomField, person);
                        customPersonFields.add(customPersonField);
                    }
                }

                person.setCustomPersonFields(customPersonFields);
                persons.add(person);
            }
        });
        return persons;
    }

    private void sendPersonsAndCustomFields(List<HikPerson> currentMiddlewarePersons, MicroLan microLan) throws Exception {
        // Reading HIK happens before any middleware write, so a failed read leaves the middleware
        // untouched.
        List<HikPerson> hikPersons = generateAllHikPersons();

        if (!hikPersons.isEmpty()) {
            for (HikPerson person : hikPersons) {
                // The LAN identifier is set before the lookup, so both the lookup and any save
                // carry it.
                person.setMicroLanIdentifier(microLan.getUniqueIdentifier());
                HikPerson existing = this.getExistingPerson(person);
                // If the person is new, they are saved and then re-read, so existing holds the
                // middleware's copy for the removal and the field lookup below.
                if (existing == null) {
                    this.postToMiddleware(MIDDLEWARE_SAVE_PERSON_API, person);
                    existing = this.getExistingPerson(person);
                } else {
                    // If the person has changed, the middleware's personId and personCode are
                    // copied in, so the save updates that record rather than adding one.
                    if (!person.equals(existing)) {
                        person.setPersonId(existing.getPersonId());
                        person.setPersonCode(existing.getPersonCode());
                        this.postToMiddleware(MIDDLEWARE_SAVE_PERSON_API, person);
                        existing = this.getExistingPerson(person);
                    } else {
                        // If the person is unchanged, the middleware copy is kept but given HIK's
                        // custom fields, so those fields are still synced below.
                        existing.setCustomPersonFields(person.getCustomPersonFields());
                        person = existing;
                    }
                }
                // Removal below goes through HikPerson.equals, so a person leaves the deletion
                // list only when an entry equals existing; if the re-read returned null, nothing
                // is removed.
                CustomLogger.log(CustomLogger.LogSeverity.LEVEL_INFO, person.getPersonName() + " ID: " + person.getPersonId());

                // Since this Person has been dealt with, remove it from the list.
                currentMiddlewarePersons.remove(existing);

                // Handle Existing Persons Custom Fields in Middleware
                ObjectMapper mapper = new ObjectMapper();
                // Lists the custom fields the middleware holds for this person, looked up by
                // posting existing.
                CustomPersonField[] currentCustomPersonFieldArray = MiddlewareUtils.makeMiddlewareApiCall("POST", MIDDLEWARE_GET_CUSTOM_FIELDS_API,
                        mapper.writeValueAsString(existing), CustomPersonField[].class, "application/json", "application/json");
                List<CustomPersonField> currentCustomPersonFields = new ArrayList<>();
                if (currentCustomPersonFieldArray != null) {
                    currentCustomPersonFields = new ArrayList<>(Arrays.asList(currentCustomPersonFieldArray));
                }

                // Send CustomPersonFields of the Person to Middleware. (If they exist, Update)
                List<CustomPersonField> personCustomFields = person.getCustomPersonFields();

                CustomLogger.log(CustomLogger.LogSeverity.LEVEL_INFO, (personCustomFields == null ? 0 : personCustomFields.size()) + " Custom Field(s).");

                if (personCustomFields != null && !personCustomFields.isEmpty()) {
                    for (CustomPersonField customPersonField : personCustomFields) {
                        // The LAN identifier is set before the lookup, so the lookup and the save
                        // carry it.
                        customPersonField.setPersonMicroLanIdentifier(microLan.getUniqueIdentifier());
                        CustomPersonField exist = this.getExistingCustomField(customPersonField);
                        if (exist == null) {
                            this.postToMiddleware(MIDDLEWARE_SAVE_CUSTOM_FIELD_API, customPersonField);
                        } else {
                            // If the field has changed, the middleware's customId is reused, so
                            // the save updates the stored field in place.
                            if (!customPersonField.equals(exist)) {
                                customPersonField.setCustomId(exist.getCustomId());
                                this.postToMiddleware(MIDDLEWARE_SAVE_CUSTOM_FIELD_API, customPersonField);
                            }
                        }
                        // Marks the field as still present in HIK; when exist is null, no entry
                        // matches and nothing is removed.
                        currentCustomPersonFields.remove(exist);
                    }
                }

                // Delete Remaining Custom Fields of the Person in Middleware, all of them when the
                // person has none left.
                for (CustomPersonField customPersonField : currentCustomPersonFields) {
                    // Deletes the middleware fields HIK no longer has. Unlike the final deletion
                    // loop, a failure here is not caught per item: it ends the whole sync in the
                    // outer catch of pushHikPersonsToMiddleware.
                    MiddlewareUtils.makeMiddlewareApiCall("POST", MIDDLEWARE_DELETE_CUSTOM_FIELDS_API,
                            new JSONObject(customPersonField).toString(), CustomPersonField.class, "text/plain", "application/json");
                }
            }
        }
        // Counts every person read from HIK, including unchanged ones.
        CustomLogger.log(CustomLogger.LogSeverity.LEVEL_INFO, hikPersons.size() + " Person(s) have been updated (From HIK to Middleware).");
    }
}
