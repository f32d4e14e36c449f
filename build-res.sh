#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path and
# makes the R classes and the resource apk with Debian's aapt (see README).
set -euo pipefail
cd "$(dirname "$0")"
FRAMEWORK=$1
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/assets
RES=(-S src/main/res)
for f in $T/aars/all/*.aar; do
  name=$(basename "$f" .aar)
  d=$T/aar/$name
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$f" -d "$d"
    out=$T/test-classes
    [ -f $T/aars/main/$name.aar ] && out=$T/classes
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $out
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $out; done
    # aapt v1 does not take AAPT2's <id name="x"/> shorthand.
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  fi
  [ -d "$d/res" ] && [ -f $T/aars/main/$name.aar ] && RES+=(-S "$d/res")
  [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
PKGS=androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.recyclerview:androidx.fragment
PKGS=$PKGS:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate
PKGS=$PKGS:com.google.android.exoplayer2.core:xyz.doikki.videoplayer:xyz.doikki.videocontroller
PKGS=$PKGS:com.valdelix.baselibrary:com.potterhsu.rtsplibrary
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${RES[@]}" \
  -A $T/assets -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages $PKGS
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
android_custom_package=com.torrelin.kernel
P
