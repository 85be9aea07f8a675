#!/usr/bin/env bash
# Run by Maven in target/ (generate-sources): puts each AAR's classes on the class paths (test-scoped
# ones on the test path), then makes R for the app and every library package, and the resource apk
# with the assets, which Robolectric reads through test_config.properties.
set -e
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p aar classes test-classes/com/android/tools generated-sources/r
res=(); pkgs=()
for aar in dependency/*/*.aar; do
  d=aar/$(basename "$aar" .aar); scope=$(basename "$(dirname "$aar")")
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  if [ "$scope" = test ]; then dest=test-classes; else dest=classes; fi
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $dest; fi
  if [ "$scope" = test ]; then continue; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" -J generated-sources/r -F resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
echo "android_resource_apk=$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
