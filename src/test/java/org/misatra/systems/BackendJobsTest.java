/*
 * Spring Boot integration tests that run the sync jobs against fake Hik and middleware servers.
 * Each test puts handlers in servers.routes keyed by path; a handler turns the posted JSON body
 * into a reply. The test then calls the real service and checks the bodies that servers.sent
 * recorded for each path. setUp resets the fakes, applies the connection settings again and writes
 * micro_lan.json with site-1. removeFiles deletes both state files afterwards, so every test
 * starts without them.
 */
package org.misatra.systems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.misatra.systems.FakeServers.hikPage;
import static org.misatra.systems.FakeServers.hikReply;

import java.io.File;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.misatra.systems.core.model.SuccessfulPushLog;
import org.misatra.systems.core.model.UserPrompts;
import org.misatra.systems.core.model.api.CardSwipingEvent;
import org.misatra.systems.core.model.exceptions.ValidationFailedException;
import org.misatra.systems.core.service.BackgroundExecutorService;
import org.misatra.systems.core.service.MicroLanService;
import org.misatra.systems.core.service.ServiceSettingsService;
import org.misatra.systems.core.service.hikapi.CustomPersonFieldService;
import org.misatra.systems.core.service.hikapi.HikOrganizationService;
import org.misatra.systems.core.service.hikapi.HikPersonService;
import org.misatra.systems.core.service.hikapi.person.hr.HrUserService;
import org.misatra.systems.core.service.impl.BackgroundExecutorServiceImpl;
import org.misatra.systems.core.service.intermediate.CardSwipingService;
import org.misatra.systems.utils.HikUtils;
import org.misatra.systems.utils.LanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The identifier is fixed to site-1 so that every pushed item can be checked for it.
 */
@SpringBootTest(properties = "microlan.identifier=site-1")
class BackendJobsTest {

	static final FakeServers servers = new FakeServers();

	/**
	 * Hik paths carry the artemis prefix; the middleware paths below start with /api/hik.
	 */
	static final String ORG_LIST = "/artemis/api/resource/v1/org/orgList";
	static final String PERSON_LIST = "/artemis/api/resource/v1/person/advance/personList";
	static final String CUSTOM_FIELDS = "/artemis/api/resource/v1/person/customFields";
	static final String DOOR_LIST = "/artemis/api/resource/v1/acsDoor/acsDoorList";
	static final String DOOR_EVENTS = "/artemis/api/acs/v1/door/events";
	static final String CURRENT_LOG = "/api/hik/getCurrentLog";
	static final String EVENT_SAVE = "/api/hik/cardSwipingEventSave";

	/**
	 * Spring calls this before building the context, so the fakes can supply the properties the
	 * services read.
	 */
	@DynamicPropertySource
	static void properties(DynamicPropertyRegistry registry) {
		servers.register(registry);
	}

	@Autowired
	BackgroundExecutorService backgroundExecutorService;
	@Autowired
	ServiceSettingsService serviceSettingsService;
	@Autowired
	MicroLanService microLanService;
	@Autowired
	HikOrganizationService hikOrganizationService;
	@Autowired
	HikPersonService hikPersonService;
	@Autowired
	HrUserService hrUserService;
	@Autowired
	CardSwipingService cardSwipingService;
	@Autowired
	CustomPersonFieldService customPersonFieldService;
	@Autowired
	HikUtils hikUtils;

	@BeforeEach
	void setUp() throws Exception {
		// The order matters. Settings come first so the clients reach the fakes, then
		// micro_lan.json is written so initializeLog finds site-1.
		servers.reset();
		serviceSettingsService.initServiceSettings();
		microLanService.initMicroLan();
	}

	@AfterEach
	void removeFiles() {
		// delete returns false when a file is absent, and that result is ignored.
		new File(LanUtils.MICRO_LAN_JSON).delete();
		new File(LanUtils.USER_PROMPTS_JSON).delete();
	}

	/**
	 * A Hik listing whose first page holds the items and whose next page is empty.
	 */
	static Function<JSONObject, Object> firstPage(Object... items) {
		// With fewer than 500 items, HikUtils stops after page 1 and makes one request; the empty
		// page 2 covers a full first page.
		return body -> body.getLong("pageNo") == 1 ? hikPage(items) : hikPage();
	}

	/**
	 * A stored current log for site-1 and event type 196893, starting at midnight +03:00, with
	 * syncFrequency 60.
	 */
	static JSONObject pushLog(boolean syncHrUsers) {
		return new JSONObject().put("microLanIdentifier", "site-1").put("eventTypes", "196893").put("syncFrequency", 60).put("pageNo", 1)
				.put("successTimeStamp", "2026-12-01T00:00:00+03:00").put("currentLog", true).put("syncHrUsers", syncHrUsers);
	}

	/**
	 * Every org built here has parent index code 0.
	 */
	static JSONObject org(String code, String name) {
		return new JSONObject().put("orgIndexCode", code).put("orgName", name).put("parentOrgIndexCode", "0");
	}

	/**
	 * An event with every field Hik sends, at 08:30 +03:00, for person 1 at door D1.
	 */
	static JSONObject event(String id, String personName) {
		return new JSONObject().put("eventId", id).put("eventTime", "2026-12-01T08:30:00+03:00").put("personId", "1").put("personName", personName)
				.put("doorName", "Gate").put("checkInAndOutType", 1).put("cardNo", "A1").put("eventType", 196893).put("doorIndexCode", "D1")
				.put("picUri", "").put("personType", "1").put("readerName", "R").put("readerIndexCode", "R1").put("temperatureStatus", 0)
				.put("temperatureData", "").put("deviceTime", "2026-12-01T08:30:00+03:00").put("wearMaskStatus", 0);
	}

	/**
	 * One full cycle with delay 0. It must write micro_lan.json again, store both prompt flags as
	 * false, save the one org with site-1 and fetch door events once.
	 */
	@Test
	void cycleRecordsTheMicroLanAndPushes() throws Exception {
		// Deleting the file that setUp wrote checks that startBackground creates it again.
		new File(LanUtils.MICRO_LAN_JSON).delete();
		servers.routes.put(ORG_LIST, firstPage(org("1", "Head Office")));
		servers.routes.put(CURRENT_LOG, body -> pushLog(false));
		servers.routes.put(PERSON_LIST, firstPage());
		servers.routes.put(DOOR_LIST, firstPage(new JSONObject().put("doorIndexCode", "D1")));
		servers.routes.put(DOOR_EVENTS, firstPage());

		// Delay 0 removes the waits between steps.
		backgroundExecutorService.startBackground(0);

		// Read as a Map so the check does not rely on the MicroLan bean.
		assertEquals("site-1", new JSONObject(LanUtils.readFromJsonFile(LanUtils.MICRO_LAN_JSON, Map.class)).getString("uniqueIdentifier"));
		UserPrompts prompts = LanUtils.readFromJsonFile(LanUtils.USER_PROMPTS_JSON, UserPrompts.class);
		// After the cycle, neither re-sync is still requested.
		assertFalse(prompts.isUpdateOrgs() || prompts.isUpdatePersons());
		List<JSONObject> saved = servers.sent("/api/hik/hikOrganizationSave");
		assertEquals(1, saved.size());
		assertEquals("site-1", saved.get(0).getString("microLanIdentifier"));
		assertEquals(1, servers.sent(DOOR_EVENTS).size());
	}

	/**
	 * Both stored prompts are false, so orgs are skipped. A pending HR sync in the current log
	 * still calls the HR list and the middleware's person list once each.
	 */
	@Test
	void aPendingHrSyncAlsoPushesPersonsThatNoPromptAsksFor() throws Exception {
		UserPrompts prompts = new UserPrompts();
		prompts.setUpdateOrgs(false);
		prompts.setUpdatePersons(false);
		LanUtils.writeToJsonFile(prompts, LanUtils.USER_PROMPTS_JSON);
		servers.routes.put(CURRENT_LOG, body -> pushLog(true));
		servers.routes.put(PERSON_LIST, firstPage());
		servers.routes.put(DOOR_LIST, firstPage(new JSONObject().put("doorIndexCode", "D1")));
		servers.routes.put(DOOR_EVENTS, firstPage());

		backgroundExecutorService.startBackground(0);

		// No org listing request shows that the stored false updateOrgs was honoured.
		assertEquals(0, servers.sent(ORG_LIST).size());
		assertEquals(1, servers.sent("/api/hik/hr/users").size());
		assertEquals(1, servers.sent("/api/hik/getCurrentMiddlewarePersons").size());
	}

	@Test
	void organizationsAreSavedWhenNewOrChangedAndDeletedWhenGone() {
		// The middleware holds orgs 2, 3 and 4, each tagged site-1.
		List<JSONObject> held = List.of(org("2", "Old Name").put("microLanIdentifier", "site-1"), org("3", "Same").put("microLanIdentifier", "site-1"),
				org("4", "Gone").put("microLanIdentifier", "site-1"));
		// Hik lists org 1 as new, org 2 renamed and org 3 unchanged.
		servers.routes.put(ORG_LIST, firstPage(org("1", "New"), org("2", "New Name"), org("3", "Same")));
		servers.routes.put("/api/hik/getHikOrganizations", body -> new JSONArray(held));
		// Lookup by orgIndexCode; org 1 finds nothing and gets a null reply.
		servers.routes.put("/api/hik/getHikOrganization",
				body -> held.stream().filter(o -> o.getString("orgIndexCode").equals(body.getString("orgIndexCode"))).findFirst().orElse(null));
		// Echoes the saved body back as the reply.
		servers.routes.put("/api/hik/hikOrganizationSave", body -> body);

		hikOrganizationService.pushHikOrgsToMiddleware();

		// Only the new org 1 and the changed org 2 are saved, in Hik's order; org 3 equals its
		// held copy.
		List<String> saved = servers.sent("/api/hik/hikOrganizationSave").stream().map(o -> o.getString("orgName")).toList();
		assertEquals(List.of("New", "New Name"), saved);
		// Org 4 no longer appears in Hik, so it is deleted permanently.
		List<JSONObject> deleted = servers.sent("/api/hik/hikOrganizationPermanentDelete");
		assertEquals(1, deleted.size());
		assertEquals("4", deleted.get(0).getString("orgIndexCode"));
	}

	/**
	 * Hik person 5 shares HR-1's email, so HR-1 updates person 5, while HR-2 has no match and is
	 * added, receiving id 42 from the add reply. Each person then gets a custom field update
	 * carrying field id 7 and their staff id. One privilege-group addPersons call is made, and the
	 * log posted back has syncHrUsers false.
	 */
	@Test
	void hrUsersAreAddedOrUpdatedWithTheirStaffIdAndAccessLevel() throws Exception {
		servers.routes.put(PERSON_LIST, firstPage(new JSONObject().put("personId", "5").put("personCode", "5").put("email", "ann@example.org")));
		servers.routes.put("/api/hik/hr/users", body -> new JSONArray()
				.put(new JSONObject().put("hrStaffId", "HR-1").put("firstName", "Ann").put("lastName", "Lee").put("email", "ann@example.org"))
				.put(new JSONObject().put("hrStaffId", "HR-2").put("firstName", "Bob").put("lastName", "Kim").put("email", "bob@example.org")));
		// The id 7 of the created custom field must appear in every customFieldsUpdate.
		servers.routes.put("/artemis/api/resource/v1/person/customFields/single/add", body -> hikReply(new JSONObject().put("Id", "7")));
		// The person add replies with 42, which becomes the new person's id.
		servers.routes.put("/artemis/api/resource/v1/person/single/add", body -> hikReply("42"));
		servers.routes.put("/artemis/api/resource/v1/person/single/update", body -> hikReply(null));
		servers.routes.put(CURRENT_LOG, body -> pushLog(false));
		SuccessfulPushLog log = new SuccessfulPushLog();
		log.setMicroLanIdentifier("site-1");
		log.setSyncHrUsers(true);

		hrUserService.saveHrUsers(log);

		assertEquals("5", servers.sent("/artemis/api/resource/v1/person/single/update").get(0).getString("personId"));
		assertEquals("Bob", servers.sent("/artemis/api/resource/v1/person/single/add").get(0).getString("personGivenName"));
		// Maps each person id to the staff id written into that person's field.
		Map<String, String> staffIds = new HashMap<>();
		for (JSONObject update : servers.sent("/artemis/api/resource/v1/person/personId/customFieldsUpdate")) {
			JSONObject field = update.getJSONArray("list").getJSONObject(0);
			assertEquals("7", field.getString("id"));
			staffIds.put(update.getString("personId"), field.getString("customFieldValue"));
		}
		// Person 5 carries HR-1 and the new person 42 carries HR-2.
		assertEquals(Map.of("5", "HR-1", "42", "HR-2"), staffIds);
		assertEquals(1, servers.sent("/artemis/api/acs/v1/privilege/group/single/addPersons").size());
		JSONObject savedLog = servers.sent(CURRENT_LOG).get(0);
		assertFalse(savedLog.getBoolean("syncHrUsers"));

		// A create-field reply without data (the field exists) leaves the sync to go on.
		servers.reset();
		servers.routes.put(PERSON_LIST, firstPage());
		servers.routes.put("/api/hik/hr/users", body -> new JSONArray().put(new JSONObject().put("hrStaffId", "HR-2").put("firstName", "Bob").put("email", "bob@example.org")));
		// A reply with code 1 and no data.
		servers.routes.put("/artemis/api/resource/v1/person/customFields/single/add", body -> new JSONObject().put("code", "1").put("msg", "exists"));
		servers.routes.put("/artemis/api/resource/v1/person/single/add", body -> hikReply("42"));
		servers.routes.put(CURRENT_LOG, body -> pushLog(false));
		// The same log object is used again, so the flag is set to true before the second run.
		log.setSyncHrUsers(true);

		hrUserService.saveHrUsers(log);

		// The added HR user is still sent to Hik even though field creation returned no id.
		assertEquals(1, servers.sent("/artemis/api/resource/v1/person/single/add").size());
		assertFalse(servers.sent(CURRENT_LOG).get(0).getBoolean("syncHrUsers"));
	}

	/**
	 * Hik lists person 1 with a Dept field valued Ops. The middleware holds a leftover person 9
	 * with its own Dept field. Person 1 is saved with site-1, and its field with value Ops and
	 * personId 1. Both 9's field and person 9 are deleted permanently.
	 */
	@Test
	void personsAreSavedWithTheirFieldsAndLeftoversDeleted() throws Exception {
		JSONObject leftover = new JSONObject().put("personId", "9").put("personName", "Left").put("microLanIdentifier", "site-1");
		JSONObject leftoverField = new JSONObject().put("customId", "1").put("customFiledName", "Dept").put("personId", "9")
				.put("personMicroLanIdentifier", "site-1");
		// A mutable map, so what hikPersonSave stores is what fetchHikPerson finds later.
		Map<String, JSONObject> saved = new HashMap<>(Map.of("9", leftover));
		servers.routes.put(PERSON_LIST, firstPage(new JSONObject().put("personId", "1").put("personName", "Ann").put("customFieldList",
				new JSONArray().put(new JSONObject().put("id", "1").put("customFiledName", "Dept").put("customFieldValue", "Ops")))));
		servers.routes.put("/api/hik/getCurrentMiddlewarePersons", body -> new JSONArray().put(leftover));
		// A person that has not been saved yet gets a null reply.
		servers.routes.put("/api/hik/fetchHikPerson", body -> saved.get(body.getString("personId")));
		servers.routes.put("/api/hik/hikPersonSave", body -> saved.put(body.getString("personId"), body));
		// Only person 9 has stored fields; every other person gets a null reply.
		servers.routes.put("/api/hik/getAllCustomPersonFields", body -> body.getString("personId").equals("9") ? new JSONArray().put(leftoverField) : null);

		hikPersonService.pushHikPersonsToMiddleware();

		JSONObject person = servers.sent("/api/hik/hikPersonSave").get(0);
		assertEquals("1", person.getString("personId"));
		assertEquals("site-1", person.getString("microLanIdentifier"));
		JSONObject field = servers.sent("/api/hik/customPersonFieldSave").get(0);
		assertEquals("Ops", field.getString("customFieldValue"));
		assertEquals("1", field.getString("personId"));
		assertEquals("9", servers.sent("/api/hik/customPersonFieldPermanentDelete").get(0).getString("personId"));
		assertEquals("9", servers.sent("/api/hik/hikPersonPermanentDelete").get(0).getString("personId"));
	}

	/**
	 * Newest first, as Hik lists them: e3 at 09:00, e1 at 08:30 and e2 without a person.
	 */
	void routeCardSwiping(Object middlewareReply) {
		// The middleware's reply to each event save is the given object: the tests use a string
		// for success, null for an empty reply and 500 for an error status.
		servers.routes.put(CURRENT_LOG, body -> pushLog(false));
		servers.routes.put(DOOR_LIST, firstPage(new JSONObject().put("doorIndexCode", "D1")));
		servers.routes.put(DOOR_EVENTS, firstPage(event("e3", "Bob").put("eventTime", "2026-12-01T09:00:00+03:00"), event("e1", "Ann"), event("e2", "")));
		servers.routes.put(EVENT_SAVE, body -> middlewareReply);
	}

	/**
	 * Logs posted back as current whose success time differs from the starting midnight, meaning
	 * logs that record progress.
	 */
	List<JSONObject> advancedLogs() {
		return servers.sent(CURRENT_LOG).stream().filter(l -> l.optBoolean("currentLog") && !"2026-12-01T00:00:00+03:00".equals(l.optString("successTimeStamp")))
				.toList();
	}

	/**
	 * Hik lists events newest first, yet the older e1 at 08:30 is pushed before e3 at 09:00. e2,
	 * which has no person name, is not pushed. e1 keeps its instant of 05:30 UTC and carries
	 * site-1, and the log advances.
	 */
	@Test
	void cardSwipingEventsArePushedAndTheLogAdvanced() throws Exception {
		routeCardSwiping("saved");

		cardSwipingService.pushToMiddleWare();

		List<JSONObject> pushed = servers.sent(EVENT_SAVE);
		assertEquals(List.of("e1", "e3"), pushed.stream().map(e -> e.getString("eventId")).toList());
		// The +03:00 offset must be kept through the push, so that 08:30 local equals 05:30 UTC.
		assertEquals(Instant.parse("2026-12-01T05:30:00Z"), LanUtils.fromIsoToDateHIK(pushed.get(0).getString("eventTime")).toInstant());
		assertEquals("site-1", pushed.get(0).getString("microLanIdentifier"));
		assertFalse(advancedLogs().isEmpty());
	}

	@Test
	void aFailedPushStopsTheRunWithoutAdvancingTheLog() {
		// An empty reply, also when syncFrequency gives no retries, and an error status.
		for (Object[] failure : new Object[][] { { 60, null }, { 5, null }, { 60, 500 } }) {
			servers.reset();
			routeCardSwiping(failure[1]);
			// Replaces the log route that routeCardSwiping set, using the row's syncFrequency.
			servers.routes.put(CURRENT_LOG, body -> pushLog(false).put("syncFrequency", failure[0]));

			cardSwipingService.pushToMiddleWare();

			// In every case the first save fails, so the run sends only e1, fetches events once
			// and posts no advanced log.
			assertEquals(1, servers.sent(EVENT_SAVE).size());
			assertTrue(advancedLogs().isEmpty());
			assertEquals(1, servers.sent(DOOR_EVENTS).size());
		}
	}

	/**
	 * Two event types: e1 of 196893 at 09:00, and e2 of 198914 at the default 08:30. In the first
	 * run e2's save fails. The second run sends e1 and e2 again, so each type is fetched again
	 * from where the run started. After a third run, a fourth run sends nothing new.
	 */
	@Test
	void eachEventTypeIsFetchedFromTheRunsStartUntilAllArePushed() {
		// A one-element array, so the lambda below can replace the stored log.
		JSONObject[] stored = { pushLog(false).put("eventTypes", "196893,198914") };
		List<JSONObject> events = List.of(event("e1", "Ann").put("eventTime", "2026-12-01T09:00:00+03:00"), event("e2", "Bob").put("eventType", 198914));
		// A body marked current replaces the stored log and is echoed back; any other request gets
		// the stored log.
		servers.routes.put(CURRENT_LOG, body -> body.optBoolean("currentLog") ? (stored[0] = body) : stored[0]);
		servers.routes.put(DOOR_LIST, firstPage(new JSONObject().put("doorIndexCode", "D1")));
		// The fake returns only page-1 events of the requested type whose time is at or after
		// startTime.
		servers.routes.put(DOOR_EVENTS, body -> hikPage(events.stream().filter(e -> body.getLong("pageNo") == 1 && e.getInt("eventType") == body.getInt("eventType")
				&& !OffsetDateTime.parse(e.getString("eventTime")).isBefore(OffsetDateTime.parse(body.getString("startTime")))).toArray()));
		// Only e2's save fails, with a 500, and only until the route is replaced.
		servers.routes.put(EVENT_SAVE, body -> body.getString("eventId").equals("e2") ? 500 : "saved");

		cardSwipingService.pushToMiddleWare();
		servers.routes.put(EVENT_SAVE, body -> "saved");
		cardSwipingService.pushToMiddleWare();
		// The failed e2 (older than e1, of the second type) is fetched and sent again.
		assertEquals(List.of("e1", "e2", "e1", "e2"), servers.sent(EVENT_SAVE).stream().map(e -> e.getString("eventId")).toList());
		cardSwipingService.pushToMiddleWare();
		int sent = servers.sent(EVENT_SAVE).size();
		cardSwipingService.pushToMiddleWare();
		assertEquals(sent, servers.sent(EVENT_SAVE).size());
	}

	/**
	 * Custom fields are looked up by name, and an absent name gives null. Blank or non-object JSON
	 * is rejected by getHikPersonResponse before any Hik request. generateBody copies an event's
	 * person id, name and card number into a page-1 query.
	 */
	@Test
	void callsForOtherCode() throws Exception {
		servers.routes.put(CUSTOM_FIELDS, firstPage(new JSONObject().put("id", "3").put("customFiledName", "Dept")));
		assertEquals("3", customPersonFieldService.getCustomPersonFieldByName("Dept").getCustomId());
		assertNull(customPersonFieldService.getCustomPersonFieldByName("Absent"));

		assertThrows(ValidationFailedException.class, () -> hikPersonService.getHikPersonResponse(" "));
		assertThrows(ValidationFailedException.class, () -> hikPersonService.getHikPersonResponse("[1]"));
		assertEquals(0, servers.sent(PERSON_LIST).size());

		CardSwipingEvent event = new CardSwipingEvent("e1", new Date(), "5", "Ann", "Gate", "1");
		event.setCardNo("A1");
		JSONObject body = new JSONObject(hikPersonService.generateBody(event));
		assertEquals("5", body.getString("personId"));
		assertEquals("Ann", body.getString("personName"));
		assertEquals("A1", body.getString("cardNo"));
		assertEquals(1, body.getInt("pageNo"));
	}

	/**
	 * Parsing gives 05:30 UTC, and formatting then parsing again gives the same Date in any local
	 * zone. A space-separated time with no offset fails.
	 */
	@Test
	void hikTimesAreParsedAndFormattedWithTheirOffset() throws Exception {
		Date date = LanUtils.fromIsoToDateHIK("2026-12-01T08:30:00+03:00");
		assertEquals(Instant.parse("2026-12-01T05:30:00Z"), date.toInstant());
		assertEquals(date, LanUtils.fromIsoToDateHIK(LanUtils.getIsoFormatDate(date)));
		assertThrows(ValidationFailedException.class, () -> LanUtils.fromIsoToDateHIK("2026-12-01 08:30"));
	}

	/**
	 * 500 items on page 1 and one item on page 2 give 501 calls in two requests. An empty first
	 * page gives one request and no calls. A reply with no data throws.
	 */
	@Test
	void hikListsArePagedUntilAShortOrListlessPage() throws Exception {
		// Exactly PAGE_SIZE elements, so HikUtils asks for page 2.
		JSONObject[] fullPage = new JSONObject[500];
		// Every slot holds the same empty object; only the count matters.
		java.util.Arrays.fill(fullPage, new JSONObject());
		servers.routes.put(ORG_LIST, body -> body.getLong("pageNo") == 1 ? hikPage((Object[]) fullPage) : hikPage(new JSONObject()));
		List<Integer> seen = new ArrayList<>();
		hikUtils.forEachHikContentInList(ORG_LIST, (list, i) -> seen.add(i));
		assertEquals(501, seen.size());
		assertEquals(2, servers.sent(ORG_LIST).size());

		servers.routes.put(DOOR_LIST, firstPage());
		hikUtils.forEachHikContentInList(DOOR_LIST, (list, i) -> seen.add(i));
		assertEquals(1, servers.sent(DOOR_LIST).size());
		assertEquals(501, seen.size());

		// A reply with no data key makes forEachHikContentInList throw.
		servers.routes.put(CUSTOM_FIELDS, body -> new JSONObject().put("code", "0"));
		assertThrows(ValidationFailedException.class, () -> hikUtils.forEachHikContentInList(CUSTOM_FIELDS, (list, i) -> seen.add(i)));
	}

	/**
	 * With no file present, getUserPrompts(true) returns both flags true, but the file it writes
	 * stores updateOrgs false and updatePersons true.
	 */
	@Test
	void userPromptsWithNoFileAskForBothButStoreOnlyTheOtherFlag() throws Exception {
		UserPrompts prompts = ((BackgroundExecutorServiceImpl) backgroundExecutorService).getUserPrompts(true);
		assertTrue(prompts.isUpdateOrgs() && prompts.isUpdatePersons());
		UserPrompts stored = LanUtils.readFromJsonFile(LanUtils.USER_PROMPTS_JSON, UserPrompts.class);
		assertFalse(stored.isUpdateOrgs());
		assertTrue(stored.isUpdatePersons());
	}

}
