#!/bin/bash
# Run by pom.xml: unpacks the support library AARs (classes into target/classes, the test AARs'
# into target/test-classes) and makes R and target/resources.ap_ with Debian's aapt.
set -e
cd "$(dirname "$0")/target"
res=() packages=
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir" && unzip -qo "$dir/classes.jar" -d classes
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
    fi
done
for aar in aar-test/*.aar; do
    unzip -p "$aar" classes.jar > aar-test/classes.jar && unzip -qo aar-test/classes.jar -d test-classes
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
    -A ../src/main/assets --extra-packages "${packages#:}" -J generated-sources/r -F resources.ap_
echo "android_resource_apk=$PWD/resources.ap_" > test-classes/com/android/tools/test_config.properties
