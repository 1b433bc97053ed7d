/*
 * Forwards door access events from the door events API reached through HikUtils to the middleware,
 * resuming from the timestamp and page stored in the current push log. For each configured event
 * type it pages through events since that timestamp and posts each named event whose time differs
 * from it. It records each success's event time and page through updatePushLogs. An empty
 * middleware reply or an OperationFailedException sets the log back to the run's start and ends
 * the whole run. A page without a list resets the stored page to 1 and moves on to the next type.
 */
package org.misatra.systems.core.service.intermediate.impl;

import java.io.IOException;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.misatra.systems.core.model.MicroLan;
import org.misatra.systems.core.model.SuccessfulPushLog;
import org.misatra.systems.core.model.api.CardSwipingEvent;
import org.misatra.systems.core.model.exceptions.OperationFailedException;
import org.misatra.systems.core.model.exceptions.ValidationFailedException;
import org.misatra.systems.core.service.MicroLanService;
import org.misatra.systems.core.service.SuccessfulPushLogService;
import org.misatra.systems.core.service.intermediate.CardSwipingService;
import org.misatra.systems.core.shared.CustomLogger;
import org.misatra.systems.utils.HikUtils;
import org.misatra.systems.utils.LanUtils;
import org.misatra.systems.utils.MiddlewareUtils;
import org.misatra.systems.utils.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class CardSwipingServiceImpl implements CardSwipingService {
    private final String BASE_PATH = "http://127.0.0.1:9016";
    @Autowired
    private SuccessfulPushLogService logService;
    @Autowired
    private HikUtils hikUtils;
    @Autowired
    private MicroLanService microLanService;

    @Override
    public void pushToMiddleWare() {
        try {
            MicroLan microLan = LanUtils.readFromJsonFile(LanUtils.MICRO_LAN_JSON, MicroLan.class);
            SuccessfulPushLog newLog = MiddlewareUtils.initializeLog();
            SuccessfulPushLog currentLog = logService.getCurrentLogByAPI(newLog);

            // When this read yields null, the method does nothing after fetching the log, not even
            // the final count line.
            if (microLan != null) {
                // eventTypes is a comma separated list, and each entry is stripped of whitespace
                // before parsing. For example, "1, 2" gives types 1 and 2. An entry that does not
                // parse ends only that type, through the catch below.
                String[] eventTypes = currentLog.getEventTypes().split(",");
                CustomLogger.log(CustomLogger.LogSeverity.LEVEL_INFO, "Event Types: " + StringUtils.join(eventTypes, ","));

                int eventCount = 0;
                // Reset after every successful push. A syncFrequency of 30 gives 3.
                int retries = (currentLog.getSyncFrequency() / 10);
                out:
                for (String eventType : eventTypes) {
                    // Any exception not caught inside ends only this event type and is logged
                    // below. Examples are a response without data, an event missing a JSON field,
                    // or a failed door code fetch.
                    try {
                        int realEventType = Integer.parseInt(StringUtils.strip(eventType));
                        // Each type's walk starts at the page stored when the run began, not at 1.
                        // It goes on until a page lacks "list" or an exception leaves the loop.
                        // The long counter cannot overflow before the bound.
                        for (long pageNo = currentLog.getPageNo(); pageNo <= Integer.MAX_VALUE; pageNo++) {
                            String response = getAllCardSwipingEventsOnPage(pageNo, realEventType, currentLog.getSuccessTimeStamp());
                            Validate.isValidJsonObject(response);

                            JSONObject responseObject = new JSONObject(response);
                            if (!responseObject.has("data"))
                                throw new ValidationFailedException("Hik Card Swiping event Response does not contain data!");
                            Validate.isValidJsonObject(responseObject.get("data").toString());

                            JSONObject dataObject = responseObject.getJSONObject("data");
                            if (!dataObject.has("list")) {
                                // Keeps the stored timestamp and sets the page back to 1. The
                                // break leaves only the page loop, so the remaining types are
                                // still read.
                                updatePushLogs(null, 1);
                                break;
                            }

                            JSONArray eventList = dataObject.getJSONArray("list");
                            // Events on a page are visited from the last index to the first.
                            for (int i = eventList.length() - 1; i >= 0; i--) {
                                try {
                                    JSONObject eventJson = eventList.getJSONObject(i);
                                    String personName = eventJson.getString("personName");
                                    // Events with an empty personName are skipped without touching
                                    // the log.
                                    if (!personName.isEmpty()) {
                                        // Every query of this run starts at the timestamp stored
                                        // when the run began, so an event at exactly that time
                                        // was sent by an earlier run and is skipped here.
                                        if (!eventJson.getString("eventTime").equals(currentLog.getSuccessTimeStamp())) {
                                            CardSwipingEvent event = new CardSwipingEvent(eventJson.getString("eventId"),
                                                    LanUtils.fromIsoToDateHIK(eventJson.getString("eventTime")),
                                                    eventJson.getString("personId"),
                                                    personName,
                                                    eventJson.getString("doorName"),
                                                    String.valueOf(eventJson.getInt("checkInAndOutType")));
                                            event.setCardNo(eventJson.getString("cardNo"));
                                            event.setEventType(eventJson.getInt("eventType"));
                                            event.setDoorIndexCode(eventJson.getString("doorIndexCode"));
                                            event.setPicUri(eventJson.getString("picUri"));
                                            event.setPersonType(eventJson.getString("personType"));
                                            event.setReaderName(eventJson.getString("readerName"));
                                            event.setReaderIndexCode(eventJson.getString("readerIndexCode"));
                                            event.setTemperatureStatus(eventJson.getInt("temperatureStatus"));
                                            event.setTemperatureData(eventJson.getString("temperatureData"));
                                            event.setDeviceTime(eventJson.getString("deviceTime"));
                                            event.setWearMaskStatus(eventJson.getInt("wearMaskStatus"));
                                            event.setMicroLanIdentifier(microLan.getUniqueIdentifier());

                                            String api = "/api/hik/cardSwipingEventSave";
                                            // The event is serialised from its getters. Then
                                            // eventTime is replaced by the ISO string from
                                            // LanUtils, so the middleware receives that format.
                                            JSONObject jsonObject = new JSONObject(event);
                                            String date = LanUtils.getIsoFormatDate(LanUtils.fromIsoToDateHIK(eventJson.getString("eventTime")));
                                            jsonObject.put("eventTime", date);
                                            String middlewareResponse = MiddlewareUtils.postToMiddleware(api, jsonObject.toString());

                                            if (middlewareResponse.isEmpty()) {
                                                // The counter is local, and any value from 0 up
                                                // leaves every loop at once. So an empty reply ends
                                                // the run with the log back at the run's start, and
                                                // the event is retried next run.
                                                if (retries-- >= 0) {
                                                    System.out.println(event.getPersonName() + " " + event.getEventTime() + " Event Push to Middleware Failed. response: " + middlewareResponse);
                                                    System.out.println("Retrying.....");
                                                    updatePushLogs(currentLog.getSuccessTimeStamp(), currentLog.getPageNo());
                                                    break out;
                                                }
                                            }

                                            System.out.println("Event Push to Middleware response: " + middlewareResponse);
                                            // Stores this event's time and page as the resume
                                            // point. Queries in this run keep the start timestamp,
                                            // so this point is used only by a later run.
                                            updatePushLogs(eventJson.getString("eventTime"), pageNo);
                                            CustomLogger.log(CustomLogger.LogSeverity.LEVEL_INFO, event.getPersonName() + " " + event.getCheckInAndOutType() + " at: " + event.getEventTime());
                                            ++eventCount;
                                            retries = (currentLog.getSyncFrequency() / 10);
                                        }
                                    }
                                } catch (ValidationFailedException | OperationFailedException e) {
                                    // A ValidationFailedException is only logged, and the loop
                                    // goes on to the next event.
                                    CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, String.format("In Push To Middleware: %s", LanUtils.getFormattedMessage(e)));
                                    // A failed push, unlike an unreadable event time, ends the run
                                    // as an empty reply does, so the event is retried next run.
                                    if (e instanceof OperationFailedException) {
                                        updatePushLogs(currentLog.getSuccessTimeStamp(), currentLog.getPageNo());
                                        break out;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, String.format("In Push To Middleware: %s", LanUtils.getFormattedMessage(e)));
                    }
                }

                // Counts events posted in this run across all types.
                CustomLogger.log(CustomLogger.LogSeverity.LEVEL_INFO, eventCount + " Events pushed.");
            }
        } catch (Exception e) {
            String message = LanUtils.getFormattedMessage(e);
            CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, "An Error occurred while pushing a card swiping event to the middleware: " + message);
        }
    }

    /**
     * Returns the raw response text unchecked. pushToMiddleWare then checks that it is a JSON
     * object and looks for data and list.
     */
    public String getAllCardSwipingEventsOnPage(long pageNo, int eventType, String startTime) throws ValidationFailedException, IOException, OperationFailedException, JSONException {
        String api = "/artemis/api/acs/v1/door/events";
        String body = generateBody(pageNo, eventType, startTime);
        return hikUtils.getHikApiResponse(api, body);
    }

    /**
     * startTime is the run's start for every type and page, so pushing events does not shift the
     * window that the page number applies to. The door codes are fetched again for each page request.
     */
    private String generateBody(long pageNo, int eventType, String startTime) throws ValidationFailedException, IOException, OperationFailedException, JSONException {
        // The end time is taken at each request, so later pages of a run query up to a later
        // moment while the start stays fixed.
        String stopDate = LanUtils.getIsoFormatDate(new Date());

        JSONObject jsonBody = new JSONObject();
        jsonBody.put("startTime", startTime);
        jsonBody.put("endTime", stopDate);
        jsonBody.put("eventType", eventType);
        jsonBody.put("doorIndexCodes", getDoorIndexCodes());
        jsonBody.put("pageNo", pageNo);
        jsonBody.put("pageSize", HikUtils.PAGE_SIZE);
        jsonBody.put("temperatureStatus", -1);
        jsonBody.put("maskStatus", -1);
        jsonBody.put("sortField", "SwipeTime");
        jsonBody.put("orderType", 1);

        return jsonBody.toString();
    }

    /**
     * Collects the doorIndexCode of each door in the door list. A response without data throws
     * ValidationFailedException, and one whose data has no list throws OperationFailedException.
     */
    private JSONArray getDoorIndexCodes() throws IOException, ValidationFailedException, OperationFailedException, JSONException {
        // Every path through the body returns, breaks or throws on the first pass, so only page 1
        // is requested, and doors on later pages are not included.
        for (long pageNo = 1; pageNo <= Integer.MAX_VALUE; pageNo++) {
            String response = getAllDoorsOnPage(pageNo);
            Validate.isValidJsonObject(response);

            JSONObject jResult = new JSONObject(response);
            if (!jResult.has("data"))
                throw new ValidationFailedException("Hik Door Response does not contain data!");
            Validate.isValidJsonObject(jResult.get("data").toString());

            JSONObject jData = jResult.getJSONObject("data");
            if (!jData.has("list"))
                break; // No list in the data object, so break out of the loop

            JSONArray doorIndexCodesArray = new JSONArray();
            JSONArray doorsArray = jData.getJSONArray("list");

            for (int i = 0; i < doorsArray.length(); i++) {
                // Each entry must be a JSON object, and a door without doorIndexCode makes
                // getString throw, which ends the whole lookup.
                Validate.isValidJsonObject(doorsArray.get(i).toString());
                JSONObject door = doorsArray.getJSONObject(i);
                doorIndexCodesArray.put(door.getString("doorIndexCode"));
            }

            CustomLogger.log(CustomLogger.LogSeverity.LEVEL_INFO, "Door Index Codes: " + doorIndexCodesArray);
            return doorIndexCodesArray; // Return the first page of door index codes
        }

        throw new OperationFailedException("Failed to retrieve door index codes");
    }

    private String getAllDoorsOnPage(long pageNo) throws IOException, JSONException, OperationFailedException {
        String api = "/artemis/api/resource/v1/acsDoor/acsDoorList";
        JSONObject requestBody = new JSONObject();
        requestBody.put("pageNo", pageNo);
        requestBody.put("pageSize", HikUtils.PAGE_SIZE);

        return hikUtils.getHikApiResponse(api, requestBody.toString());
    }

    /**
     * Re-reads the current log instead of using the run's copy. It applies the timestamp, which is
     * kept when null, and the page, then marks the log current and passes it back through
     * getCurrentLogByAPI, printing the result. Any failure is logged and swallowed, so the push
     * loop continues even when progress was not stored.
     */
    private void updatePushLogs(String timeStamp, long pageNo) throws ValidationFailedException, OperationFailedException {
        try {
            SuccessfulPushLog log = logService.getCurrentLogByAPI(MiddlewareUtils.initializeLog());
            if (timeStamp != null) log.setSuccessTimeStamp(timeStamp);
            log.setPageNo(pageNo);
            log.setCurrentLog(true);

            SuccessfulPushLog updatedLog = logService.getCurrentLogByAPI(log);
            JSONObject jsonObject = new JSONObject(updatedLog);

            System.out.println("Middleware response in Update Successful Push Logs: " + jsonObject.toString());
        } catch (Exception e) {
            CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, String.format("In Update Successful Push log: %s", e.getMessage()));
        }
    }
}
