#!/usr/bin/env bash
# Called by Maven in generate-sources (pom.xml). Unpacks the AAR libraries that copy-dependencies
# put in target/aars (their classes go to target/classes, where javac and the tests find them),
# has Debian's aapt make R and target/app.apk from the app's and the libraries' resources, and
# writes the test_config.properties through which Robolectric finds the apk, manifest and assets.
set -euo pipefail
cd "$(dirname "$0")"
base=$(pwd)
rm -rf target/aar-unpacked
mkdir -p target/storage
mkdir -p target/aar-unpacked target/classes/com/android/tools target/generated-sources/r
libs=()
last=()
for aar in target/aars/*.aar; do
    dir=target/aar-unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d target/classes; fi
    done
    [ -d "$dir/res" ] || continue
    case $(basename "$dir") in
        # their values clash with appcompat-v7's and support-compat's: keep the rest, given last
        appcompat-1.1.0|core-1.1.0) rm -rf "$dir"/res/values*; last+=(-S "$dir/res") ;;
        *) libs+=(-S "$dir/res") ;;
    esac
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${libs[@]}" "${last[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/app.apk \
    --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.mediacompat:android.support.v7.appcompat:androidx.appcompat:androidx.appcompat.resources:androidx.core:com.davemorrissey.labs.subscaleview:com.jsibbold.zoomage
cat > target/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$base/target/app.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.solmetia.wallpaper.hd
PROPS
