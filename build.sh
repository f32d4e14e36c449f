#!/usr/bin/env bash
# ./build.sh        builds and runs the tests
# ./build.sh start  starts the app in Robolectric, prints the screen's texts, saves target/screen.png
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
if [ "$1" = start ]; then
  mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false
else
  mvn -B test
fi
