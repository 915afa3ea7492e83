#!/usr/bin/env bash
# The README's test command: installs and starts what the tests need, runs them, stops what it started.
set -u
cd "$(dirname "$0")/.."
bash stubs/services.sh start || exit 1
mvn -B test
rc=$?
bash stubs/services.sh stop
exit $rc
