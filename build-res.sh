#!/bin/bash
# Unpacks the .aar libraries, then has Debian's aapt build R.java and the resource apk that
# Robolectric loads (named in test_config.properties).
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/generated-sources/r $T/classes $T/test-config/com/android/tools
S=(-S src/main/res); PK=()
for a in $T/aar/*.aar; do d=$T/aar/$(basename "$a" .aar); rm -rf "$d"; unzip -q -o "$a" -d "$d"
  [ -d "$d/res" ] && S+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ] && [ -d "$d/res" ]; then PK+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"); fi
  [ -f "$d/classes.jar" ] && unzip -o -q "$d/classes.jar" -d $T/classes
done
X=$(IFS=:; echo "${PK[*]}")
aapt package -f -m --auto-add-overlay ${X:+--extra-packages $X} -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  "${S[@]}" -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=lanberex.jbox\n' \
  "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-config/com/android/tools/test_config.properties
