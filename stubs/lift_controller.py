#!/usr/bin/env python3
# Stand-in for the lift (elevator) or escalator controller that SwordDevice talks to over TCP
# (settings debugger.devhost / debugger.devport). Python 3 standard library only.
#
# Frame (both directions): 2 header bytes "SW" (or "C<"), byte 2 = version << 2 | length >> 8,
# byte 3 = length & 0xff (length counts the whole frame), bytes 4-5 command, bytes 6-9 device id,
# payload, then the 16-bit sum of all bytes before it. All numbers big-endian. Version 0 is the
# elevator, 1 the escalator; a frame of the other version is ignored, as the controller would.
# Replies use the header and version of the request and this controller's device id.
# Commands answered (payloads as DeviceFrame builds and parses them):
#   4  read           req: sample(2) num {00 group index | 20 idx16}   resp: num {attr group index len value}
#                     (unknown parameter: attr group index 10 00)
#   3  continuous     req: sample(2) num 00 group index total(2)       resp: num 00 group index {len value}
#   5  write          req: 00 group index len value                    resp: 00 group index flag (1 ok, 2 refused)
#   6  download       req: num {00 group index len value}              resp: num {00 group index flag}
#   11 download check req: num 00 group index 00 group index          resp: num 00 group index {flag}
#   10 heartbeat      resp: type(1) version(4) minor(1) year(2) month day weekday hour minute (now)
#   9  fault report   resp (also sent unsolicited): version 0: level(1) code(2) subcode(2) volt(2)
#                     current(2) freq(4) state(2) io(9) = main inputs(4) main outputs(1) car I/O(4);
#                     version 1: code(1) subcode(1) volt(2) current(2) freq(2) state(2) io(12) =
#                     main inputs(5) main outputs(2) fault board inputs(2) outputs(2) 00
# Recognition reads elevator group 0 indexes 17-22 and escalator group 91 indexes 0-7; both are
# ordinary parameters of the profile.
#
# The parameter memory is seeded from the app's profile assets (src/main/assets/e9profile.xml or
# escalator/e7profile.xml, found relative to this file): each parameter's <default> (0 without
# one), its <len> bytes on the wire. Readonly parameters refuse writes. A nonzero write to a
# "ctrlcmd" parameter (motor / well self-learning) starts a learning that ends after 2 s by
# setting it back to 0; the elevator's well learning (d.021) then sets U.033 to 1 (success).
# The escalator's F00.00 restores the profile values of the writable parameters.
#
# Faults: --fault-after N sends a fault report (--fault-code, --fault-subcode) N seconds after the
# first client connected; on standard input, "fault CODE [SUBCODE]" sends one at once. Either one
# also writes the fault into the fault block the app reads back (elevator n.001-n.048, escalator
# F90.00-F90.41). "clear" clears the current faults; "set FUNCODE VALUE" sets a raw value.
#
#   python3 stubs/lift_controller.py --host 127.0.0.1 --port 18080 --mode elevator

import argparse
import datetime
import os
import socketserver
import sys
import threading
import time
import xml.etree.ElementTree as ET

HEADERS = (b"SW", b"C<")
LEARN_SECONDS = 2.0
ASSETS = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "assets")


def log(msg):
    print(time.strftime("%H:%M:%S ") + msg, flush=True)


class Param:
    def __init__(self, el):
        self.funcode = el.findtext("funcode")
        self.group = int(el.findtext("group"))
        self.index = int(el.findtext("index"))
        self.len = int(el.findtext("len") or 2)
        if self.len < 1 or self.len > 8:
            self.len = 2
        self.flags = (el.findtext("flags") or "").split(",")
        self.default = int(el.findtext("default") or 0) & self.mask()
        self.value = self.default

    def mask(self):
        return (1 << (8 * self.len)) - 1

    def readonly(self):
        return "readonly" in self.flags


class Controller:
    def __init__(self, mode, dev_id):
        self.mode = mode
        self.ver = 0 if mode == "elevator" else 1
        self.dev_id = dev_id & 0xFFFFFFFF
        self.lock = threading.RLock()
        path = os.path.join(ASSETS, "e9profile.xml" if mode == "elevator" else "escalator/e7profile.xml")
        root = ET.parse(path).getroot()
        self.params = [Param(el) for el in root.find("params").findall("param")]
        self.by_addr = {(p.group, p.index): p for p in self.params}
        self.by_code = {p.funcode: p for p in self.params}
        if mode == "elevator":
            self.set("Y.011", self.dev_id >> 16)
            self.set("Y.012", self.dev_id & 0xFFFF)
        self.clients = set()
        log("%s controller, device id %d, %d parameters from %s" % (mode, self.dev_id, len(self.params), path))

    # ---- memory
    def get(self, code):
        p = self.by_code.get(code)
        return p.value if p else 0

    def set(self, code, value):
        p = self.by_code.get(code)
        if p:
            p.value = value & p.mask()

    def write(self, group, index, value):
        """Returns the write flag: 1 stored, 2 refused."""
        with self.lock:
            p = self.by_addr.get((group, index))
            if p is None or p.readonly():
                return 2
            p.value = value & p.mask()
            if p.value != 0 and "ctrlcmd" in p.flags:
                self.start_command(p)
            return 1

    def start_command(self, p):
        if p.funcode == "F00.00" and self.mode == "escalator":
            for q in self.params:
                if not q.readonly():
                    q.value = q.default
            log("parameters restored to the profile values")
            return
        if p.funcode == "d.021" and self.mode == "elevator":
            self.set("U.033", 0)
            state = self.get("x.014")
            self.set("x.014", 3)
        log("%s = %d: learning started" % (p.funcode, p.value))

        def done():
            with self.lock:
                p.value = 0
                if p.funcode == "d.021" and self.mode == "elevator":
                    self.set("U.033", 1)
                    self.set("x.014", state)
            log("%s: learning done" % p.funcode)
        t = threading.Timer(LEARN_SECONDS, done)
        t.daemon = True
        t.start()

    # ---- faults
    def record_fault(self, code, subcode):
        now = datetime.datetime.now()
        monday = now.month * 100 + now.day
        hourmin = now.hour * 100 + now.minute
        with self.lock:
            if self.mode == "elevator":
                for i in range(4, 1, -1):
                    self.set("n.%03d" % i, self.get("n.%03d" % (i - 1)))
                self.set("n.001", code)
                for r in range(3, 0, -1):
                    for j in range(11):
                        self.set("n.%03d" % (5 + r * 11 + j), self.get("n.%03d" % (5 + (r - 1) * 11 + j)))
                rec = [code, subcode, self.get("U.027"), self.get("U.020"), self.get("U.018"),
                       self.get("U.028") | 0x08, self.get("U.008"), self.get("U.011"),
                       now.year, monday, hourmin]
                for j, v in enumerate(rec):
                    self.set("n.%03d" % (5 + j), v)
                self.set("x.011", 1)
            else:
                raw = 100 + subcode if code == 7 else code
                for r in range(8, 0, -1):
                    for j in range(3):
                        self.set("F90.%02d" % (15 + r * 3 + j), self.get("F90.%02d" % (15 + (r - 1) * 3 + j)))
                self.set("F90.15", raw)
                self.set("F90.16", monday)
                self.set("F90.17", hourmin)
                ins = self.get("F92.08") | (self.get("F92.09") << 32)
                cur = [raw, self.get("F92.04"), self.get("F92.02"), self.get("F92.01"),
                       self.get("F92.11") | 0x08, ins & 0xFFFF, (ins >> 16) & 0xFFFF, ins >> 32,
                       self.get("F92.10"), self.get("F92.46"), self.get("F92.47")]
                for j, v in enumerate(cur):
                    self.set("F90.%02d" % j, v)
                self.set("F90.13", monday)
                self.set("F90.14", hourmin)
                self.set("F92.00", 5)

    def clear_faults(self):
        with self.lock:
            if self.mode == "elevator":
                for i in range(1, 5):
                    self.set("n.%03d" % i, 0)
                self.set("x.011", 0)
            else:
                self.set("F90.00", 0)
                self.set("F92.00", 1)

    def fault_payload(self, code=None, subcode=0):
        """Payload of a fault report; without a code, the current fault held in memory."""
        with self.lock:
            if self.mode == "elevator":
                if code is None:
                    code, subcode = self.get("n.001"), self.get("n.006") if self.get("n.001") else 0
                io = self.get("U.008")
                return (bytes([1]) + (code & 0xFFFF).to_bytes(2, "big") + (subcode & 0xFFFF).to_bytes(2, "big")
                        + self.get("U.027").to_bytes(2, "big") + self.get("U.020").to_bytes(2, "big")
                        + self.get("U.018").to_bytes(4, "big") + (self.get("U.028") & 0xFFFF).to_bytes(2, "big")
                        + (io & 0xFFFFFFFF).to_bytes(4, "big") + bytes([(io >> 32) & 0xFF])
                        + (self.get("U.011") & 0xFFFFFFFF).to_bytes(4, "big"))
            if code is None:
                raw = self.get("F90.00")
                code, subcode = (7, raw - 100) if raw >= 100 else (raw, 0)
            ins = self.get("F92.08") | (self.get("F92.09") << 32)
            return (bytes([code & 0xFF, subcode & 0xFF]) + self.get("F92.04").to_bytes(2, "big")
                    + self.get("F92.02").to_bytes(2, "big") + (self.get("F92.01") & 0xFFFF).to_bytes(2, "big")
                    + (self.get("F92.11") & 0xFFFF).to_bytes(2, "big") + (ins & 0xFFFFFFFFFF).to_bytes(5, "big")
                    + self.get("F92.10").to_bytes(2, "big") + self.get("F92.46").to_bytes(2, "big")
                    + self.get("F92.47").to_bytes(2, "big") + b"\x00")

    def report_fault(self, code, subcode):
        self.record_fault(code, subcode)
        payload = self.fault_payload(code, subcode)
        with self.lock:
            clients = list(self.clients)
        log("fault %d subcode %d reported to %d client(s)" % (code, subcode, len(clients)))
        for c in clients:
            c.send_frame(c.header, 9, payload)

    # ---- commands
    def value_bytes(self, p):
        return bytes([p.len]) + (p.value & p.mask()).to_bytes(p.len, "big")

    def handle(self, cmd, pl):
        """Returns the reply payload, or None for no reply."""
        with self.lock:
            if cmd == 4:
                num = min(pl[2], 10)
                out = bytearray([num])
                pos = 3
                for _ in range(num):
                    attr = pl[pos]
                    if attr >> 4 == 0:
                        g, i = pl[pos + 1], pl[pos + 2]
                        p = self.by_addr.get((g, i))
                        out += bytes([0, g, i]) + (self.value_bytes(p) if p else b"\x10\x00")
                    elif attr >> 4 == 2:  # 16-bit index without group: no such parameters here
                        out += bytes([0x20, pl[pos + 1], pl[pos + 2], 0x10, 0x00])
                    else:
                        return None
                    pos += 3
                return bytes(out)
            if cmd == 3:
                num, g, i = min(pl[2], 10), pl[4], pl[5]
                vals = b""
                n = 0
                while n < num and (g, i + n) in self.by_addr:
                    vals += self.value_bytes(self.by_addr[(g, i + n)])
                    n += 1
                return bytes([n, 0, g, i]) + vals
            if cmd == 5:
                g, i, ln = pl[1], pl[2], max(pl[3], 1)
                flag = self.write(g, i, int.from_bytes(pl[4:4 + ln], "big"))
                return bytes([0, g, i, flag])
            if cmd == 6:
                num = min(pl[0], 10)
                out = bytearray([num])
                pos = 1
                for _ in range(num):
                    g, i, ln = pl[pos + 1], pl[pos + 2], max(pl[pos + 3], 1)
                    flag = self.write(g, i, int.from_bytes(pl[pos + 4:pos + 4 + ln], "big"))
                    p = self.by_addr.get((g, i))
                    if flag == 2 and p is not None:
                        flag = 1  # a download skips readonly parameters; not an error
                    out += bytes([0, g, i, flag])
                    pos += 4 + ln
                return bytes(out)
            if cmd == 11:
                num, g, i = min(pl[0], 10), pl[2], pl[3]
                flags = bytes(1 if (g, i + k) in self.by_addr else 2 for k in range(num))
                return bytes([num, 0, g, i]) + flags
            if cmd == 10:
                now = datetime.datetime.now()
                main = self.get("A.017") if self.mode == "elevator" else self.get("F91.01")
                return (bytes([1 if self.mode == "elevator" else 2]) + main.to_bytes(4, "big") + b"\x00"
                        + now.year.to_bytes(2, "big")
                        + bytes([now.month, now.day, now.isoweekday() % 7, now.hour, now.minute]))
            if cmd == 9:
                return self.fault_payload()
        return None


def build_frame(header, ver, cmd, dev_id, payload):
    n = 10 + len(payload) + 2
    body = header + bytes([(ver << 2) | ((n >> 8) & 3), n & 0xFF, (cmd >> 8) & 0xFF, cmd & 0xFF]) \
        + (dev_id & 0xFFFFFFFF).to_bytes(4, "big") + payload
    return body + (sum(body) & 0xFFFF).to_bytes(2, "big")


class Handler(socketserver.BaseRequestHandler):
    def setup(self):
        self.ctl = self.server.ctl
        self.header = HEADERS[0]
        self.send_lock = threading.Lock()
        with self.ctl.lock:
            self.ctl.clients.add(self)
        self.server.first_client.set()
        log("client %s:%d connected" % self.client_address)

    def finish(self):
        with self.ctl.lock:
            self.ctl.clients.discard(self)
        log("client %s:%d gone" % self.client_address)

    def send_frame(self, header, cmd, payload):
        data = build_frame(header, self.ctl.ver, cmd, self.ctl.dev_id, payload)
        try:
            with self.send_lock:
                self.request.sendall(data)
        except OSError:
            pass

    def handle(self):
        buf = b""
        while True:
            try:
                chunk = self.request.recv(4096)
            except OSError:
                return
            if not chunk:
                return
            buf += chunk
            while len(buf) >= 2:
                if buf[:2] not in HEADERS:
                    buf = buf[1:]
                    continue
                if len(buf) < 6:
                    break
                n = ((buf[2] & 3) << 8) | buf[3]
                if n < 12 or buf[2] >> 2 > 1 or buf[4] != 0:  # not a frame start: resync
                    buf = buf[1:]
                    continue
                if len(buf) < n:
                    break
                frame, rest = buf[:n], buf[n:]
                if sum(frame[:-2]) & 0xFFFF != int.from_bytes(frame[-2:], "big"):
                    log("checksum error, resync")
                    buf = buf[1:]
                    continue
                buf = rest
                self.on_frame(frame)

    def on_frame(self, frame):
        header, ver, cmd = frame[:2], frame[2] >> 2, (frame[4] << 8) | frame[5]
        if ver != self.ctl.ver:
            log("ignored frame of version %d (this %s speaks version %d)" % (ver, self.ctl.mode, self.ctl.ver))
            return
        self.header = header
        try:
            payload = self.ctl.handle(cmd, frame[10:-2])
        except IndexError:
            payload = None
        if payload is None:
            log("cmd %d: no reply (%s)" % (cmd, frame.hex()))
            return
        self.send_frame(header, cmd, payload)
        log("cmd %d %s -> %s" % (cmd, frame[10:-2].hex(), payload.hex()))


class Server(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True


def read_stdin(ctl):
    for line in sys.stdin:
        w = line.split()
        try:
            if len(w) >= 2 and w[0] == "fault":
                ctl.report_fault(int(w[1], 0), int(w[2], 0) if len(w) > 2 else 0)
            elif w == ["clear"]:
                ctl.clear_faults()
                log("faults cleared")
            elif len(w) == 3 and w[0] == "set" and w[1] in ctl.by_code:
                with ctl.lock:
                    ctl.set(w[1], int(w[2], 0))
                log("%s = %d" % (w[1], ctl.get(w[1])))
            elif w:
                log("commands: fault CODE [SUBCODE] | clear | set FUNCODE VALUE")
        except ValueError:
            log("bad number in: " + line.strip())


def main():
    ap = argparse.ArgumentParser(description="Lift / escalator controller stand-in")
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=18080)
    ap.add_argument("--mode", choices=["elevator", "escalator"], default="elevator")
    ap.add_argument("--device-id", type=int, default=123456789, help="32-bit controller id (default 123456789)")
    ap.add_argument("--fault-after", type=float, default=None,
                    help="seconds after the first client connected to send one fault report")
    ap.add_argument("--fault-code", type=int, default=None, help="default 30 (elevator), 12 (escalator)")
    ap.add_argument("--fault-subcode", type=int, default=1)
    a = ap.parse_args()

    ctl = Controller(a.mode, a.device_id)
    srv = Server((a.host, a.port), Handler)
    srv.ctl = ctl
    srv.first_client = threading.Event()
    log("listening on %s:%d" % (a.host, a.port))

    if a.fault_after is not None:
        code = a.fault_code if a.fault_code is not None else (30 if a.mode == "elevator" else 12)

        def later():
            srv.first_client.wait()
            time.sleep(a.fault_after)
            ctl.report_fault(code, a.fault_subcode)
        threading.Thread(target=later, daemon=True).start()
    threading.Thread(target=read_stdin, args=(ctl,), daemon=True).start()
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
