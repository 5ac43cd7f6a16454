#!/usr/bin/env python3
"""Stand-in for the app's own backend (RequestClient.BASE_URL), which can't be had here.

Serves, from a data file, on loopback:
  GET  /apps/{id}                        the app's configuration (404 for an unknown id)
  GET  /categories/{id}[?sortby=views]   the category's videos, most viewed first when asked
  POST /items/{id}/view|like|share       adds one to the video's numViews, numLikes or numShares
  GET  /photosets/{id}                   the image list, as {"photoset": {"photo": [...]}}
  GET  /photos/{id}                      a photo's info, as {"photo": {"description": {"_content": ...}}}
"{base}" in the data stands for this server's own address.

Usage: python3 stubs/backend/backend.py [--port 8090] [--data stubs/backend/data.json]
"""
import argparse
import json
import os
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

COUNTERS = {"view": "numViews", "like": "numLikes", "share": "numShares"}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        kind, _, key = url.path.strip("/").partition("/")
        data = self.server.data
        if kind == "apps" and key in data["apps"]:
            return self.reply(data["apps"][key])
        if kind == "categories" and "/" not in key:
            with self.server.lock:
                videos = [dict(v) for v in data["videos"] if v["category"] == key]
            if parse_qs(url.query).get("sortby") == ["views"]:
                videos.sort(key=lambda video: video["numViews"], reverse=True)
            return self.reply(videos)
        if kind == "photosets" and key in data["photosets"]:
            photos = [{"title": data["photos"][id]["title"], "image": "{base}/photos/%s.jpg" % id,
                       "imageUrl": "{base}/photos/%s" % id} for id in data["photosets"][key]]
            return self.reply({"photoset": {"photo": photos}})
        if kind == "photos" and key in data["photos"]:
            return self.reply({"photo": {"description": {"_content": data["photos"][key]["description"]}}})
        self.reply({"error": "not found"}, 404)

    def do_POST(self):
        parts = urlsplit(self.path).path.strip("/").split("/")
        if len(parts) == 3 and parts[0] == "items" and parts[2] in COUNTERS:
            with self.server.lock:
                for video in self.server.data["videos"]:
                    if video["_id"] == parts[1]:
                        video[COUNTERS[parts[2]]] += 1
                        return self.reply(video)
        self.reply({"error": "not found"}, 404)

    def reply(self, body, status=200):
        text = json.dumps(body).replace("{base}", "http://" + self.headers.get("Host", "127.0.0.1"))
        payload = text.encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def log_message(self, format, *args):
        pass


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the Popular DJs backend")
    parser.add_argument("--port", type=int, default=8090)
    parser.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    with open(args.data) as data:
        server.data = json.load(data)
    server.lock = threading.Lock()
    print("Backend stand-in on http://127.0.0.1:%d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
