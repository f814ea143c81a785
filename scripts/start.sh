#!/usr/bin/env bash
# Starts the app: the server stand-in on 127.0.0.1, then the launcher activity in its host (Robolectric),
# which saves a screenshot of the first screen to target/screenshot.png.
set -euo pipefail
cd "$(dirname "$0")/.."
rm -f target/screenshot.png
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
java -cp "target/classes:$(cat target/cp.txt)" standin.StandInServer &
server=$!
trap 'kill $server' EXIT
mvn -B -q surefire:test -Dtest=AppLauncher
test -f target/screenshot.png && echo "screenshot: target/screenshot.png"
