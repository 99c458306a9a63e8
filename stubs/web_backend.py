#!/usr/bin/env python3
# Stand-in for the app's web backend (IdmsUtils.getHtml5Url(), setting html5url; also the outside page sites) and
# for its software update site (IdmsUtils.getSoftUpdateUrl(), served here under /update/).
# Python 3 standard library only.
#
#   python3 stubs/web_backend.py --host 127.0.0.1 --port 18082 [--data /tmp/idms-web]
#       [--users stubs/web_users.json] [--ver-code 100] [--ver-name 9.9.9] [--apk FILE]
#
# Endpoints (paths as the app builds them on getHtml5Url()):
#   POST /oldlive/user_login.php   form strLoginname, strLoginpwd = md5(password +
#        "LOGIN_SALT_PLACEHOLDER") in lower-case hex, msg (ignored). Answers "true" (quotes
#        included) when the user's stored hash matches, else "false": LoginActivity tests
#        body.substring(1,5).equals("true"). web_users.json maps user name -> that hash.
#   GET  /oldlive/test/sample/personal_center/users/emgercall.php?userid=U&to_telephone_number=N
#        appends a JSON line to DATA/emgercall.log; answers "true" (the app ignores the body).
#   GET  /oldlive/test/evergreen/push/new_yongyao.php?userid=U&time=yyyy-MM-dd
#        answers the reminder text for that user and day, else exactly "false".
#   POST /stub/reminder            (for tests) form or JSON user, day (yyyy-MM-dd, default
#        today), text; an empty text removes it. Kept in DATA/reminders.json; none is seeded.
#   POST /stub/version             (for tests) verCode, verName: the version served below
#   GET  /update/ver.json, /update/ver_old_live.php   [{"verCode":"N","verName":"S"}]
#   GET  /update/IdmsToolkit.apk, /update/OldLive.apk the --apk file, else a small placeholder
#        (not an APK: the app's signature check rejects and deletes it).
#   GET  any other *.php, *.html, *.htm path: a plain page that shows the query's column and
#        userid and defines the JavaScript function invokedByJava(column).

import argparse
import datetime
import html
import json
import os
import sys
import threading
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PAGE = """<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<title>%(path)s</title>
<script type="text/javascript">
function invokedByJava(column) {
    document.getElementById("column").textContent = column;
}
</script>
</head>
<body>
<h1 id="column">%(column)s</h1>
<p>userid: <span id="userid">%(userid)s</span></p>
<p>page: %(path)s</p>
</body>
</html>
"""

PLACEHOLDER_APK = b"IDMS update stand-in: not an APK\n" * 128


def first(params, name):
    values = params.get(name)
    return values[0] if values else ""


class Backend(object):
    def __init__(self, args):
        self.data = args.data
        os.makedirs(self.data, exist_ok=True)
        self.users_file = args.users
        self.ver_code = args.ver_code
        self.ver_name = args.ver_name
        self.apk = args.apk
        self.lock = threading.Lock()
        self.reminders_file = os.path.join(self.data, "reminders.json")
        self.emgercall_file = os.path.join(self.data, "emgercall.log")

    def login(self, name, pwdhash):
        with open(self.users_file, encoding="utf-8") as f:
            users = json.load(f)
        stored = users.get(name)
        return bool(name) and stored is not None and stored.lower() == pwdhash.lower()

    def load_reminders(self):
        try:
            with open(self.reminders_file, encoding="utf-8") as f:
                return json.load(f)
        except (OSError, ValueError):
            return {}

    def get_reminder(self, user, day):
        with self.lock:
            return self.load_reminders().get(user, {}).get(day)

    def set_reminder(self, user, day, text):
        with self.lock:
            reminders = self.load_reminders()
            days = reminders.setdefault(user, {})
            if text:
                days[day] = text
            else:
                days.pop(day, None)
                if not days:
                    reminders.pop(user, None)
            with open(self.reminders_file, "w", encoding="utf-8") as f:
                json.dump(reminders, f, ensure_ascii=False, indent=1)

    def add_emgercall(self, record):
        with self.lock:
            with open(self.emgercall_file, "a", encoding="utf-8") as f:
                f.write(json.dumps(record, ensure_ascii=False) + "\n")

    def apk_bytes(self):
        if self.apk:
            with open(self.apk, "rb") as f:
                return f.read()
        return PLACEHOLDER_APK


class Handler(BaseHTTPRequestHandler):
    server_version = "IdmsWebStandIn/1.0"

    def log_message(self, fmt, *args):
        sys.stdout.write("%s %s\n" % (self.address_string(), fmt % args))
        sys.stdout.flush()

    def split(self):
        # The app puts raw (non-ASCII) titles in URLs: http.server decodes the request line as
        # latin-1, so turn it back into the UTF-8 text that was sent.
        raw = self.path.encode("latin-1").decode("utf-8", "replace")
        parts = urllib.parse.urlsplit(raw)
        path = urllib.parse.unquote(parts.path)
        params = urllib.parse.parse_qs(parts.query, keep_blank_values=True)
        return path, params

    def reply(self, code, body, ctype="text/plain; charset=utf-8"):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def read_form(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("utf-8", "replace") if length > 0 else ""
        ctype = self.headers.get("Content-Type") or ""
        if "json" in ctype:
            try:
                obj = json.loads(body or "{}")
                return {k: [str(v)] for k, v in obj.items()}
            except ValueError:
                return {}
        return urllib.parse.parse_qs(body, keep_blank_values=True)

    def do_GET(self):
        path, params = self.split()
        self.route(path, params)

    do_HEAD = do_GET

    def do_POST(self):
        path, params = self.split()
        for k, v in self.read_form().items():
            params[k] = v
        self.route(path, params)

    def route(self, path, params):
        backend = self.server.backend
        name = path.rsplit("/", 1)[-1]
        if path == "/oldlive/user_login.php":
            user = first(params, "strLoginname")
            ok = backend.login(user, first(params, "strLoginpwd"))
            print("login %s: %s" % (user, "ok" if ok else "refused"), flush=True)
            self.reply(200, '"true"' if ok else '"false"')
        elif path == "/oldlive/test/sample/personal_center/users/emgercall.php":
            record = {
                "time": datetime.datetime.now().isoformat(timespec="seconds"),
                "userid": first(params, "userid"),
                "to_telephone_number": first(params, "to_telephone_number"),
            }
            backend.add_emgercall(record)
            print("emergency call %s" % json.dumps(record, ensure_ascii=False), flush=True)
            self.reply(200, "true")
        elif path == "/oldlive/test/evergreen/push/new_yongyao.php":
            text = backend.get_reminder(first(params, "userid"), first(params, "time"))
            self.reply(200, text if text else "false")
        elif path == "/stub/reminder" and self.command == "POST":
            user = first(params, "user")
            day = first(params, "day") or datetime.date.today().strftime("%Y-%m-%d")
            if not user:
                self.reply(400, "user missing")
                return
            backend.set_reminder(user, day, first(params, "text"))
            print("reminder %s %s: %s" % (user, day, first(params, "text")), flush=True)
            self.reply(200, "ok")
        elif path == "/stub/version" and self.command == "POST":
            backend.ver_code = int(first(params, "verCode"))
            backend.ver_name = first(params, "verName") or str(backend.ver_code)
            self.reply(200, "ok")
        elif path in ("/update/ver.json", "/update/ver_old_live.php"):
            ver = [{"verCode": str(backend.ver_code), "verName": backend.ver_name}]
            self.reply(200, json.dumps(ver), "application/json")
        elif path in ("/update/IdmsToolkit.apk", "/update/OldLive.apk"):
            self.reply(200, backend.apk_bytes(), "application/vnd.android.package-archive")
        elif name.endswith((".php", ".html", ".htm")):
            page = PAGE % {
                "path": html.escape(path),
                "column": html.escape(first(params, "column")),
                "userid": html.escape(first(params, "userid")),
            }
            self.reply(200, page, "text/html; charset=utf-8")
        else:
            self.reply(404, "not found")


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description="web backend stand-in")
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=18082)
    ap.add_argument("--data", default="/tmp/idms-web", help="folder for reports and reminders")
    ap.add_argument("--users", default=os.path.join(here, "web_users.json"))
    ap.add_argument("--ver-code", type=int, default=100)
    ap.add_argument("--ver-name", default="9.9.9")
    ap.add_argument("--apk", default=None, help="file served as the update package")
    args = ap.parse_args()
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    server.daemon_threads = True
    server.backend = Backend(args)
    print("web backend listening on http://%s:%d (data %s)" % (args.host, args.port, args.data),
          flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
