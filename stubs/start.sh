#!/usr/bin/env bash
# The README's start command: brings up the servers, then boots the app in its host (Robolectric)
# as a device would. Optional argument: a component to start, as `am start -n` takes it.
set -u
cd "$(dirname "$0")/.."
bash stubs/services.sh start || exit 1
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt || exit 1
case "$(uname -m)" in x86_64|amd64) graphics=NATIVE ;; *) graphics=LEGACY ;; esac
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.graphicsMode=$graphics \
	-Djdk.net.hosts.file=stubs/hosts \
	-cp "target/test-classes:target/classes:$(cat target/classpath.txt)" device.Launcher "$@"
