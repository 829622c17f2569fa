#!/bin/sh
# Packs the app's AndroidManifest.xml, res/ and assets/ with Debian's aapt (no Android SDK here)
# and tells Robolectric where they are through com/android/tools/test_config.properties, the
# file AGP would write for it.
#   sh android-res.sh MAIN_DIR OUT_DIR R_JAVA_DIR FRAMEWORK_RES PACKAGE MIN_SDK TARGET_SDK TEST_CONFIG
# MAIN_DIR is src/main. OUT_DIR gets the merged manifest and app.apk; R_JAVA_DIR gets aapt's
# R.java when there is a res/ folder.
set -eu
main=$1 out=$2 rdir=$3 framework=$4 pkg=$5 minsdk=$6 targetsdk=$7 config=$8
mkdir -p "$rdir" "$out" "$(dirname "$config")"
apk=$out/app.apk manifest=$out/AndroidManifest.xml
rm -f "$apk" "$manifest"
echo "android_custom_package=$pkg" > "$config"
if [ ! -f "$main/AndroidManifest.xml" ]; then
  echo "android-res: no $main/AndroidManifest.xml, Robolectric runs without the app's manifest"
  exit 0
fi
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
  echo "android-res: needs Debian's aapt and $framework: apt-get install aapt android-framework-res" >&2
  exit 1
fi
# The "merged" manifest: the app's, with a <uses-sdk> when it has none (AGP takes it from
# Gradle). Robolectric reads the app's targetSdkVersion from this text file.
if grep -q '<uses-sdk' "$main/AndroidManifest.xml"; then
  cp "$main/AndroidManifest.xml" "$manifest"
else
  sed "0,/<application/s||<uses-sdk android:minSdkVersion=\"$minsdk\" android:targetSdkVersion=\"$targetsdk\" />\n    <application|" \
    "$main/AndroidManifest.xml" > "$manifest"
fi
set -- package -f --auto-add-overlay -M "$manifest" -I "$framework" -F "$apk"
[ -d "$main/res" ] && set -- "$@" -S "$main/res" -J "$rdir" -m
[ -d "$main/assets" ] && set -- "$@" -A "$main/assets"
aapt "$@"
{
  echo "android_merged_manifest=$manifest"
  echo "android_resource_apk=$apk"   # Robolectric's resources and assets come from here
  [ -d "$main/assets" ] && echo "android_merged_assets=$main/assets"
  [ -d "$main/res" ] && echo "android_merged_resources=$main/res"
  true
} >> "$config"
echo "android-res: packed $apk"
