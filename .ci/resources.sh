#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar (classes into target/classes, res for aapt),
# adds androidx.test:monitor's classes for Robolectric, and has Debian's aapt make R and resources.ap_.
set -euo pipefail
target=$1
base=$(dirname "$target")
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar-x"
res_args=() packages=()
for aar in "$target"/aar/*.aar; do
    dir="$target/aar-x/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$target/classes" && jar xf "$dir/classes.jar")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    --auto-add-overlay --extra-packages "$extra" -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
# The app's package "fonts" hides the "fonts/" folder that Robolectric's native graphics read from
# nativeruntime-dist-compat; a copy in test-classes comes first on the test class path.
fonts_jar=$(find "$2/org/robolectric/nativeruntime-dist-compat" -name '*.jar' | head -1)
if [ -n "$fonts_jar" ] && [ ! -f "$target/test-classes/fonts/fonts.xml" ]; then
    mkdir -p "$target/test-classes"
    (cd "$target/test-classes" && unzip -q -o "$fonts_jar" 'fonts/*')
fi
