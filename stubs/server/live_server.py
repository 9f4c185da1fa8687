#!/usr/bin/env python3
"""Stand-in for the live-TV backend, which can't be had here: a small working replacement.

python3 live_server.py [data file]  serves on port 18686. It reads the data file (by default
live_server.json beside it) and keeps sign-ups and favourites in memory while it runs.
"""
import base64
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(sys.argv[1] if len(sys.argv) > 1 else os.path.join(HERE, "live_server.json"), encoding="utf-8"))
CHANNELS = {c["id"]: c for g in DATA["groups"] for c in g["channels"]}
USERS = {}      # k -> uid
FAVOURITES = {}  # uid -> list of channel addresses, in the order they were added


def decode(value):
    # The app sends Base64.DEFAULT, which may wrap lines and end with a newline.
    return base64.b64decode("".join(value.split())).decode("utf-8")


class Handler(BaseHTTPRequestHandler):

    def reply(self, code, body=b"", headers=()):
        self.send_response(code)
        for name, value in headers:
            self.send_header(name, value)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def answer(self, **fields):
        self.reply(200, json.dumps(fields, ensure_ascii=False).encode("utf-8"), [("Content-Type", "application/json")])

    def base(self):
        return "http://" + self.headers.get("Host", "localhost:18686")

    def do_GET(self):
        if self.path == "/ad.png":
            with open(os.path.join(HERE, "ad.png"), "rb") as image:
                return self.reply(200, image.read(), [("Content-Type", "image/png")])
        channel = CHANNELS.get(self.path[len("/live/"):]) if self.path.startswith("/live/") else None
        if channel and channel.get("stream"):
            return self.reply(302, headers=[("Location", channel["stream"])])
        self.reply(404)

    def do_POST(self):
        length = int(self.headers.get("Content-Length", 0))
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(length).decode("utf-8"), keep_blank_values=True).items()}
        routes = {"/signup": self.signup, "/": self.playlist, "/addfav": self.addfav, "/addfav/setstatus": self.setstatus}
        if self.path not in routes:
            return self.reply(404)
        routes[self.path](form)

    def signup(self, form):
        k = form.get("k", "")
        if not k:
            return self.answer(code=400, msg="缺少设备号")
        if int(form.get("v") or 0) < DATA["minVersion"]:
            return self.answer(code=201, msg=DATA["updateMsg"], url=DATA["updateUrl"])
        uid = USERS.setdefault(k, len(USERS) + 1)
        self.answer(code=200, msg="登录成功", uid=uid, k=k, ip=self.client_address[0])

    def playlist(self, form):
        k = form.get("k", "")
        if not k or str(USERS.get(k)) != form.get("uid"):
            return self.answer(code=403, msg="设备未登录")
        uid = USERS[k]
        favourites = FAVOURITES.get(uid, [])
        names = {self.base() + "/live/" + c["id"]: c["name"] for c in CHANNELS.values()}
        groups = [{"group": DATA["favGroup"], "playlist": [{"name": names.get(url, url), "url": url, "fav": 2} for url in favourites]}]
        for group in DATA["groups"]:
            playlist = []
            for c in group["channels"]:
                url = self.base() + "/live/" + c["id"]
                playlist.append({"name": c["name"], "url": url, "fav": 1 if url in favourites else 0})
            groups.append({"group": group["group"], "playlist": playlist})
        self.answer(code=200, msg="播放列表已更新", uid=uid, siteMsg=DATA["siteMsg"], deviceId=k,
                    imgAd=self.base() + "/ad.png", allpindao=groups)

    def addfav(self, form):
        uid = int(form.get("uid") or 0)
        if uid not in USERS.values():
            return self.answer(code=403, msg="设备未登录")
        url, favourites = decode(form.get("favurl", "")), FAVOURITES.setdefault(uid, [])
        print("addfav uid=%s method=%s %s" % (uid, form.get("method"), url), flush=True)
        if form.get("method") == "1":
            if url in favourites:
                return self.answer(code=300, msg="已收藏")
            favourites.append(url)
        elif url in favourites:
            favourites.remove(url)
        self.answer(code=200, msg="ok")

    def setstatus(self, form):
        print("setstatus uid=%s %s m=%s" % (form.get("uid"), decode(form.get("urlPath", "")), form.get("m")), flush=True)
        self.answer(code=200, msg="ok")

    def log_message(self, format, *args):
        sys.stderr.write("server: %s\n" % (format % args))


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", 18686), Handler).serve_forever()
