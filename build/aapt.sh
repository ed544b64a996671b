#!/usr/bin/env bash
# Build step that Maven runs at generate-sources (pom.xml, antrun): unpacks each AAR into a folder
# named after its group and artifact, puts its classes on the class path (target/classes for the
# app's AARs, target/test-classes for the tests'), then makes R and target/resources.ap_ with aapt.
# $1: the app's AAR files, $2: the tests' AAR files, each list separated by spaces.
set -e
out=target/aar
rm -rf "$out"
mkdir -p "$out" target/classes target/test-classes target/generated-sources/r
res=()
packages=()
unpack() {
    local dir="$out/$(echo "$1" | sed 's#.*/repository/##; s#/#_#g; s#\.aar$##')"
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
    if [ "$2" = target/classes ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        packages+=("$(tr -s ' \n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')")
    fi
}
for aar in $1; do unpack "$aar" target/classes; done
for aar in $2; do unpack "$aar" target/test-classes; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_
