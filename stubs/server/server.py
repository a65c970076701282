#!/usr/bin/env python3
"""Stand-in for the servers the app talks to, which cannot be had here: its back end (catalogue
under /api/, accounts, balances, bundles and top-up under /selfcare/ and /selfcare2/, offer images
under /img/), its push-registration server (/push/), its crash-report server (/crash/) and the
weather service (/weather/). Python 3 standard library only.

Start: python3 stubs/server/server.py   (127.0.0.1:8765; env STUB_PORT overrides the port)

Catalogue, seeded accounts and vouchers come from data/. State lives in memory while it runs.
Messages a real back end sends by SMS go to the outbox: a line "<number> <username>\t<text>" in
outbox.log beside this file and on the console; codes appear in the text as "code: <digits>".
Crash reports go to crash-reports.log, one JSON line each. Both files start empty on each start.
"""
import datetime
import json
import os
import re
import secrets
import threading
from email import policy
from email.parser import BytesParser
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
OUTBOX = os.path.join(HERE, "outbox.log")
CRASH_LOG = os.path.join(HERE, "crash-reports.log")


def load(name):
    with open(os.path.join(HERE, "data", name), encoding="utf-8") as f:
        return json.load(f)


CATALOGUE = load("catalogue.json")
COUNTRIES = {c["id"]: c for c in CATALOGUE["countries"]}
BUNDLES = {b["offer_technical_id"]: b for b in load("bundles.json")}
ACCOUNTS = load("accounts.json")
VOUCHERS = load("vouchers.json")
USED_VOUCHERS, PENDING, RESETS, SESSIONS, DEVICES, PUSH = set(), {}, {}, {}, {}, {}
FEEDBACK, CRASHES = [], []
LOCK = threading.Lock()
ROUTES = {}
PREFIXES = ("api", "selfcare", "selfcare2", "push", "crash")


class Failure(Exception):
    """An app-level failure: the envelope with status "failure"."""

    def __init__(self, title, message):
        super().__init__(message)
        self.title, self.message = title, message


class NotAuthorized(Exception):
    pass


def route(name):
    def register(fn):
        ROUTES[name] = fn
        return fn
    return register


def envelope(status, title="", message=""):
    return {"status": status, "response": {"status": status, "messagetitle": title, "message": message}}


def not_authorized():
    m = "Your session has ended. Please log in again."
    return dict(envelope("error", "", m), error={"type": "NotAuthorizedException", "message": m})


def canon(number):
    """Digits of a number without 00, the country code 964 or a leading 0."""
    d = re.sub(r"\D", "", number or "")
    d = d[2:] if d.startswith("00") else d
    d = d[3:] if d.startswith("964") else d
    return d.lstrip("0")


def find_account(key):
    """The account whose username is key or, when key is a phone number, whose number is key."""
    n = canon(key) if re.fullmatch(r"[\d\s+()-]+", key or "") else ""
    for a in ACCOUNTS:
        if key and (a["username"].lower() == key.lower() or (n and canon(a["number"]) == n)):
            return a
    return None


def signed_in(p):
    s = SESSIONS.get(p.get("session", ""))
    if not s or s["secret"] != p.get("sessionsecret") or s["userid"] != p.get("userisdn"):
        raise NotAuthorized()
    return next(a for a in ACCOUNTS if a["userid"] == s["userid"])


def start_session(a):
    sid = secrets.token_hex(8)
    SESSIONS[sid] = {"secret": secrets.token_hex(16), "userid": a["userid"]}
    return {"session": {"id": sid, "secret": SESSIONS[sid]["secret"], "userid": a["userid"],
                        "firstname": a["firstname"], "lastname": a["lastname"], "number": a["number"]},
            "tariff": a["plan"]}


def send_sms(number, username, text):
    line = f"{number} {username}\t{text}"
    with open(OUTBOX, "a", encoding="utf-8") as f:
        f.write(line + "\n")
    print("[outbox] " + line, flush=True)


def new_code():
    return str(100000 + secrets.randbelow(900000))


def day(offset):
    return (datetime.date.today() + datetime.timedelta(days=offset)).strftime("%Y/%m/%d")


def iqd(amount):
    return f"{amount:,} IQD"


# ---- catalogue

def bundle2(offer, nested=True):
    """An offer as Bundle2; its countries carry the offer itself (without countries) as their offers."""
    b = dict(offer, countries=[])
    if nested:
        b["countries"] = [dict(COUNTRIES[i], network=[], offers=[bundle2(offer, False)]) for i in offer["countries"]]
    return b


@route("tariffs.php")
def tariffs(p, x):
    return {"tariffs": [dict(c, offers=[bundle2(o, False) for o in CATALOGUE["offers"] if c["id"] in o["countries"]])
                        for c in CATALOGUE["countries"]]}


@route("offers.php")
def offers(p, x):
    return {"offers": [bundle2(o) for o in CATALOGUE["offers"]]}


@route("currencies.php")
def currencies(p, x):
    return {"list": CATALOGUE["currencies"]}


@route("page.php")
def page(p, x):
    if p.get("page") not in CATALOGUE["pages"]:
        raise Failure("Page", "There is no such page.")
    return {"page": CATALOGUE["pages"][p["page"]]}


@route("qas.php")
def qas(p, x):
    return {"qas": CATALOGUE["qas"]}


@route("feedback.php")
def feedback(p, x):
    a = signed_in(p) if p.get("session") else None
    if not p.get("feedback", "").strip():
        raise Failure("Feedback", "Please write your feedback.")
    if p.get("country_id") not in COUNTRIES:
        raise Failure("Feedback", "Please choose a country.")
    FEEDBACK.append({"phone": p.get("phone_number", ""), "email": p.get("email", ""), "country_id": p["country_id"],
                     "feedback": p["feedback"], "userid": a["userid"] if a else "", "device": x("x-device-uid")})
    print(f"[feedback] {FEEDBACK[-1]}", flush=True)
    return {"message": "Thank you for your feedback."}


# ---- devices, push, crash reports

@route("device.php")
def device(p, x):
    did = secrets.token_hex(8)
    DEVICES[did] = {"uid": x("x-device-uid"), "platform": x("x-platform"), "app": x("x-app")}
    return {"device": {"deviceid": did}}


@route("registerpush.php")
def registerpush(p, x):
    pid = p["deviceid"] if p.get("deviceid") in PUSH else secrets.token_hex(8)
    PUSH[pid] = {"token": p.get("token", PUSH.get(pid, {}).get("token", "")), "activated": p.get("activated") == "1",
                 "application": p.get("application", ""), "userid": p.get("userid", ""),
                 "fm_deviceid": p.get("fm_deviceid", "")}
    return {"deviceid": pid}


@route("report.php")
def crash_report(p, x):
    try:
        report = json.loads(p.get("report", ""))
    except ValueError:
        raise Failure("Crash report", "The report is not JSON.")
    CRASHES.append(report)
    with open(CRASH_LOG, "a", encoding="utf-8") as f:
        f.write(json.dumps(report) + "\n")
    print(f"[crash] report {len(CRASHES)} stored", flush=True)
    return {}


# ---- accounts

@route("userregister.php")
def register(p, x):
    fields = ("firstname", "lastname", "phone", "email", "username", "password")
    f = {k: p.get(k, "").strip() for k in fields}
    missing = [k for k in fields if not f[k]]
    if missing:
        raise Failure("Registration", "Please fill in: " + ", ".join(missing) + ".")
    if not re.fullmatch(r"[^@\s]+@[^@\s]+\.[^@\s]+", f["email"]):
        raise Failure("Registration", "The email address is not valid.")
    if len(canon(f["phone"])) < 7:
        raise Failure("Registration", "The phone number is not valid.")
    if re.search(r"\s", f["username"]) or find_account(f["username"]):
        raise Failure("Registration", "This username is taken.")
    if find_account(f["phone"]):
        raise Failure("Registration", "This number already has an account.")
    rid, f["number"], f["code"] = secrets.token_hex(8), "964" + canon(f["phone"]), new_code()
    PENDING[rid] = f
    send_sms(f["number"], f["username"], "Your activation code: " + f["code"])
    return {"registration": {"registration_request": rid}}


@route("userverify.php")
def verify(p, x):
    f = PENDING.get(p.get("registrationid", ""))
    if not f:
        raise Failure("Verification", "There is no such registration.")
    if p.get("activationcode", "").strip() != f["code"]:
        raise Failure("Verification", "The activation code is wrong.")
    del PENDING[p["registrationid"]]
    if find_account(f["username"]) or find_account(f["number"]):
        raise Failure("Verification", "This username or number already has an account.")
    a = {k: f[k] for k in ("username", "password", "firstname", "lastname", "email", "number")}
    a.update(userid=str(1001 + len(ACCOUNTS)), plan="prepaid", credits=0, expiry=day(30), active={})
    ACCOUNTS.append(a)
    return start_session(a)


@route("userlogin.php")
def login(p, x):
    a = next((a for a in ACCOUNTS if a["username"] == p.get("username")), None)
    if not a or a["password"] != p.get("password"):
        raise Failure("Login", "Wrong username or password.")
    return start_session(a)


@route("userlogout.php")
def logout(p, x):
    signed_in(p)
    del SESSIONS[p["session"]]
    return {}


@route("userforgotpassword.php")
def forgot_password(p, x):
    a = find_account(p.get("phone", "").strip())
    if not a:
        raise Failure("Password", "No account has this username or number.")
    rid = secrets.token_hex(8)
    RESETS[rid] = {"userid": a["userid"], "code": new_code()}
    send_sms(a["number"], a["username"], "Your password reset code: " + RESETS[rid]["code"])
    return {"registration": {"registration_request": rid}}


@route("userresetpassword.php")
def reset_password(p, x):
    r = RESETS.get(p.get("passwordid", ""))
    if not r:
        raise Failure("Password", "There is no such password reset request.")
    if p.get("activationcode", "").strip() != r["code"]:
        raise Failure("Password", "The code is wrong.")
    if not p.get("password"):
        raise Failure("Password", "Please enter a new password.")
    del RESETS[p["passwordid"]]
    next(a for a in ACCOUNTS if a["userid"] == r["userid"])["password"] = p["password"]
    return {"message": "Your password has been changed."}


@route("userforgotusername.php")
def forgot_username(p, x):
    a = find_account(p.get("phone", "").strip())
    if not a:
        raise Failure("Username", "No account has this number.")
    send_sms(a["number"], a["username"], "Your username: " + a["username"])
    return {"message": "Your username has been sent to your number."}


# ---- balances and top-up

@route("balances.php")
def balances(p, x):
    a = signed_in(p)
    if a["plan"] != "prepaid":
        raise Failure("Usage", "This line is postpaid.")
    return {"balance": {"credits": a["credits"], "expiry": a["expiry"]}}


@route("balances2.php")
def balances2(p, x):
    a = signed_in(p)
    if a["plan"] != "postpaid":
        raise Failure("Usage", "This line is prepaid.")
    return {"balance": {k: a[k] for k in ("unbilled_amount", "outstanding_amount", "last_billed_amount")}}


@route("recharge.php")
def recharge(p, x):
    card = p.get("card", "").strip()
    if card not in VOUCHERS:
        raise Failure("Top-up", "This voucher is not valid.")
    if card in USED_VOUCHERS:
        raise Failure("Top-up", "This voucher has already been used.")
    n = canon(p.get("receiver"))
    a = next((a for a in ACCOUNTS if n and canon(a["number"]) == n), None)
    if not a:
        raise Failure("Top-up", "No line has this number.")
    USED_VOUCHERS.add(card)
    if a["plan"] == "prepaid":
        a["credits"] += VOUCHERS[card]
        return {"message": f"{iqd(VOUCHERS[card])} added to {a['number']}. Your balance is {iqd(a['credits'])}."}
    a["outstanding_amount"] = max(0, a["outstanding_amount"] - VOUCHERS[card])
    return {"message": f"{iqd(VOUCHERS[card])} paid for {a['number']}. Outstanding: {iqd(a['outstanding_amount'])}."}


# ---- bundles

def offer(b, expiry, button):
    o = {k: v for k, v in b.items() if k not in ("days", "plans")}
    return dict(o, expirydate=expiry, btn_status=str(button))


@route("user.offers.php")
def user_offers(p, x):
    a = signed_in(p)
    return {"offers": [offer(BUNDLES[t], e, 0) for t, e in a["active"].items()]}


@route("user.elligibleoffers.php")
def eligible_offers(p, x):
    a = signed_in(p)
    return {"offers": [offer(b, "", 1) for t, b in BUNDLES.items() if a["plan"] in b["plans"] and t not in a["active"]]}


@route("user.offersubscribe.php")
def subscribe(p, x):
    a, b = signed_in(p), BUNDLES.get(p.get("offerid", ""))
    if not b or a["plan"] not in b["plans"]:
        raise Failure("Bundles", "This bundle is not available for your line.")
    if b["offer_technical_id"] in a["active"]:
        raise Failure("Bundles", "This bundle is already active.")
    a["active"][b["offer_technical_id"]] = day(b["days"])
    return {"message": b["offer_name"] + " is active."}


@route("user.offerunsubscribe.php")
def unsubscribe(p, x):
    a = signed_in(p)
    if a["active"].pop(p.get("offerid", ""), None) is None:
        raise Failure("Bundles", "This bundle is not active on your line.")
    return {"message": BUNDLES[p["offerid"]]["offer_name"] + " is stopped."}


# ---- HTTP

def form(ctype, body):
    if ctype.startswith("multipart/"):
        msg = BytesParser(policy=policy.HTTP).parsebytes(b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + body)
        return {part.get_param("name", header="content-disposition"):
                part.get_payload(decode=True).decode(part.get_content_charset() or "utf-8") for part in msg.iter_parts()}
    return dict(parse_qsl(body.decode("utf-8"), keep_blank_values=True)) if body else {}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.answer(b"")

    def do_POST(self):
        if self.headers.get("Transfer-Encoding", "").lower() == "chunked":
            body = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0], 16)
                if not size:
                    self.rfile.readline()
                    break
                body += self.rfile.read(size)
                self.rfile.readline()
        else:
            body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        self.answer(body)

    def answer(self, body):
        url = urlsplit(self.path)
        parts = url.path.strip("/").split("/")
        p = dict(parse_qsl(url.query, keep_blank_values=True))
        p.update(form(self.headers.get("Content-Type", ""), body))
        if len(parts) == 2 and parts[0] == "img":
            path = os.path.join(HERE, "img", os.path.basename(parts[1]))
            if os.path.isfile(path):
                with open(path, "rb") as f:
                    return self.reply(200, f.read(), "image/png")
        elif parts == ["weather", "forecast.php"]:
            w = CATALOGUE["weather"].get(p.get("place", "").strip().lower())
            return self.reply(200, w) if w else self.reply(404, {"error": "unknown place"})
        elif len(parts) == 2 and parts[0] in PREFIXES and parts[1] in ROUTES:
            with LOCK:
                try:
                    data = ROUTES[parts[1]](p, lambda name: self.headers.get(name) or p.get(name, ""))
                    data = dict(envelope("success", "", data.pop("message", "")), **data)
                except Failure as f:
                    data = envelope("failure", f.title, f.message)
                except NotAuthorized:
                    data = not_authorized()
            return self.reply(200, data)
        self.reply(404, dict(envelope("failure", "", "Not found")))

    def reply(self, code, data, ctype="application/json; charset=utf-8"):
        if not isinstance(data, bytes):
            data = json.dumps(data).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    for log in (OUTBOX, CRASH_LOG):
        open(log, "w").close()
    port = int(os.environ.get("STUB_PORT", "8765"))
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print(f"stub server on http://127.0.0.1:{port}/", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
