#!/usr/bin/env bash
# Android resources for the Maven build, run in generate-sources:
# unpacks each AAR's classes into target/classes (test AARs into target/test-classes), compiles each
# AAR's res/ and src/main/res with aapt2, links them against Debian's framework-res.apk into
# target/resources.ap_ with the R classes of the app and of every library package, and writes the
# test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar-x $T/res-zip $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

unpack_classes() { # aar dir, destination
  [ -f "$1/classes.jar" ] && unzip -qq -o "$1/classes.jar" -d "$2" -x 'META-INF/*'
  for jar in "$1"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$2" -x 'META-INF/*'
  done
  return 0
}

packages="app.pnd.adshandler:app.pnd.mediatracker"
overlays=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
  fi
  unpack_classes "$dir" $T/classes
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  packages="$packages:$package"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    if [ ! -f $T/res-zip/$name.zip ]; then
      aapt2 compile --dir "$dir/res" -o $T/res-zip/$name.zip
    fi
    overlays+=(-R $T/res-zip/$name.zip)
  fi
done
for aar in $T/aar-test/*.aar; do
  dir=$T/aar-x/test-$(basename "$aar" .aar)
  [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
  unpack_classes "$dir" $T/test-classes
done

rm -f $T/res-zip/app.zip
aapt2 compile --dir src/main/res -o $T/res-zip/app.zip
rm -rf $T/generated-sources/r/*
aapt2 link -I $FW --manifest src/main/AndroidManifest.xml -o $T/resources.ap_ -A src/main/assets \
  --java $T/generated-sources/r --auto-add-overlay "${overlays[@]}" -R $T/res-zip/app.zip \
  --extra-packages "$packages"

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$base/$T/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.rennelia.sharefile
PROPS
