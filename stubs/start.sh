#!/usr/bin/env bash
# stubs/start.sh: starts the local stand-in servers (stubs/server.py) on 127.0.0.1:$STUB_PORT (default 18443).
# Everything it makes lives in $STUB_DIR (default /tmp/cyrevex-stubs), never in the repo: a self-signed
# cert.pem/key.pem for the https hosts the app names, truststore.jks (password "changeit") holding that
# certificate for the JVM, server.pid, server.log and requests.log. Run the JVM with
# -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=$STUB_PORT -Djavax.net.ssl.trustStore=$STUB_DIR/truststore.jks
# -Djavax.net.ssl.trustStorePassword=changeit.
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
export STUB_DIR=${STUB_DIR:-/tmp/cyrevex-stubs} STUB_PORT=${STUB_PORT:-18443}
mkdir -p "$STUB_DIR"
cd "$STUB_DIR"
if [ -f server.pid ] && kill -0 "$(cat server.pid)" 2>/dev/null; then
  echo "stub already running (pid $(cat server.pid), port $STUB_PORT)"; exit 0
fi
if [ ! -s cert.pem ] || [ ! -s key.pem ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -keyout key.pem -out cert.pem -subj "/CN=iptv-backend.example" \
    -addext "subjectAltName=DNS:iptv-backend.example,DNS:config-host.example,DNS:ipwho.is,DNS:api.open-meteo.com" \
    2>/dev/null
  rm -f truststore.jks
fi
if [ ! -s truststore.jks ]; then
  keytool -importcert -noprompt -alias cyrevex-stub -file cert.pem -keystore truststore.jks -storetype JKS \
    -storepass changeit >/dev/null 2>&1 || { echo "keytool failed" >&2; exit 1; }
fi
rm -f requests.log settings_override.json
nohup python3 "$HERE/server.py" >server.log 2>&1 </dev/null &
echo $! >server.pid
for _ in $(seq 100); do
  if (exec 3<>"/dev/tcp/127.0.0.1/$STUB_PORT") 2>/dev/null; then
    echo "stub running (pid $(cat server.pid), http://127.0.0.1:$STUB_PORT, STUB_DIR=$STUB_DIR)"; exit 0
  fi
  kill -0 "$(cat server.pid)" 2>/dev/null || break
  sleep 0.1
done
echo "stub did not start:" >&2; cat server.log >&2
kill "$(cat server.pid)" 2>/dev/null || true; rm -f server.pid
exit 1
