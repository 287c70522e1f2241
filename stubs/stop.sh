#!/usr/bin/env bash
# stubs/stop.sh: stops the stand-in servers started by stubs/start.sh (the pid in $STUB_DIR/server.pid).
STUB_DIR=${STUB_DIR:-/tmp/cyrevex-stubs}
[ -f "$STUB_DIR/server.pid" ] || exit 0
pid=$(cat "$STUB_DIR/server.pid")
kill "$pid" 2>/dev/null
for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
rm -f "$STUB_DIR/server.pid"
