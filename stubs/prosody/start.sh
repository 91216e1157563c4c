#!/bin/bash
# Starts the chat server for the app (stand-in setup, not part of the app): Debian's prosody with
# stubs/prosody/prosody.cfg.lua on 127.0.0.1:5222. Data goes to a new temp folder ($PROSODY_DIR).
# Prints the server's pid; stop it with `kill <pid>`.
set -e
here="$(cd "$(dirname "$0")" && pwd)"
if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
  echo "port 5222 is already in use" >&2
  exit 1
fi
export PROSODY_DIR="$(mktemp -d /tmp/prosody.XXXXXX)"
mkdir -p "$PROSODY_DIR/data" "$PROSODY_DIR/certs"
cp "$here/prosody.cfg.lua" "$PROSODY_DIR/prosody.cfg.lua"
prosody --config "$PROSODY_DIR/prosody.cfg.lua" -F >"$PROSODY_DIR/prosody.log" 2>&1 </dev/null &
pid=$!
for _ in $(seq 1 100); do
  if ! kill -0 "$pid" 2>/dev/null; then break; fi
  if (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then echo "$pid"; exit 0; fi
  sleep 0.1
done
echo "prosody did not start; log: $PROSODY_DIR/prosody.log" >&2
cat "$PROSODY_DIR/prosody.log" >&2
exit 1
