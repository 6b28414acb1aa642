#!/bin/sh
# The start: builds the app, starts the station stand-in and runs the app in Robolectric from its
# launcher activity, printing the screen after the launch and after each action given
# (the actions are listed at the top of start/AppStart.java), for example:
#   ./start.sh "tap:navBarNewsButton; back; wait:2"
# STATION=down ./start.sh runs it with the station stand-in not started; OLD_ALARMS=FILE puts an
# older version's alarms file in place first.
cd "$(dirname "$0")" && exec mvn -B -q -Dstyle.color=never test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dactions="$1" -Dstation="${STATION:-up}" -DoldAlarms="${OLD_ALARMS:-}"
