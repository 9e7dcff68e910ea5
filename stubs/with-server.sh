#!/usr/bin/env bash
# Runs a command with the stub server (stubs/server, the backend's stand-in) up on port 8081,
# then stops the server.
cd "$(dirname "$0")/.." || exit 1
[ -d stubs/server/node_modules ] || (cd stubs/server && npm install --silent) || exit 1
node stubs/server/server.js &
pid=$!
trap 'kill $pid 2>/dev/null' EXIT
for i in $(seq 50); do
    (exec 3<>/dev/tcp/127.0.0.1/8081) 2>/dev/null && break
    sleep 0.2
done
"$@"
