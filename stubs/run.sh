#!/usr/bin/env bash
# stubs/run.sh CMD...: runs CMD with the stand-in servers up (stubs/start.sh before, stubs/stop.sh after,
# unless they were already running) and exits with CMD's status.
HERE=$(cd "$(dirname "$0")" && pwd)
export STUB_DIR=${STUB_DIR:-/tmp/cyrevex-stubs} STUB_PORT=${STUB_PORT:-18443}
running=no
[ -f "$STUB_DIR/server.pid" ] && kill -0 "$(cat "$STUB_DIR/server.pid")" 2>/dev/null && running=yes
"$HERE/start.sh" || exit 1
[ $running = yes ] || trap '"$HERE/stop.sh"' EXIT
"$@"
