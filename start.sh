#!/usr/bin/env bash
# Starts the app as a TV box would: builds if needed, starts the backend's stand-in
# (stubs/server; arguments go on to it), runs the app in Robolectric reading remote keys from
# standard input, and stops the server at the end.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt </dev/null >&2
python3 stubs/server/live_server.py "$@" </dev/null &
server=$!
trap 'kill $server' EXIT
sleep 1
java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt):target/monitor/classes.jar" \
    com.example.beikelive.TvBox
