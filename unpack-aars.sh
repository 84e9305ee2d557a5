#!/bin/bash
# Maven puts no aar on a classpath: unpacks each aar's classes (the test aars too) into target/classes,
# then has aapt make R (for the app and each aar with resources) and the resource table that Robolectric loads.
set -e
cd target
rm -rf aar
mkdir -p aar classes generated-sources/r
res=()
packages=()
for aar in dependency/*.aar
do
    dir=aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    unzip -q -o "$dir/classes.jar" -d classes
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]
    then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J generated-sources/r -F resources.ap_
