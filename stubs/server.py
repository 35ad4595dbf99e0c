#!/usr/bin/env python3
"""Stand-in for the web servers that the app calls; not the real services.

One HTTPS server on 127.0.0.1:443 answers for every host that the app names (the JVM that runs the
app maps them to this machine through stubs/hosts and trusts stubs/cert.pem through stubs/trust.p12):
- radiohub.example: the records API (list with filter/sort/paging, get, PATCH, POST) over the
  collections of the seed file, kept in memory; /api/files/... on every host serves stubs/files/.
- rotation.radiohub.example: the AutoDJ state, worked out from the seed's rotation_blocks at the
  current Buenos Aires time.
- stats-host.example, radio-stats.example: keep each session's last ping and log every ping;
  a GET on the same path returns both.
- stream.example/radio-stream: an endless PCM WAV tone.
Usage: python3 stubs/server.py [--seed FILE] [--port N]
"""
import argparse
import json
import math
import os
import random
import ssl
import string
import struct
import sys
import threading
from datetime import datetime, timedelta, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
# Argentina keeps UTC-3 all year.
BUENOS_AIRES = timezone(timedelta(hours=-3))
lock = threading.Lock()
collections = {}
pings = {"listener-ping": {"sessions": {}, "log": []}, "site-activity": {"sessions": {}, "log": []}}


def log(msg):
    print(msg, flush=True)


def parse_value(text):
    text = text.strip()
    if text.startswith('"') and text.endswith('"'):
        return text[1:-1]
    if text in ("true", "false"):
        return text == "true"
    try:
        return float(text) if "." in text else int(text)
    except ValueError:
        return text


def matches(record, expression):
    """The filters that the app sends: field=value terms joined by &&."""
    for term in filter(None, (t.strip() for t in expression.split("&&"))):
        field, _, value = term.partition("=")
        if record.get(field.strip()) != parse_value(value):
            return False
    return True


def sort_records(items, spec):
    for key in reversed([k.strip() for k in spec.split(",") if k.strip()]):
        field = key.lstrip("-+")
        items.sort(key=lambda r: (r.get(field) is None, r.get(field) if r.get(field) is not None else ""),
                   reverse=key.startswith("-"))
    return items


def list_records(name, query):
    items = [r for r in collections.get(name, []) if matches(r, query.get("filter", [""])[0])]
    items = sort_records(items, query.get("sort", [""])[0])
    page = max(1, int(query.get("page", ["1"])[0]))
    per_page = max(1, int(query.get("perPage", ["30"])[0]))
    total = -1 if query.get("skipTotal", ["0"])[0] in ("1", "true") else len(items)
    return {"page": page, "perPage": per_page, "totalItems": total,
            "totalPages": -1 if total < 0 else math.ceil(total / per_page),
            "items": items[(page - 1) * per_page:page * per_page]}


def timestamp():
    return datetime.now(timezone.utc).strftime("%Y-%m-%d %H:%M:%S.%f")[:-3] + "Z"


def rotation_now(now=None):
    now = now or datetime.now(BUENOS_AIRES)
    clock = now.strftime("%H:%M:%S")
    for block in collections.get("rotation_blocks", []):
        start, end = block.get("start_time", ""), block.get("end_time", "")
        days = block.get("days") or [1, 2, 3, 4, 5, 6, 7]
        if not block.get("enabled") or now.isoweekday() not in days:
            continue
        inside = start <= clock < end if start <= end else (clock >= start or clock < end)
        if not inside:
            continue
        # The block's tracks play in turn, each for its minutes, from the block start.
        h, m, s = (int(x) for x in start.split(":"))
        elapsed = ((now.hour * 3600 + now.minute * 60 + now.second) - (h * 3600 + m * 60 + s)) % 86400 // 60
        tracks = block.get("tracks") or []
        track = {}
        cycle = sum(t.get("minutes", 1) for t in tracks)
        if cycle:
            pos = elapsed % cycle
            for t in tracks:
                if pos < t.get("minutes", 1):
                    track = {"artist": t.get("artist", ""), "title": t.get("title", "")}
                    break
                pos -= t.get("minutes", 1)
        return {"active": True, "show_name": block.get("show_name", ""),
                "show_image_url": block.get("show_image_url", ""), "current_track": track,
                "block_start_time": start, "block_end_time": end}
    return {"active": False}


def wav_header(rate):
    # Sizes at their maximum: the stream has no end.
    return (b"RIFF" + struct.pack("<I", 0xFFFFFFFF) + b"WAVEfmt " +
            struct.pack("<IHHIIHH", 16, 1, 1, rate, rate * 2, 2, 16) + b"data" + struct.pack("<I", 0xFFFFFFFF - 36))


class Handler(BaseHTTPRequestHandler):
    def log_message(self, fmt, *args):
        log("%s %s" % (self.headers.get("Host", "-"), fmt % args))

    def send_json(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def read_json(self):
        length = int(self.headers.get("Content-Length") or 0)
        return json.loads(self.rfile.read(length) or b"{}")

    def route(self):
        url = urlparse(self.path)
        host = (self.headers.get("Host") or "").split(":")[0]
        parts = [unquote(p) for p in url.path.split("/") if p]
        return host, parts, parse_qs(url.query)

    def do_GET(self):
        host, parts, query = self.route()
        if parts[:2] == ["api", "files"] and len(parts) == 5:
            return self.send_file(parts[4])
        if host == "stream.example" and parts == ["radio-stream"]:
            return self.send_stream()
        if host == "rotation.radiohub.example" and parts == ["api", "public", "rotation-now"]:
            with lock:
                return self.send_json(200, rotation_now())
        if parts[:2] == ["radio-api", "stats"] and len(parts) == 3 and parts[2] in pings:
            with lock:
                return self.send_json(200, pings[parts[2]])
        if parts[:2] == ["api", "collections"] and len(parts) >= 4 and parts[3] == "records":
            with lock:
                if len(parts) == 4:
                    return self.send_json(200, list_records(parts[2], query))
                record = next((r for r in collections.get(parts[2], []) if r.get("id") == parts[4]), None)
                return self.send_json(200, record) if record else self.send_json(404, {"message": "not found"})
        self.send_json(404, {"message": "not found"})

    def do_PATCH(self):
        _, parts, _ = self.route()
        if parts[:2] == ["api", "collections"] and len(parts) == 5:
            body = self.read_json()
            with lock:
                record = next((r for r in collections.get(parts[2], []) if r.get("id") == parts[4]), None)
                if record is not None:
                    record.update(body, updated=timestamp())
                    return self.send_json(200, record)
        self.send_json(404, {"message": "not found"})

    def do_POST(self):
        _, parts, _ = self.route()
        body = self.read_json()
        if parts[:2] == ["radio-api", "stats"] and len(parts) == 3 and parts[2] in pings:
            with lock:
                store = pings[parts[2]]
                body["received_at"] = timestamp()
                store["sessions"][body.get("session_id", "")] = body
                store["log"].append({"session_id": body.get("session_id", ""), "page": body.get("page", ""),
                                     "time": body["received_at"]})
            log("ping %s session=%s page=%s" % (parts[2], body.get("session_id"), body.get("page", "")))
            return self.send_json(200, {"ok": True})
        if parts[:2] == ["api", "collections"] and len(parts) == 4 and parts[3] == "records":
            with lock:
                record = dict(body, id="".join(random.choices(string.ascii_lowercase + string.digits, k=15)))
                record["created"] = record["updated"] = timestamp()
                collections.setdefault(parts[2], []).append(record)
            return self.send_json(200, record)
        self.send_json(404, {"message": "not found"})

    def send_file(self, name):
        path = os.path.join(HERE, "files", os.path.basename(name))
        if not os.path.isfile(path):
            return self.send_json(404, {"message": "no such file"})
        with open(path, "rb") as f:
            data = f.read()
        self.send_response(200)
        self.send_header("Content-Type", "image/png" if name.endswith(".png") else "application/octet-stream")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def send_stream(self):
        rate = 22050
        second = b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * 440 * i / rate))) for i in range(rate))
        self.send_response(200)
        self.send_header("Content-Type", "audio/wav")
        self.end_headers()
        try:
            self.wfile.write(wav_header(rate))
            while True:
                self.wfile.write(second)
        except (BrokenPipeError, ConnectionResetError, ssl.SSLError, OSError):
            pass


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--seed", default=os.path.join(HERE, "seed.json"))
    parser.add_argument("--port", type=int, default=443)
    args = parser.parse_args()
    with open(args.seed) as f:
        collections.update(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.daemon_threads = True
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(os.path.join(HERE, "cert.pem"), os.path.join(HERE, "key.pem"))
    server.socket = context.wrap_socket(server.socket, server_side=True)
    log("stubs listening on https://127.0.0.1:%d" % args.port)
    server.serve_forever()


if __name__ == "__main__":
    sys.exit(main())
