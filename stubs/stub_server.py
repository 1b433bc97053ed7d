"""Shared plumbing of the two stand-ins in stubs/ (hik.py and middleware.py), not a server of its own.

Serves JSON over HTTP POST on loopback. The state lives in memory: it is loaded from the JSON data
file at start (an empty state when the file is missing) and written back after every change. Each
route takes the state and the request's JSON body and returns the reply; None replies 200 with an
empty body. One line is printed per request.
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import urlparse


def serve(routes, empty_state):
    port, data_file = int(sys.argv[1]), sys.argv[2]
    state = empty_state
    if os.path.exists(data_file):
        with open(data_file) as f:
            state.update(json.load(f))

    class Handler(BaseHTTPRequestHandler):
        def do_POST(self):
            path = urlparse(self.path).path
            raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
            route = routes.get(path)
            if route is None:
                self.answer(404, {"msg": "unknown path " + path})
                return
            try:
                body = json.loads(raw or b"{}")
            except ValueError:
                self.answer(400, {"msg": "the body is not JSON"})
                return
            before = json.dumps(state, sort_keys=True)
            reply = route(state, body)
            if json.dumps(state, sort_keys=True) != before:
                with open(data_file, "w") as f:
                    json.dump(state, f, indent=2)
            self.answer(200, reply)

        def answer(self, status, reply):
            text = b"" if reply is None else json.dumps(reply).encode()
            self.send_response(status)
            self.send_header("Content-Type", "application/json")
            self.send_header("Content-Length", str(len(text)))
            self.end_headers()
            self.wfile.write(text)

        def log_message(self, format, *args):
            print("%s %s" % (self.address_string(), format % args), flush=True)

    print("listening on 127.0.0.1:%d, data in %s" % (port, data_file), flush=True)
    HTTPServer(("127.0.0.1", port), Handler).serve_forever()
