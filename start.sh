#!/bin/sh
# Starts the app under Robolectric (PLAN §6) and reads commands from standard input; see README,
# "Start the app".   ./start.sh [--tablet | --tv] [--platform] [--link <url>]
cd "$(dirname "$0")" || exit 1
device=phone
profile=
link=
usage="usage: ./start.sh [--tablet | --tv] [--platform] [--link <url>]"
while [ $# -gt 0 ]; do
    case "$1" in
        --tablet) device=tablet ;;
        --tv) device=tv ;;
        --platform) profile=-Pplatform ;;
        --link) [ $# -gt 1 ] || { echo "$usage" >&2; exit 2; }; link=$2; shift ;;
        *) echo "$usage" >&2; exit 2 ;;
    esac
    shift
done
# build when this build (default or platform) is not the last one made or a source is newer
stamp=target/start-build$profile
if [ ! -f "$stamp" ] || [ -n "$(find pom.xml src start stubs platform target/resources.ap_ -newer "$stamp" -print 2>/dev/null | head -1)" ]; then
    rm -f target/start-build*
    mvn -q $profile test-compile >&2 || exit 1
    touch "$stamp"
fi
exec java -Xmx2g -Drobolectric.usePreinstrumentedJars=false -Drobolectric.graphicsMode=NATIVE \
    -Drobolectric.useRealDrawTraversals=true -Dstart.device=$device "-Dstart.link=$link" \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" tv.vhx.start.Start
