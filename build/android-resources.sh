#!/usr/bin/env bash
# Does the Android part of the Maven build: unpacks the AARs that Maven copied to target/aar-files
# and target/test-aar-files, puts their classes on the class path, runs aapt over the app's and
# the AARs' resources (R for the app, for com.dordetix.quickcamauto.core and for each AAR's
# package, and target/resources.ap_), and writes the config Robolectric reads.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 folder of AARs, $2 folder for their classes
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aar/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -q -o "$dir/classes.jar" -d "$2"
        fi
    done
}
unpack "$target/aar-files" "$target/classes"
unpack "$target/test-aar-files" "$target/test-classes"

res_args=(-S "$base/src/main/res")
packages=com.dordetix.quickcamauto.core
for aar in "$target"/aar-files/*.aar; do
    dir="$target/aar/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages:$pkg"
done

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" --extra-packages "$packages" \
    -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dordetix.quickcamauto
EOF
