#!/usr/bin/env python3
# Stand-in for the lift lock controller that LockDeviceActivity talks to over TCP
# (settings locker.devaddr / locker.devport). Python 3 standard library only.
#
# Both protocols of LockDeviceActivity, one 14-byte request per connection (the server also
# answers further requests on the same connection). "sum" is the 16-bit sum of unsigned
# bytes, sent high byte first. The device id is the low 32 bits of the id typed in the app,
# high byte first. Commands: 1 lock, 2 unlock.
#   new request  63 72 0e 00 03 ID ID ID ID CMD 00 00 SUMH SUML   (sum of bytes 0..10)
#   new reply    63 72 0e 01 0a RES ID ID ID ID 00 00 SUMH SUML   (sum of bytes 0..10)
#   old request  63 72 00 0c 00 02 ID ID ID ID ab CMD SUMH SUML   (sum of bytes 0..11)
#   old reply    63 72 00 0c 00 02 ID ID ID ID ab RES SUMH SUML   (sum of bytes 0..11)
# RES: 1 locked (app shows locksucc), 2 unlocked (unlocksucc), 0 refused (opfail). An unknown
# device id, or a command other than 1/2, is refused with RES 0: the app has no reply meaning
# "invalid device id" (it shows invaliddevID only for an id that is not a number, before sending).
# A frame with a bad header or checksum gets no reply (the app then times out).
#
# Devices: --devices ID,ID,... lists the known ids; without it every id is known. The state of
# each device ("locked"/"unlocked", initially "unlocked") is printed on every change, written to
# --state-file (JSON) if given, and shown on stdin commands: "state DEVID" or "states".
#
#   python3 stubs/lock_controller.py --host 127.0.0.1 --port 18081 --devices 305419896,42

import argparse
import json
import socketserver
import sys
import threading

LOCK = 1
UNLOCK = 2
STATE_NAMES = {LOCK: "locked", UNLOCK: "unlocked"}


def csum(data):
    return sum(data) & 0xffff


class Devices(object):
    def __init__(self, known, state_file):
        self.known = known  # set of 32-bit ids, or None for any id
        self.state_file = state_file
        self.states = {}
        self.lock = threading.Lock()
        for dev in known or ():
            self.states[dev] = "unlocked"
        self.dump()

    def command(self, dev, cmd):
        """Applies a command; returns the result byte of the reply."""
        with self.lock:
            if self.known is not None and dev not in self.known:
                print("device %d: unknown device id, refused" % dev, flush=True)
                return 0
            if cmd not in STATE_NAMES:
                print("device %d: unknown command %d, refused" % (dev, cmd), flush=True)
                return 0
            old = self.states.get(dev, "unlocked")
            new = STATE_NAMES[cmd]
            self.states[dev] = new
            print("device %d: %s -> %s" % (dev, old, new), flush=True)
            self.dump()
            return cmd

    def get(self, dev):
        with self.lock:
            if self.known is not None and dev not in self.known:
                return "unknown"
            return self.states.get(dev, "unlocked")

    def dump(self):
        if not self.state_file:
            return
        with open(self.state_file, "w") as f:
            json.dump({str(k): v for k, v in sorted(self.states.items())}, f)


def parse_id(text):
    return int(text.strip()) & 0xffffffff


def build_reply(frame, res):
    dev_bytes = bytes(frame[5:9]) if frame[2] == 0x0e else bytes(frame[6:10])
    if frame[2] == 0x0e:
        body = bytes([0x63, 0x72, 0x0e, 0x01, 0x0a, res]) + dev_bytes + b"\x00\x00"
        s = csum(body[0:11])
    else:
        body = bytes([0x63, 0x72, 0x00, 0x0c, 0x00, 0x02]) + dev_bytes + bytes([0xab, res])
        s = csum(body[0:12])
    return body + bytes([(s >> 8) & 0xff, s & 0xff])


def check_request(frame):
    """Returns (dev, cmd, protocol) for a valid request, else None."""
    if frame[0] != 0x63 or frame[1] != 0x72:
        return None
    if frame[2] == 0x0e and frame[3] == 0x00 and frame[4] == 0x03:
        if csum(frame[0:11]) != (frame[12] << 8 | frame[13]):
            return None
        return int.from_bytes(frame[5:9], "big"), frame[9], "new"
    if frame[2] == 0x00 and frame[3] == 0x0c and frame[4] == 0x00 and frame[5] == 0x02 \
            and frame[10] == 0xab:
        if csum(frame[0:12]) != (frame[12] << 8 | frame[13]):
            return None
        return int.from_bytes(frame[6:10], "big"), frame[11], "old"
    return None


class Handler(socketserver.BaseRequestHandler):
    def handle(self):
        sock = self.request
        sock.settimeout(10)
        buf = b""
        try:
            while True:
                data = sock.recv(64)
                if not data:
                    return
                buf += data
                while len(buf) >= 14:
                    frame, buf = buf[:14], buf[14:]
                    req = check_request(frame)
                    if req is None:
                        print("bad frame %s, ignored" % frame.hex(), flush=True)
                        continue
                    dev, cmd, proto = req
                    print("request (%s protocol) device %d command %d" % (proto, dev, cmd),
                          flush=True)
                    res = self.server.devices.command(dev, cmd)
                    sock.sendall(build_reply(frame, res))
        except OSError:
            return


class Server(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


def stdin_loop(devices):
    for line in sys.stdin:
        parts = line.split()
        if not parts:
            continue
        if parts[0] == "state" and len(parts) == 2:
            try:
                dev = parse_id(parts[1])
            except ValueError:
                print("bad device id", flush=True)
                continue
            print("state %d %s" % (dev, devices.get(dev)), flush=True)
        elif parts[0] == "states":
            with devices.lock:
                print("states " + json.dumps({str(k): v for k, v in sorted(devices.states.items())}),
                      flush=True)
        else:
            print("commands: state DEVID | states", flush=True)


def main():
    ap = argparse.ArgumentParser(description="lift lock controller stand-in")
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=18081)
    ap.add_argument("--devices", default=None, help="known device ids, comma separated")
    ap.add_argument("--state-file", default=None, help="JSON file kept with the lock states")
    args = ap.parse_args()
    known = None
    if args.devices is not None:
        known = set(parse_id(d) for d in args.devices.split(",") if d.strip())
    devices = Devices(known, args.state_file)
    server = Server((args.host, args.port), Handler)
    server.devices = devices
    print("lock controller listening on %s:%d, devices %s" % (
        args.host, args.port, "any" if known is None else sorted(known)), flush=True)
    t = threading.Thread(target=stdin_loop, args=(devices,), daemon=True)
    t.start()
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
