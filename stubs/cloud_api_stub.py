#!/usr/bin/env python3
"""Stand-in for the app's cloud API, for runs and tests on this machine.

A small working replacement of the server the app reaches through ApiClient/ApiService, written
from the app's own callers: accounts with salted password hashes, session tokens, per-user records
stored by uuid with a server change time (push, pull since lastSyncAt, counts), support requests,
and the published release (version info, the APK file and its SHA-256). Python 3 stdlib only.

Start:  python3 stubs/cloud_api_stub.py --port 0 [--data state.json]
          [--version-code 2 --version-name 1.1 --notes "line" --notes "line" --required
           --min-version 1 --apk path/to/app.apk]
The first line on stdout is the base URL (e.g. http://127.0.0.1:PORT/api/cartera/); point the app
at it with -Dcartera.api.url=<that URL>.
"""
import argparse
import hashlib
import hmac
import json
import os
import secrets
import sys
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote

TYPES = ("clients", "loans", "installments", "payments", "reminders", "settings")
UNAUTHORIZED = "Sesión no válida. Inicia sesión de nuevo."


def now_ms():
    return int(time.time() * 1000)


def hash_password(password, salt):
    return hashlib.pbkdf2_hmac("sha256", password.encode("utf-8"), bytes.fromhex(salt), 100_000).hex()


class Store:
    """All server state; every access holds the lock. Saved to a JSON file when one is given."""

    def __init__(self, path):
        self.path, self.lock = path, threading.RLock()
        self.state = {"users": {}, "tokens": {}, "records": {}, "last_sync": {}, "support": []}
        if path and os.path.exists(path):
            with open(path, encoding="utf-8") as f:
                self.state.update(json.load(f))

    def save(self):
        if self.path:
            tmp = self.path + ".tmp"
            with open(tmp, "w", encoding="utf-8") as f:
                json.dump(self.state, f)
            os.replace(tmp, self.path)

    def new_session(self, user):
        token = secrets.token_hex(32)
        self.state["tokens"][token] = user["id"]
        self.save()
        return {"userId": user["id"], "name": user["name"], "email": user["email"], "authToken": token}

    def register(self, name, email, password):
        with self.lock:
            key = email.lower()
            if key in self.state["users"]:
                return 409, {"success": False, "message": "Este correo ya está registrado.", "data": None}
            salt = secrets.token_hex(16)
            user = {"id": str(uuid.uuid4()), "name": name, "email": email, "salt": salt,
                    "hash": hash_password(password, salt), "createdAt": now_ms()}
            self.state["users"][key] = user
            return 200, {"success": True, "message": "Cuenta creada correctamente.", "data": self.new_session(user)}

    def login(self, email, password):
        with self.lock:
            user = self.state["users"].get(email.lower())
            if user is None or not hmac.compare_digest(user["hash"], hash_password(password, user["salt"])):
                return 401, {"success": False, "message": "Correo o contraseña incorrectos.", "data": None}
            return 200, {"success": True, "message": "Sesión iniciada.", "data": self.new_session(user)}

    def logout(self, token):
        with self.lock:
            if self.state["tokens"].pop(token, None) is None:
                return 401, {"success": False, "message": UNAUTHORIZED, "data": None}
            self.save()
            return 200, {"success": True, "message": "Sesión cerrada.", "data": None}

    def user_for(self, token):
        with self.lock:
            return self.state["tokens"].get(token)

    def push(self, user_id, body):
        with self.lock:
            stamp = now_ms()
            records = self.state["records"].setdefault(user_id, {})
            synced = {}
            for kind in TYPES:
                stored, acked = records.setdefault(kind, {}), []
                for item in body.get(kind) or []:
                    item_uuid = item.get("uuid") if isinstance(item, dict) else None
                    if not item_uuid:
                        continue
                    old = stored.get(item_uuid)
                    # Last writer wins: an edit older than the stored copy is not taken nor acknowledged.
                    if old and (item.get("updatedAt") or 0) < (old["record"].get("updatedAt") or 0):
                        continue
                    stored[item_uuid] = {"record": dict(item, syncStatus="SYNCED"), "changedAt": stamp}
                    acked.append(item_uuid)
                synced[kind] = acked
            self.state["last_sync"][user_id] = stamp
            self.save()
            return {"success": True, "message": "Datos sincronizados.",
                    "data": {"syncedUuids": synced, "lastSyncAt": stamp}, "server_time_ms": stamp}

    def pull(self, user_id, body):
        with self.lock:
            stamp = now_ms()
            since = 0 if body.get("fullSync") else int(body.get("lastSyncAt") or 0)
            records = self.state["records"].get(user_id, {})
            data = {kind: [e["record"] for e in records.get(kind, {}).values() if e["changedAt"] >= since]
                    for kind in TYPES}
            data["lastSyncAt"] = stamp
            self.state["last_sync"][user_id] = stamp
            self.save()
            return {"success": True, "message": "Datos descargados.", "data": data, "server_time_ms": stamp}

    def status(self, user_id):
        with self.lock:
            records = self.state["records"].get(user_id, {})
            counts = {kind: sum(1 for e in records.get(kind, {}).values() if e["record"].get("deletedAt") is None)
                      for kind in TYPES}
            return {"success": True, "message": "", "server_time_ms": now_ms(),
                    "data": {"counts": counts, "lastSyncAt": self.state["last_sync"].get(user_id)}}

    def support(self, user_id, body):
        with self.lock:
            self.state["support"].append({"id": str(uuid.uuid4()), "userId": user_id, "request": body,
                                          "createdAt": now_ms()})
            self.save()
            return {"success": True, "message": "Solicitud enviada. Te contactaremos pronto.", "data": None}


def make_handler(store, release, base_path):
    class Handler(BaseHTTPRequestHandler):
        def log_message(self, *args):  # quiet: an undrained stderr pipe must never block the server
            pass

        def reply(self, code, payload, content_type="application/json; charset=utf-8"):
            raw = payload if isinstance(payload, bytes) else json.dumps(payload, ensure_ascii=False).encode("utf-8")
            self.send_response(code)
            self.send_header("Content-Type", content_type)
            self.send_header("Content-Length", str(len(raw)))
            self.end_headers()
            self.wfile.write(raw)

        def raw_body(self):
            return self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")

        def json_body(self):
            text = self.raw_body()
            body = json.loads(text) if text.strip() else {}
            if not isinstance(body, dict):
                raise ValueError("not an object")
            return body

        def authorized_user(self):
            token = (self.headers.get("Authorization") or "").strip()
            if token.lower().startswith("bearer "):
                token = token[7:].strip()
            return store.user_for(token) if token else None

        def route(self):
            path = unquote(self.path.split("?", 1)[0])
            return path[len(base_path):] if path.startswith(base_path) else None

        def do_GET(self):
            name = self.route()
            if name == "health_check_android.php":
                return self.reply(200, {"success": True, "message": "OK"})
            if name == "app_version_android.php":
                return self.app_version()
            if release["apk"] and name == "apk/" + os.path.basename(release["apk"]):
                with open(release["apk"], "rb") as f:
                    return self.reply(200, f.read(), "application/vnd.android.package-archive")
            self.reply(404, {"success": False, "message": "Ruta no encontrada."})

        def app_version(self):
            if not release["apk"]:
                return self.reply(404, {"success": False, "message": "No hay versión publicada.", "data": None})
            with open(release["apk"], "rb") as f:
                digest = hashlib.sha256(f.read()).hexdigest()
            host, port = self.server.server_address[:2]
            url = "http://%s:%d%sapk/%s" % (host, port, base_path, quote(os.path.basename(release["apk"])))
            published = time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime(os.path.getmtime(release["apk"])))
            self.reply(200, {"success": True, "message": "", "data": {
                "latest_version_code": release["code"], "latest_version_name": release["name"],
                "minimum_supported_version_code": release["min"], "apk_url": url, "apk_sha256": digest,
                "release_notes": release["notes"], "force_update": release["required"], "published_at": published}})

        def do_POST(self):
            name = self.route()
            try:
                if name == "logout_android.php":
                    token = (parse_qs(self.raw_body()).get("token") or [""])[0]
                    return self.reply(*store.logout(token))
                if name in ("register_android.php", "login_android.php"):
                    body = self.json_body()
                    email, password = str(body.get("email") or "").strip(), str(body.get("password") or "")
                    if name == "login_android.php":
                        if not email or not password:
                            return self.reply(400, {"success": False, "data": None,
                                                    "message": "Ingresa tu correo y contraseña."})
                        return self.reply(*store.login(email, password))
                    user_name = str(body.get("name") or "").strip()
                    if not user_name or not email or not password:
                        return self.reply(400, {"success": False, "data": None,
                                                "message": "Nombre, correo y contraseña son obligatorios."})
                    return self.reply(*store.register(user_name, email, password))
                actions = {"sync_push_android.php": store.push, "sync_pull_android.php": store.pull,
                           "sync_status_android.php": lambda user, _: store.status(user),
                           "support_request_android.php": store.support}
                if name not in actions:
                    return self.reply(404, {"success": False, "message": "Ruta no encontrada."})
                user_id = self.authorized_user()
                if user_id is None:
                    return self.reply(401, {"success": False, "message": UNAUTHORIZED})
                body = {} if name == "sync_status_android.php" else self.json_body()
                self.reply(200, actions[name](user_id, body))
            except ValueError:  # also json.JSONDecodeError
                self.reply(400, {"success": False, "message": "Solicitud inválida."})

    return Handler


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the app's cloud API.")
    parser.add_argument("--port", type=int, default=0, help="0 picks a free port")
    parser.add_argument("--base-path", default="/api/cartera/")
    parser.add_argument("--data", help="JSON file that keeps the state across restarts")
    parser.add_argument("--apk", help="APK file of the published release (no release without it)")
    parser.add_argument("--version-code", type=int, default=1)
    parser.add_argument("--version-name", default="1.0")
    parser.add_argument("--notes", action="append", default=[], help="one release-note line; repeatable")
    parser.add_argument("--required", action="store_true", help="mark the release as a forced update")
    parser.add_argument("--min-version", type=int, default=1, help="minimum supported version code")
    args = parser.parse_args()
    base_path = "/" + args.base_path.strip("/") + "/"
    release = {"apk": args.apk and os.path.abspath(args.apk), "code": args.version_code,
               "name": args.version_name, "notes": args.notes, "required": args.required, "min": args.min_version}
    server = ThreadingHTTPServer(("127.0.0.1", args.port), make_handler(Store(args.data), release, base_path))
    server.daemon_threads = True
    print("http://127.0.0.1:%d%s" % (server.server_address[1], base_path), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    sys.exit(main())
