#!/bin/bash
# The app's start on this machine (host setup, not part of the app): brings up the chat server
# (prosody) and runs the app from its launcher activity under Robolectric, with the API server
# replacement on port 8085, printing what each screen shows.
set -e
cd "$(dirname "$0")/.."
# a chat server already listening on 5222 is used as it is
P=$(bash stubs/prosody/start.sh || true)
trap '[ -z "$P" ] || kill $P' EXIT
mvn -q -B -ntp test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
