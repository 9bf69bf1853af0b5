#!/usr/bin/env python3
"""Stand-in for the app's backend and the WeChat web API, for local runs and tests.

Every host in stubs/hosts is this one service; only the paths matter. The state is the
JSON seed (default stubs/data.json), kept in memory. Run as root: `python3 stubs/server.py
[seed.json]` listens on ports 80 and 443, makes a self-signed certificate and the Java trust
store stubs/tls/trust.p12 (password "changeit"), then prints "stub server ready".
"""
import datetime
import io
import json
import os
import re
import secrets
import ssl
import struct
import subprocess
import sys
import threading
import traceback
import zipfile
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote

HERE = os.path.dirname(os.path.abspath(__file__))
TLS_DIR = os.path.join(HERE, "tls")
PAGE_SIZE = 10
CHINA_TIME = datetime.timezone(datetime.timedelta(hours=8))
USER_TEXT_FIELDS = ("nickName", "headerUrl", "address", "cellPhone", "realName", "age", "city",
                    "loginId", "password", "openid")

S = {}                     # the whole in-memory state, filled by load()
LOCK = threading.Lock()    # one call at a time touches S


def now():
    return datetime.datetime.now(CHINA_TIME).strftime("%Y-%m-%dT%H:%M:%S+08:00")


def to_int(value, default=None):
    try:
        return int(str(value).strip())
    except (TypeError, ValueError):
        return default


# ---------------------------------------------------------------- state

def load(path):
    with open(path, encoding="utf-8") as f:
        seed = json.load(f)
    S["versionCode"] = seed["versionCode"]
    S["types"] = seed["types"]
    S["media"] = {m["mediaId"]: m for m in seed["media"]}
    S["ranks"] = {}
    S["options"] = {}
    for r in seed["ranks"]:
        S["ranks"][r["rankId"]] = r
        for o in r["options"]:
            o["rankId"] = r["rankId"]
            S["options"][o["optionId"]] = o
    S["slides"] = seed["slides"]
    S["shops"] = {int(s["shopId"]): s for s in seed["shops"]}
    S["members"] = {}
    for m in seed["members"]:
        add_member(m)
    S["wechat"] = seed["wechat"]
    S["tasks"] = {t["typeId"]: t for t in seed["creditTasks"]}
    S["rankComments"] = list(seed.get("rankComments", []))
    S["optionComments"] = list(seed.get("optionComments", []))
    S["votes"] = {}           # (mid, optionId) -> "up" | "down", oldest first
    S["rankCollects"] = []    # (mid, rankId), oldest first
    S["goodCollects"] = []    # (mid, shopId), oldest first
    S["follows"] = []         # (mid, mediaId), oldest first
    S["credited"] = set()     # (mid, typeId, taskId)
    S["creditRecords"] = {}   # mid -> [{credit, task, createdAt}], oldest first
    S["rearranged"] = {}      # rearrangerId -> {rearrangerId, rankId, mid, optionIds}
    S["uploads"] = {}         # "img/upload/<n>.png" -> bytes
    S["tokens"] = {}          # WeChat access_token -> openid


def add_member(m):
    for k in USER_TEXT_FIELDS:
        m[k] = "" if m.get(k) is None else str(m[k])
    m["credit"] = to_int(m.get("credit"), 0)
    m["gender"] = to_int(m.get("gender"), 0)
    S["members"][m["memberId"]] = m
    return m


def toggle(pairs, pair):
    """Adds or removes pair; True when it is now present."""
    if pair in pairs:
        pairs.remove(pair)
        return False
    pairs.append(pair)
    return True


def newest_first(pairs, mid):
    return [thing for (who, thing) in reversed(pairs) if who == mid]


def page_of(items, q):
    page = max(to_int(q.get("page"), 1), 1)
    return items[(page - 1) * PAGE_SIZE:page * PAGE_SIZE] or None


def ranks_newest_first():
    return sorted(S["ranks"].values(), key=lambda r: -r["rankId"])


# ---------------------------------------------------------------- JSON shapes

def user_json(m):
    keys = ("memberId", "nickName", "credit", "gender", "headerUrl", "address", "cellPhone",
            "realName", "age", "city")
    return {k: m[k] for k in keys}


def member_name(mid):
    m = S["members"].get(mid)
    return m["nickName"] if m and m["nickName"] else "游客"


def member_head(mid):
    m = S["members"].get(mid)
    return m["headerUrl"] if m else ""


def rank_json(r):
    return {"rankId": r["rankId"], "title": r["title"], "descriptionText": r["descriptionText"],
            "imageUrl": r["imageUrl"], "browseCount": r["browseCount"],
            "commentCount": sum(1 for c in S["rankComments"] if c["rankId"] == r["rankId"]),
            "collectCount": r["collectCount"]}


def option_json(o):
    return {"optionId": o["optionId"], "title": o["title"], "imageUrl": o["imageUrl"],
            "descriptionText": o["descriptionText"], "upvoteCount": o["upvoteCount"],
            "downvoteCount": o["downvoteCount"],
            "commentCount": sum(1 for c in S["optionComments"] if c["optionId"] == o["optionId"])}


def shop_json(s, mid):
    return {"shopId": s["shopId"], "title": s["title"], "price": s["price"], "buyUrl": s["buyUrl"],
            "imgUrl": s["imgUrl"], "isCollect": (mid, int(s["shopId"])) in S["goodCollects"],
            "collectCount": s["collectCount"], "descriptionText": s["descriptionText"]}


def comment_json(c, id_key):
    return {"memberId": c["memberId"], id_key: c[id_key], "memberName": member_name(c["memberId"]),
            "commentBody": c["commentBody"], "headerUrl": member_head(c["memberId"]),
            "createdAt": c["createdAt"]}


def rank_detail(r, mid, options):
    media = S["media"][r["mediaId"]]
    others = [o for o in S["ranks"].values() if o is not r]
    others.sort(key=lambda o: (o["typeId"] != r["typeId"], -o["browseCount"]))
    collectors = [who for (who, rid) in reversed(S["rankCollects"]) if rid == r["rankId"]]
    return {
        "media": {k: media[k] for k in ("mediaId", "logoUrl", "mediaName", "weiXinNo", "weiXinUrl")},
        "rank": rank_json(r),
        "options": [option_json(o) for o in options],
        "related": [{"rankId": o["rankId"], "title": o["title"], "imageUrl": o["imageUrl"]}
                    for o in others[:2]],
        "isCollect": (mid, r["rankId"]) in S["rankCollects"],
        "hasFollowed": (mid, r["mediaId"]) in S["follows"],
        "collectors": [{"memberId": who, "memberName": member_name(who), "headerUrl": member_head(who)}
                       for who in collectors],
    }


# ---------------------------------------------------------------- calls: ranks

def index(q):
    return page_of([rank_json(r) for r in ranks_newest_first()], q)


def slides(q):
    keys = ("appSideId", "descriptionText", "imgUrl", "link", "rankId", "sort", "title")
    return [{k: s[k] for k in keys} for s in sorted(S["slides"], key=lambda s: s["sort"])]


def hot(q):
    return [rank_json(r) for r in sorted(S["ranks"].values(), key=lambda r: -r["browseCount"])]


def ranks_of_type(q, tid):
    return page_of([rank_json(r) for r in ranks_newest_first() if r["typeId"] == tid], q)


def all_types(q):
    return [{"typeId": t["typeId"], "name": t["name"]} for t in S["types"]]


def rank(q):
    r = S["ranks"].get(to_int(q.get("id")))
    if r is None:
        return None
    r["browseCount"] += 1
    return rank_detail(r, q.get("mid"), r["options"])


def rearranged_rank(q):
    a = S["rearranged"].get(to_int(q.get("id")))
    if a is None:
        return None
    r = S["ranks"][a["rankId"]]
    detail = rank_detail(r, q.get("mid"), [S["options"][i] for i in a["optionIds"]])
    detail["rearranger"] = member_name(a["mid"])
    return detail


def media_ranks(q):
    mid = to_int(q.get("mediaId"))
    return page_of([rank_json(r) for r in ranks_newest_first() if r["mediaId"] == mid], q)


def search(q):
    kw = q.get("kw").strip()
    if not kw:
        return None
    return [rank_json(r) for r in ranks_newest_first()
            if kw in r["title"] or kw in r["descriptionText"]] or None


def arrange(q, rank_id):
    r = S["ranks"].get(rank_id)
    if r is None:
        return None
    own = [o["optionId"] for o in r["options"]]
    chosen = []
    for part in q.get("optionids").split(","):
        oid = to_int(part)
        if oid in own and oid not in chosen:
            chosen.append(oid)
    if not chosen:
        return None
    new_id = len(S["rearranged"]) + 1
    S["rearranged"][new_id] = {"rearrangerId": new_id, "rankId": rank_id, "mid": q.get("mid"),
                               "optionIds": chosen}
    return new_id


# ---------------------------------------------------------------- calls: member actions

def collect_rank(q, rank_id):
    mid = q.get("mid")
    r = S["ranks"].get(rank_id)
    if r is None or not mid:
        return None
    r["collectCount"] += 1 if toggle(S["rankCollects"], (mid, rank_id)) else -1
    return True


def follow_media(q, media_id):
    mid = q.get("mid")
    if media_id not in S["media"] or not mid:
        return None
    toggle(S["follows"], (mid, media_id))
    return True


def vote(q, option_id, side):
    mid = q.get("mid")
    o = S["options"].get(option_id)
    if o is None or not mid:
        return None
    old = S["votes"].pop((mid, option_id), None)
    if old != side:
        if old:
            o[old + "voteCount"] -= 1
        o[side + "voteCount"] += 1
    S["votes"][(mid, option_id)] = side
    return True


def rank_comments(q, rank_id):
    if rank_id not in S["ranks"]:
        return None
    found = [c for c in S["rankComments"] if c["rankId"] == rank_id]
    found.sort(key=lambda c: -c["rankCommentId"])
    return [comment_json(c, "rankCommentId") for c in found]


def option_comments(q, option_id):
    if option_id not in S["options"]:
        return None
    found = [c for c in S["optionComments"] if c["optionId"] == option_id]
    found.sort(key=lambda c: -c["optionCommentId"])
    return [comment_json(c, "optionCommentId") for c in found]


def add_comment(q, comments, id_key, owner_key, owner_id):
    mid, body = q.get("mid"), q.get("content").strip()
    if mid not in S["members"] or not body:
        return None
    new_id = max([c[id_key] for c in comments], default=0) + 1
    comments.append({id_key: new_id, owner_key: owner_id, "memberId": mid, "commentBody": body,
                     "createdAt": now()})
    return True


def add_rank_comment(q, rank_id):
    if rank_id not in S["ranks"]:
        return None
    return add_comment(q, S["rankComments"], "rankCommentId", "rankId", rank_id)


def add_option_comment(q, option_id):
    if option_id not in S["options"]:
        return None
    return add_comment(q, S["optionComments"], "optionCommentId", "optionId", option_id)


def add_credit(q):
    mid = q.get("mid")
    m = S["members"].get(mid)
    type_id, task_id = to_int(q.get("typeId")), to_int(q.get("taskId"))
    task = S["tasks"].get(type_id)
    key = (mid, type_id, task_id)
    if m is None or task is None or task_id is None or key in S["credited"]:
        return None
    S["credited"].add(key)
    m["credit"] += task["credit"]
    S["creditRecords"].setdefault(mid, []).append(
        {"credit": task["credit"], "task": task["task"], "createdAt": now()})
    return task["credit"]


# ---------------------------------------------------------------- calls: shops

def option_shops(q, option_id):
    return [shop_json(s, q.get("mid")) for s in S["shops"].values()
            if s["optionId"] == option_id] or None


def featured_shops(q):
    return [shop_json(s, q.get("mid")) for s in S["shops"].values() if s.get("featured")] or None


def collect_good(q, shop_id):
    mid = q.get("mid")
    s = S["shops"].get(shop_id)
    if s is None or not mid:
        return None
    s["collectCount"] += 1 if toggle(S["goodCollects"], (mid, shop_id)) else -1
    return True


def collected_goods(q):
    mid = q.get("mid")
    return [shop_json(S["shops"][i], mid) for i in newest_first(S["goodCollects"], mid)] or None


# ---------------------------------------------------------------- calls: the member's lists

def followed_media(q):
    return [{k: S["media"][i][k] for k in ("mediaId", "mediaName", "logoUrl")}
            for i in newest_first(S["follows"], q.get("mid"))] or None


def collected_ranks(q):
    return page_of([rank_json(S["ranks"][i]) for i in newest_first(S["rankCollects"], q.get("mid"))], q)


def rearranged_ranks(q):
    mine = [a for a in reversed(list(S["rearranged"].values())) if a["mid"] == q.get("mid")]
    return page_of([dict(rank_json(S["ranks"][a["rankId"]]), rearrangerId=a["rearrangerId"])
                    for a in mine], q)


def voted_ranks(q):
    rank_ids = []
    for (who, oid) in reversed(list(S["votes"])):
        rid = S["options"][oid]["rankId"]
        if who == q.get("mid") and rid not in rank_ids:
            rank_ids.append(rid)
    return page_of([rank_json(S["ranks"][i]) for i in rank_ids], q)


# ---------------------------------------------------------------- calls: accounts

def login(q):
    login_id = q.get("loginId")
    for m in S["members"].values():
        if login_id and m["loginId"] == login_id and m["password"] == q.get("password"):
            return user_json(m)
    return None


def register(q):
    mid, login_id, password = q.get("mid"), q.get("loginId"), q.get("password")
    if not mid or not login_id or not password or mid in S["members"]:
        return None
    if any(m["loginId"] == login_id for m in S["members"].values()):
        return None
    add_member({"memberId": mid, "loginId": login_id, "password": password, "cellPhone": login_id})
    return mid


def register_openid(q):
    openid = q.get("openid")
    if not openid:
        return None
    for m in S["members"].values():
        if m["openid"] == openid:
            return user_json(m)
    mid = q.get("mid")
    if not mid or mid in S["members"]:
        n = 1000
        while "m%d" % n in S["members"]:
            n += 1
        mid = "m%d" % n
    gender = to_int(q.get("gender"), 0)
    m = add_member({"memberId": mid, "openid": openid, "nickName": q.get("nickname"),
                    "gender": gender if gender in (0, 1, 2) else 0, "headerUrl": q.get("img")})
    return user_json(m)


def credit(q):
    m = S["members"].get(q.get("mid"))
    return m["credit"] if m else None


def credit_records(q):
    if q.get("mid") not in S["members"]:
        return None
    return list(reversed(S["creditRecords"].get(q.get("mid"), []))) or None


def update_user(q):
    m = S["members"].get(q.get("mid"))
    if m is None:
        return None
    if q.has("name"):
        m["nickName"] = q.get("name")
    if to_int(q.get("gender")) in (0, 1, 2):
        m["gender"] = to_int(q.get("gender"))
    if q.has("city"):
        m["city"] = q.get("city")
    if q.has("himg"):
        m["headerUrl"] = q.get("himg")
    if q.has("profession"):
        m["profession"] = q.get("profession")
    return True


def upload_portrait(q):
    if not q.body:
        return None
    path = "img/upload/%d.png" % (len(S["uploads"]) + 1)
    S["uploads"][path] = q.body
    return path


# ---------------------------------------------------------------- raw answers (not wrapped in ret)

class Raw:
    def __init__(self, body, content_type):
        self.body, self.content_type = body, content_type


def raw_json(obj, charset=True):
    # The app decodes the WeChat answers itself (bytes read as ISO-8859-1, then as UTF-8),
    # as the real WeChat API sends no charset; so those go out without one.
    return Raw(json.dumps(obj, ensure_ascii=False).encode("utf-8"),
               "application/json; charset=utf-8" if charset else "application/json")


def version(q):
    return raw_json({"versionCode": S["versionCode"]})


def apk(q):
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w") as z:
        z.writestr("AndroidManifest.xml", "stand-in package, versionCode %d\n" % S["versionCode"])
    return Raw(buf.getvalue(), "application/vnd.android.package-archive")


WX_ERROR = {"errcode": 40029, "errmsg": "invalid code"}


def wx_token(q):
    if not q.get("code"):
        return raw_json(WX_ERROR, charset=False)
    token = secrets.token_hex(16)
    S["tokens"][token] = S["wechat"]["openid"]
    return raw_json({"access_token": token, "openid": S["wechat"]["openid"]}, charset=False)


def wx_userinfo(q):
    openid = S["tokens"].get(q.get("access_token"))
    if openid is None or q.get("openid") not in ("", openid):
        return raw_json(WX_ERROR, charset=False)
    wx = S["wechat"]
    return raw_json({k: wx[k] for k in ("openid", "nickname", "sex", "headimgurl")}, charset=False)


def png(width, height, rgb):
    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data))
    rows = b"".join(b"\x00" + bytes(rgb) * width for _ in range(height))
    header = struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header) + chunk(b"IDAT", zlib.compress(rows))
            + chunk(b"IEND", b""))


def image(path):
    stored = S["uploads"].get(path)
    if stored is not None:
        kind = "image/jpeg" if stored[:2] == b"\xff\xd8" else "image/png"
        return Raw(stored, kind)
    c = zlib.crc32(path.encode("utf-8"))
    rgb = (60 + (c >> 16) % 180, 60 + (c >> 8) % 180, 60 + c % 180)
    return Raw(png(120, 80, rgb), "image/png")


# ---------------------------------------------------------------- routing

ROUTES = [  # (method, path pattern, call); numbers in the path go to the call as ints
    ("GET", r"/index", index),
    ("GET", r"/index/slide", slides),
    ("GET", r"/rank/hot", hot),
    ("GET", r"/rank/type/(\d+)", ranks_of_type),
    ("GET", r"/alltype", all_types),
    ("GET", r"/rank", rank),
    ("GET", r"/r", rearranged_rank),
    ("POST", r"/rank/(\d+)/collect", collect_rank),
    ("POST", r"/media/(\d+)/follow", follow_media),
    ("POST", r"/rank/option/(\d+)/(up|down)", vote),
    ("POST", r"/user/credit/add", add_credit),
    ("GET", r"/rank/(\d+)/comments", rank_comments),
    ("POST", r"/rank/(\d+)/comments", add_rank_comment),
    ("GET", r"/rank/option/(\d+)/comments", option_comments),
    ("POST", r"/rank/option/(\d+)/comments", add_option_comment),
    ("GET", r"/rank/option/(\d+)/shop", option_shops),
    ("GET", r"/shop/choice", featured_shops),
    ("POST", r"/good/(\d+)/collect", collect_good),
    ("GET", r"/user/collect_good", collected_goods),
    ("GET", r"/media/rank/list", media_ranks),
    ("GET", r"/user/follow", followed_media),
    ("GET", r"/user/collect", collected_ranks),
    ("GET", r"/user/rearranger", rearranged_ranks),
    ("GET", r"/user/voted", voted_ranks),
    ("POST", r"/user/login", login),
    ("POST", r"/user/register", register),
    ("POST", r"/register", register_openid),
    ("GET", r"/user/credit", credit),
    ("GET", r"/user/credit/record", credit_records),
    ("POST", r"/user/update", update_user),
    ("POST", r"/user/update/portrait", upload_portrait),
    ("POST", r"/search", search),
    ("POST", r"/bang/(\d+)/arrange", arrange),
    ("GET", r"/android_app/android_version\.txt", version),
    ("GET", r"/android_app/welvetix\.apk", apk),
    ("GET", r"/sns/oauth2/access_token", wx_token),
    ("GET", r"/sns/userinfo", wx_userinfo),
]


class Query:
    """The parameters of one call (query string and form body), plus the raw body."""

    def __init__(self, params, body):
        self.params, self.body = params, body

    def get(self, name):
        return self.params.get(name, [""])[0]

    def has(self, name):
        return name in self.params


def dispatch(method, path, q):
    """Returns (status, answer); answer is a Raw or the value for "ret"."""
    if method == "GET" and "/img/" in path:
        return 200, image(path[path.index("/img/") + 1:])
    for route_method, pattern, call in ROUTES:
        match = re.fullmatch(pattern, path)
        if match and route_method == method:
            args = [int(a) if a.isdigit() else a for a in match.groups()]
            return 200, call(q, *args)
    return 404, None


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    timeout = 60

    def do_GET(self):
        self.answer("GET")

    def do_POST(self):
        self.answer("POST")

    def answer(self, method):
        raw_path, _, query = self.path.partition("?")
        path = re.sub(r"/+", "/", unquote(raw_path)).rstrip()   # "//r" -> "/r"; "add%20" -> "add"
        if len(path) > 1:
            path = path.rstrip("/")
        body = self.read_body()
        params = parse_qs(query, keep_blank_values=True)
        if method == "POST" and path != "/user/update/portrait":
            for k, v in parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True).items():
                params[k] = v
        try:
            with LOCK:
                status, result = dispatch(method, path, Query(params, body))
        except Exception:
            self.log_error("call %s %s failed", method, path)
            traceback.print_exc()
            status, result = 500, None
        if not isinstance(result, Raw):
            result = raw_json({"ret": result})
        self.send_response(status)
        self.send_header("Content-Type", result.content_type)
        self.send_header("Content-Length", str(len(result.body)))
        self.end_headers()
        self.wfile.write(result.body)

    def read_body(self):
        length = to_int(self.headers.get("Content-Length"), 0)
        return self.rfile.read(length) if length > 0 else b""


class TLSServer(ThreadingHTTPServer):
    """Like the plain server; each connection does its TLS handshake in its own thread."""

    def __init__(self, address, handler, context):
        self.context = context
        super().__init__(address, handler)

    def finish_request(self, request, client_address):
        request.settimeout(60)
        tls = self.context.wrap_socket(request, server_side=True)
        try:
            super().finish_request(tls, client_address)
        finally:
            tls.close()


# ---------------------------------------------------------------- start

def run(command):
    done = subprocess.run(command, capture_output=True, text=True)
    if done.returncode != 0:
        sys.exit("%s failed:\n%s%s" % (command[0], done.stdout, done.stderr))


def make_tls():
    with open(os.path.join(HERE, "hosts"), encoding="utf-8") as f:
        names = [name for line in f for name in line.split("#")[0].split()[1:]]
    os.makedirs(TLS_DIR, exist_ok=True)
    cert, key = os.path.join(TLS_DIR, "cert.pem"), os.path.join(TLS_DIR, "key.pem")
    trust = os.path.join(TLS_DIR, "trust.p12")
    alt_names = ",".join("DNS:" + n for n in names) + ",IP:127.0.0.1"
    run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650",
         "-subj", "/CN=api.ranking.example", "-addext", "subjectAltName=" + alt_names,
         "-keyout", key, "-out", cert])
    if os.path.exists(trust):
        os.remove(trust)
    run(["keytool", "-importcert", "-noprompt", "-alias", "stub-server", "-file", cert,
         "-keystore", trust, "-storetype", "PKCS12", "-storepass", "changeit"])
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    return context


def main():
    load(sys.argv[1] if len(sys.argv) > 1 else os.path.join(HERE, "data.json"))
    context = make_tls()
    servers = [ThreadingHTTPServer(("0.0.0.0", 80), Handler), TLSServer(("0.0.0.0", 443), Handler, context)]
    for server in servers:
        threading.Thread(target=server.serve_forever, daemon=True).start()
    print("stub server ready", flush=True)
    try:
        threading.Event().wait()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
