#!/usr/bin/env bash
# Starts the stand-ins the app needs on this machine, all on 127.0.0.1:
#   XMPP (Debian's prosody)          port 15222, users alice/alice123 and bob/bob123
#   lift controller (elevator)       port 18080    lift_controller.py
#   lift controller (escalator)      port 18083    lift_controller.py --mode escalator
#   lock controller                  port 18081    lock_controller.py
#   web backend                      port 18082    web_backend.py
# Stop them with stubs/stop.sh. Run state and logs live in stubs/run/ (not tracked).
set -eu
here=$(cd "$(dirname "$0")" && pwd)
run="$here/run"
mkdir -p "$run"
"$here/stop.sh" >/dev/null 2>&1 || true

# prosody: config rendered with this folder's paths, data owned by user prosody
data="$run/prosody"
rm -rf "$data"; mkdir -p "$data"
sed -e "s|@DIR@|$here/prosody|g" -e "s|@DATA@|$data|g" -e "s|@PORT@|15222|g" \
    "$here/prosody/prosody.cfg.lua" > "$data/prosody.cfg.lua"
chown -R prosody:prosody "$data" 2>/dev/null || true
while read -r user pass; do
  [ -n "$user" ] && prosodyctl --config "$data/prosody.cfg.lua" register "$user" localhost "$pass" >/dev/null
done < "$here/prosody/users.txt"
chown -R prosody:prosody "$data" 2>/dev/null || true
if [ "$(id -u)" = 0 ]; then
  setsid runuser -u prosody -- prosody --config "$data/prosody.cfg.lua" >"$run/prosody.out" 2>&1 &
else
  setsid prosody --config "$data/prosody.cfg.lua" >"$run/prosody.out" 2>&1 &
fi
echo $! > "$run/prosody.pid"

start_py() { # name, args...
  local name=$1; shift
  [ -f "$here/$1" ] || return 0
  setsid python3 -u "$here/$@" >"$run/$name.log" 2>&1 </dev/null &
  echo $! > "$run/$name.pid"
}
start_py lift lift_controller.py --host 127.0.0.1 --port 18080 --mode elevator
start_py escalator lift_controller.py --host 127.0.0.1 --port 18083 --mode escalator
start_py lock lock_controller.py --host 127.0.0.1 --port 18081 --devices 305419896,42 --state-file "$run/lockstate.json"
start_py web web_backend.py --host 127.0.0.1 --port 18082 --data "$run/web"

# wait until each port answers
for port in 15222 18080 18083 18081 18082; do
  for i in $(seq 1 50); do
    if (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; then break; fi
    sleep 0.2
  done
done
echo "stand-ins started (state in $run)"
