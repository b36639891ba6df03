#!/usr/bin/env bash
# Makes R and the binary resources APK with Debian's aapt, from the app's res/ and the res/ of every
# AAR that Maven copied to target/aar-files, and puts each AAR's classes on the class path by
# unpacking them into target/classes.
set -euo pipefail
target=${1:-target}
aars=$target/aar-files
out=$target/aar
mkdir -p "$out" "$target/classes" "$target/generated-sources/r" "$target/android"
unpack() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2" ${3:-}; else (cd "$2" && jar xf "$(realpath "$1")" ${3:-}); fi; }
res_dirs=()
packages=()
for aar in $(ls "$aars"/*.aar | sort); do
    name=$(basename "$aar" .aar)
    dir=$out/$name
    mkdir -p "$dir"
    unpack "$aar" "$dir"
    [ -f "$dir/classes.jar" ] && unpack "$dir/classes.jar" "$target/classes" -x 'META-INF/*'
    for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && unpack "$lib" "$target/classes" -x 'META-INF/*'; done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-crunch \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/android/resources.ap_"
