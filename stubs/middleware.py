"""A small working replacement for the middleware server that Back end pushes to. It keeps
organizations, persons, custom person fields, card-swiping events, HR users and each micro LAN's
current push log in a JSON data file, and answers the /api/hik/... paths that Back end calls.
A lookup that finds nothing replies an empty body; a delete replies the record it removed.

Usage: python3 stubs/middleware.py PORT DATA_FILE
"""
from stub_server import serve

API = "/api/hik"
ORG_KEY = ("orgIndexCode", "microLanIdentifier")
PERSON_KEY = ("personId", "microLanIdentifier")
FIELD_KEY = ("personId", "customFiledName", "personMicroLanIdentifier")


def matches(record, query, key):
    return all(record.get(k) == query.get(k) for k in key)


def lookup(name, key):
    return lambda state, body: next((r for r in state[name] if matches(r, body, key)), None)


def save(name, key):
    def route(state, body):
        state[name] = [r for r in state[name] if not matches(r, body, key)] + [body]
        return body
    return route


def delete(name, key):
    def route(state, body):
        found = lookup(name, key)(state, body)
        if found is not None:
            state[name].remove(found)
        return found
    return route


def of_micro_lan(name):
    return lambda state, body: [r for r in state[name] if r.get("microLanIdentifier") == body.get("uniqueIdentifier")]


def fields_of_person(state, person):
    return [f for f in state["customPersonFields"]
            if f.get("personId") == person.get("personId") and f.get("personMicroLanIdentifier") == person.get("microLanIdentifier")]


def current_log(state, body):
    micro_lan = body.get("microLanIdentifier")
    if body.get("currentLog"):
        state["currentLogs"][micro_lan] = body
    if micro_lan not in state["currentLogs"]:
        state["currentLogs"][micro_lan] = dict(state["pushLogDefaults"], microLanIdentifier=micro_lan, pageNo=1, currentLog=True)
    return dict(state["currentLogs"][micro_lan], currentLog=True)


if __name__ == "__main__":
    serve({
        API + "/getHikOrganizations": of_micro_lan("organizations"),
        API + "/getHikOrganization": lookup("organizations", ORG_KEY),
        API + "/hikOrganizationSave": save("organizations", ORG_KEY),
        API + "/hikOrganizationPermanentDelete": delete("organizations", ORG_KEY),
        API + "/getCurrentMiddlewarePersons": of_micro_lan("persons"),
        API + "/fetchHikPerson": lookup("persons", PERSON_KEY),
        API + "/hikPersonSave": save("persons", PERSON_KEY),
        API + "/hikPersonPermanentDelete": delete("persons", PERSON_KEY),
        API + "/getAllCustomPersonFields": fields_of_person,
        API + "/getExistingCustomPersonField": lookup("customPersonFields", FIELD_KEY),
        API + "/customPersonFieldSave": save("customPersonFields", FIELD_KEY),
        API + "/customPersonFieldPermanentDelete": delete("customPersonFields", FIELD_KEY),
        API + "/cardSwipingEventSave": save("cardSwipingEvents", ("eventId",)),
        API + "/hr/users": lambda state, body: state["hrUsers"],
        API + "/getCurrentLog": current_log,
    }, {"organizations": [], "persons": [], "customPersonFields": [], "cardSwipingEvents": [], "hrUsers": [],
        "pushLogDefaults": {"eventTypes": "196893", "syncFrequency": 60, "successTimeStamp": "1970-01-01T00:00:00+00:00", "syncHrUsers": False},
        "currentLogs": {}})
