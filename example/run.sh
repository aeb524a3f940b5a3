#!/usr/bin/env bash
# Starts the stand-in ad server, runs the example app against it under Robolectric through the
# adserver.url setting, and stops the server.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PORT:-8089}
mvn -B -q test-compile
java -cp target/test-classes adserver.AdServer "$port" &
server=$!
trap 'kill $server' EXIT
sleep 1
mvn -B surefire:test -Dtest=ExampleRunner -Dadserver.url="http://127.0.0.1:$port" 2>&1 | grep -E "^(example|adserver):|Tests run:|BUILD"
