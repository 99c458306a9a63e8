#!/usr/bin/env bash
# Stops what stubs/start.sh started.
here=$(cd "$(dirname "$0")" && pwd)
for f in "$here"/run/*.pid; do
  [ -f "$f" ] || continue
  pid=$(cat "$f")
  kill -- -"$pid" 2>/dev/null || kill "$pid" 2>/dev/null
  rm -f "$f"
done
pkill -u prosody -f "prosody --config $here/run" 2>/dev/null
true
