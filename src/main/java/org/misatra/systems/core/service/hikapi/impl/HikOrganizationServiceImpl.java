/*
 * Syncs organizations from the Hik API into the middleware, and can also list them without
 * touching the middleware. The push reads the MicroLan from a JSON file and fetches the
 * middleware's current organizations by posting that MicroLan. It then pages through the Hik
 * organization list, saving each new or changed organization and striking matched ones from that
 * snapshot. Whatever remains in the snapshot is permanently deleted. A static flag lets only one
 * push run at a time.
 */
package org.misatra.systems.core.service.hikapi.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.misatra.systems.core.model.MicroLan;
import org.misatra.systems.core.model.api.HikOrganization;
import org.misatra.systems.core.model.exceptions.OperationFailedException;
import org.misatra.systems.core.model.exceptions.ValidationFailedException;
import org.misatra.systems.core.service.hikapi.CustomConsumer;
import org.misatra.systems.core.service.hikapi.HikOrganizationService;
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
public class HikOrganizationServiceImpl implements HikOrganizationService {

	/**
	 * Both the paged push and generateAllOrganizations read from this path.
	 */
	private final String HIK_ORGANIZATION_LIST_API = "/artemis/api/resource/v1/org/orgList";
	/**
	 * Static, so it is shared by all instances. It is taken atomically and stays true while a push
	 * runs, so a call arriving meanwhile returns at once.
	 */
	static final AtomicBoolean locked = new AtomicBoolean(false);

	@Autowired
	private HikUtils hikUtils;

	@Override
	public void pushHikOrgsToMiddleware() {
		// Only the caller that flips the flag from false to true proceeds; concurrent callers
		// return without doing anything.
		if (!locked.compareAndSet(false, true)) {
			return;
		}
		try {
			MicroLan microLan = LanUtils.readFromJsonFile(LanUtils.MICRO_LAN_JSON, MicroLan.class);
			if (microLan == null) {
				// This early return skips the reset at the end of the method, so the flag must be
				// cleared here or every later push would be locked out.
				locked.set(false);
				return;
			}
			String api = "/api/hik/getHikOrganizations";
			HikOrganization[] existingHikOrgArray = MiddlewareUtils.makeMiddlewareApiCall("POST", api, new JSONObject(microLan).toString(), HikOrganization[].class, "application/json",
					"application/json");
			List<HikOrganization> existingHikOrgs = new ArrayList<>();
			if (existingHikOrgArray != null) {
				// The copy is needed because the fixed-size list from Arrays.asList does not
				// support the remove used below. A null reply is treated as an empty snapshot.
				existingHikOrgs = new ArrayList<>(Arrays.asList(existingHikOrgArray));
			}
			CustomLogger.log(CustomLogger.LogSeverity.LEVEL_INFO, existingHikOrgs.size() + " Organization(s)/Department(s) registered in middleware at the time of update.");
			int orgCount = 0;
			// The loop stops only when a page's data lacks a "list" key; a page whose list is
			// present but empty moves on to the next page.
			for (long pageNo = 1; pageNo <= Integer.MAX_VALUE; pageNo++) {
				String response = getHikOrgsByPage(pageNo);
				Validate.isValidJsonObject(response);
				JSONObject orgJson = new JSONObject(response);
				if (!orgJson.has("data")) {
					// This exception, like any failure inside the loop, jumps to the catch block,
					// so the deletion pass never runs after a partial read.
					throw new ValidationFailedException("Hik Orgs response does not contain any data");
				}
				Validate.isValidJsonObject(orgJson.get("data").toString());
				JSONObject orgsData = orgJson.getJSONObject("data");
				if (!orgsData.has("list")) {
					break;
				}
				JSONArray orgsList = orgsData.getJSONArray("list");
				for (int i = 0; i < orgsList.length(); i++) {
					JSONObject orgItem = orgsList.getJSONObject(i);
					HikOrganization hikOrganization = new HikOrganization();
					// getString throws when a key is missing, which aborts the whole push through
					// the catch block.
					hikOrganization.setOrgIndexCode(orgItem.getString("orgIndexCode"));
					hikOrganization.setOrgName(orgItem.getString("orgName"));
					hikOrganization.setParentOrgIndexCode(orgItem.getString("parentOrgIndexCode"));
					hikOrganization.setMicroLanIdentifier(microLan.getUniqueIdentifier());
					// The lookup posts the whole organization, including its LAN identifier; null
					// means the middleware does not know it.
					HikOrganization existing = getExistingHikOrganization(hikOrganization);
					if (existing == null) {
						api = "/api/hik/hikOrganizationSave";
						MiddlewareUtils.postToMiddleware(api, new JSONObject(hikOrganization).toString());
					} else if (!existing.equals(hikOrganization)) {
						// A changed organization is saved under the index code of the existing
						// record.
						hikOrganization.setOrgIndexCode(existing.getOrgIndexCode());
						api = "/api/hik/hikOrganizationSave";
						MiddlewareUtils.postToMiddleware(api, new JSONObject(hikOrganization).toString());
					} else {
						CustomLogger.log(CustomLogger.LogSeverity.LEVEL_INFO, String.format("Hik Org %s is up to date", hikOrganization.getOrgName()));
					}
					if (!existingHikOrgs.isEmpty()) {
						// Removing the matched record marks it as still present in Hik; the match
						// relies on HikOrganization.equals. For a new organization, existing is
						// null and nothing is removed.
						existingHikOrgs.remove(existing);
					}
					// This counts every organization read, including those already up to date.
					orgCount++;
				}
			}
			CustomLogger.log(CustomLogger.LogSeverity.LEVEL_INFO, orgCount + " Organization(s)/Department(s) have been updated (From HIK to Middleware).");
			// The leftovers are organizations held by the middleware but not seen in any Hik page.
			for (HikOrganization existingOrg : existingHikOrgs) {
				api = "/api/hik/hikOrganizationPermanentDelete";
				MiddlewareUtils.makeMiddlewareApiCall("POST", api, new JSONObject(existingOrg).toString(), String.class, "text/plain", "application/json");
			}
		} catch (Exception e) {
			// Errors are only logged, not rethrown, so callers cannot tell a failed push from a
			// successful one.
			String message = LanUtils.getFormattedMessage(e);
			CustomLogger.log(CustomLogger.LogSeverity.LEVEL_ERROR, String.format("In pushHikOrgsToMiddleware(): %s", message));
		}
		// The flag is cleared after a normal finish and after a caught exception.
		locked.set(false);
	}

	private String getHikOrgsByPage(long pageNo) throws IOException, JSONException, OperationFailedException {
		JSONObject body = new JSONObject();
		// For page 3 the body is {"pageNo":3,"pageSize":PAGE_SIZE}.
		body.put("pageNo", pageNo);
		body.put("pageSize", HikUtils.PAGE_SIZE);
		return hikUtils.getHikApiResponse(HIK_ORGANIZATION_LIST_API, body.toString());
	}

	private HikOrganization getExistingHikOrganization(HikOrganization org) {
		String api = "/api/hik/getHikOrganization";
		return MiddlewareUtils.makeMiddlewareApiCall("POST", api, new JSONObject(org).toString(), HikOrganization.class, "application/json", "application/json");
	}

	@Override
	public List<HikOrganization> generateAllOrganizations() throws Exception {
		List<HikOrganization> organizations = new ArrayList<>();
		hikUtils.forEachHikContentInList(HIK_ORGANIZATION_LIST_API, new CustomConsumer() {

			@Override
			public void accept(JSONArray orgList, int i) throws Exception {
				JSONObject jOrg = orgList.getJSONObject(i);
				HikOrganization hikOrganization = generateHikOrganization(jOrg);
				organizations.add(hikOrganization);
			}

		});
		return organizations;
	}

	/**
	 * Only three fields are mapped; unlike the push path, microLanIdentifier stays unset.
	 */
	private HikOrganization generateHikOrganization(JSONObject org) {
		HikOrganization hikOrganization = new HikOrganization();
		hikOrganization.setOrgIndexCode(org.getString("orgIndexCode"));
		hikOrganization.setOrgName(org.getString("orgName"));
		hikOrganization.setParentOrgIndexCode(org.getString("parentOrgIndexCode"));
		return hikOrganization;
	}

}
