#!/bin/sh
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that Maven copied to
# target/aar, puts their classes on the class path (target/classes), makes R and the resource
# table with aapt, compiles the native stand-in libraries and writes Robolectric's test config.
# Usage: prepare-android.sh <target dir> <framework-res.apk>
set -eu
target=$1
framework=$2
base=$(pwd)
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/native" "$target/test-classes/com/android/tools"

res_args=""
packages=""
for aar in "$target"/aar/main/*.aar "$target"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
  done
  case "$aar" in */aar/test/*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args="$res_args -S $dir/res"
  fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages${packages:+:}$pkg"
  fi
done

# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay ${packages:+--extra-packages $packages} \
  -M src/main/AndroidManifest.xml -S src/main/res $res_args -A src/main/assets \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"

for lib in ViewRightWebClient veygo-platform-jni; do
  gcc -shared -fPIC -o "$target/native/lib$lib.so" stubs/native/stub.c
done

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=qa.MozaicGO.Android
PROPS
