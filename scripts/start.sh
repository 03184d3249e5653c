#!/usr/bin/env bash
# The start: builds the app, then runs it under Robolectric from LaunchActivity with the backend
# stand-in, reading commands from standard input (see README). --native-graphics (x86 only) makes `shot` draw.
set -euo pipefail
cd "$(dirname "$0")/.."
GRAPHICS=""
[ "${1:-}" = "--native-graphics" ] && GRAPHICS="-Drobolectric.graphicsMode=NATIVE"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test </dev/null >&2
exec java -Xmx3g -Drobolectric.usePreinstrumentedJars=false $GRAPHICS \
  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=9 -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=9 "-Dhttp.nonProxyHosts=127.0.0.1|localhost" \
  -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" \
  org.junit.runner.JUnitCore com.vellarex.xian.intelligence.travel.host.AppHost
