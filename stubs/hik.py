"""A plain stand-in for HikCentral's OpenAPI (the Artemis gateway), which commands the site's door
devices and is not rebuilt here. It answers the OpenAPI paths that Back end calls, from and into a
JSON data file holding orgs, persons (with their custom field values by field id), customFields,
doors, events and privilegeGroups. It checks no signature.

Usage: python3 stubs/hik.py PORT DATA_FILE
"""
from datetime import datetime

from stub_server import serve

RESOURCE = "/artemis/api/resource/v1"


def ok(data):
    return {"code": "0", "msg": "Success", "data": data}


def page(items, body):
    page_no, page_size = int(body.get("pageNo", 1)), int(body.get("pageSize", 500))
    data = {"total": len(items), "pageNo": page_no, "pageSize": page_size}
    chunk = items[(page_no - 1) * page_size:page_no * page_size]
    if chunk:
        data["list"] = chunk
    return ok(data)


def listing(name):
    return lambda state, body: page(state[name], body)


def new_id(records, key):
    return str(max((int(r[key]) for r in records if str(r[key]).isdigit()), default=0) + 1)


def find_person(state, person_id):
    return next((p for p in state["persons"] if p["personId"] == person_id), None)


def person_list(state, body):
    persons = []
    for stored in state["persons"]:
        values = stored.get("customFieldValues", {})
        person = {k: v for k, v in stored.items() if k != "customFieldValues"}
        person["customFieldList"] = [dict(field, customFieldValue=values.get(field["id"], "")) for field in state["customFields"]]
        persons.append(person)
    return page(persons, body)


def door_events(state, body):
    start, end = datetime.fromisoformat(body["startTime"]), datetime.fromisoformat(body["endTime"])
    events = [e for e in state["events"] if e["eventType"] == body.get("eventType")
              and e["doorIndexCode"] in body.get("doorIndexCodes", [])
              and start <= datetime.fromisoformat(e["eventTime"]) <= end]
    events.sort(key=lambda e: datetime.fromisoformat(e["eventTime"]), reverse=body.get("orderType") == 1)
    return page(events, body)


def with_name(person):
    person["personName"] = ("%s %s" % (person.get("personGivenName", ""), person.get("personFamilyName", ""))).strip()
    return person


def add_person(state, body):
    person_id = new_id(state["persons"], "personId")
    state["persons"].append(with_name(dict(body, personId=person_id, personCode=person_id)))
    return ok(person_id)


def update_person(state, body):
    person = find_person(state, body.get("personId"))
    if person is None:
        return None
    person.update(body)
    with_name(person)
    return ok(None)


def add_custom_fields(state, body):
    field_id = None
    for entry in body["customFieldList"]["customField"]:
        field_id = new_id(state["customFields"], "id")
        state["customFields"].append({"id": field_id, "customFiledName": entry["customFieldName"],
                                      "customFieldType": entry.get("customFieldType", 0)})
    return ok({"Id": field_id})


def update_person_fields(state, body):
    person = find_person(state, body.get("personId"))
    if person is None:
        return None
    values = person.setdefault("customFieldValues", {})
    for entry in body.get("list", []):
        values[str(entry["id"])] = entry.get("customFieldValue", "")
    return ok(None)


def add_to_privilege_group(state, body):
    group = state["privilegeGroups"].setdefault(str(body["privilegeGroupId"]), [])
    group.extend(e["id"] for e in body.get("list", []) if e["id"] not in group)
    return ok(None)


if __name__ == "__main__":
    serve({
        RESOURCE + "/org/orgList": listing("orgs"),
        RESOURCE + "/person/advance/personList": person_list,
        RESOURCE + "/acsDoor/acsDoorList": listing("doors"),
        RESOURCE + "/person/customFields": listing("customFields"),
        "/artemis/api/acs/v1/door/events": door_events,
        RESOURCE + "/person/single/add": add_person,
        RESOURCE + "/person/single/update": update_person,
        RESOURCE + "/person/customFields/single/add": add_custom_fields,
        RESOURCE + "/person/personId/customFieldsUpdate": update_person_fields,
        "/artemis/api/acs/v1/privilege/group/single/addPersons": add_to_privilege_group,
    }, {"orgs": [], "persons": [], "customFields": [], "doors": [], "events": [], "privilegeGroups": {}})
