#!/usr/bin/env bash
# Run by Maven at generate-sources, after copy-dependencies put the AARs in target/aars.
# Unpacks each AAR, puts its classes on the class path (Robolectric's own androidx.test AARs on the
# test class path), then has Debian's aapt build R for the app and for every library package, and
# the resource apk that Robolectric loads (named in com/android/tools/test_config.properties).
set -euo pipefail
root=$PWD
t=$root/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

res=()
pkgs=()
for a in "$t"/aars/*.aar; do
    name=$(basename "$a" .aar)
    d=$t/aar/$name
    mkdir -p "$d"
    (cd "$d" && jar xf "$a")
    case $name in
        androidx.test*) out=$t/test-classes ;;
        *) out=$t/classes ;;
    esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -e "$j" ]; then (cd "$out" && jar xf "$j"); fi
    done
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
        # AndroidX res redefines the support library's attrs; their R symbols are the same.
        case $name in
            androidx.*) ;;
            *) if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi ;;
        esac
    fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    -J "$t/generated-sources/r" \
    --custom-package tw.com.qualevia.yesbear \
    --extra-packages "$extra" \
    -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=tw.com.qualevia.yesbear
EOF
