#!/bin/bash
# Unpacks the AARs that Maven resolved, compiles the resources with aapt into R classes and an
# apk of resources, and writes Robolectric's test config. Run by Maven in generate-sources.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/aar $T/generated-sources/r

unpack() { # list-file classes-dir
    local aar name
    for aar in $(tr ':' ' ' < "$1"); do
        name=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar)
        if [ ! -d "$T/aar/$name" ]; then
            mkdir -p "$T/aar/$name"
            unzip -qo "$aar" -d "$T/aar/$name"
        fi
        if [ -f "$T/aar/$name/classes.jar" ]; then
            unzip -qo "$T/aar/$name/classes.jar" -d "$2" || [ $? -eq 11 ]
        fi
        echo "$name"
    done
}
MAIN=$(unpack $T/aar-main.txt $T/classes)
unpack $T/aar-test.txt $T/test-classes > /dev/null

RES=(-S src/main/res)
PACKAGES=()
for name in $MAIN; do
    dir=$T/aar/$name
    [ -d "$dir/res" ] && RES+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -f "$dir/classes.jar" ] && unzip -p "$dir/classes.jar" | grep -aq "${pkg//.//}/R\\$"; then
        PACKAGES+=("$pkg")
    fi
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    "${RES[@]}" ${EXTRA:+--extra-packages "$EXTRA"} -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.meldanor.wi_phone
PROPS
