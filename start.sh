#!/bin/sh
# Starts the app under Robolectric (PLAN §6) and reads commands from standard input; see README,
# "Start the app".   ./start.sh [--tablet | --tv] [--platform]
cd "$(dirname "$0")" || exit 1
device=phone
profile=
for arg in "$@"; do
    case "$arg" in
        --tablet) device=tablet ;;
        --tv) device=tv ;;
        --platform) profile=-Pplatform ;;
        *) echo "usage: ./start.sh [--tablet | --tv] [--platform]" >&2; exit 2 ;;
    esac
done
# build when this build (default or platform) is not the last one made or a source is newer
stamp=target/start-build$profile
if [ ! -f "$stamp" ] || [ -n "$(find pom.xml src start stubs platform target/resources.ap_ -newer "$stamp" -print 2>/dev/null | head -1)" ]; then
    rm -f target/start-build*
    mvn -q $profile test-compile >&2 || exit 1
    touch "$stamp"
fi
exec java -Xmx2g -Drobolectric.usePreinstrumentedJars=false -Drobolectric.graphicsMode=NATIVE \
    -Drobolectric.useRealDrawTraversals=true -Dstart.device=$device \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" tv.vhx.start.Start
