#!/usr/bin/env bash
# Puts the AARs' classes on the class path, compiles the resources with aapt and writes the
# library R classes and Robolectric's test config. Called by Maven (generate-sources).
# Usage: android-build.sh <build dir> <min sdk> <target sdk>
set -euo pipefail
out=$(realpath -m "$1")
min_sdk=$2
target_sdk=$3
root=$(cd "$(dirname "$0")" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

unpacked="$out/aar-unpacked"
rm -rf "$unpacked" "$out/gen-r" "$out/generated-sources/r"
mkdir -p "$unpacked" "$out/classes" "$out/test-aar-classes" "$out/gen-r" "$out/generated-sources/r" \
    "$out/test-config/com/android/tools"

res_args=()
packages=()
for aar in "$out"/aars/*.aar; do
    dir="$unpacked/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/classes"
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 knows neither android:lStar (API 31) nor the short <id name=".."/> form.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
            -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' \
            -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
for aar in "$out"/test-aars/*.aar; do
    [ -f "$aar" ] && [ ! -f "$out/aars/$(basename "$aar")" ] || continue
    dir="$unpacked/test-$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/test-aar-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
    -I "$framework" --min-sdk-version "$min_sdk" --target-sdk-version "$target_sdk" \
    --extra-packages "$extra" -J "$out/gen-r" --output-text-symbols "$out/gen-r" \
    -F "$out/resources.ap_"

# The app's R is src/main/java/com/obbefen/amapnavi/R.java: aapt's own is left out.
cp -r "$out/gen-r/." "$out/generated-sources/r/"
rm -f "$out/generated-sources/r/com/obbefen/amapnavi/R.java" "$out/generated-sources/r/R.txt"

# Every id that R.java names and the resources define must carry R.java's value.
python3 - "$out/gen-r/R.txt" "$root/src/main/java/com/obbefen/amapnavi/R.java" <<'EOF'
import re, sys
defined = {}
for line in open(sys.argv[1]):
    kind, rtype, name, value = line.split(None, 3)
    if kind == "int":
        defined[rtype + "/" + name] = int(value, 16)
bad = 0
rtype = None
for line in open(sys.argv[2], encoding="utf-8"):
    kind = re.search(r"static final class (\w+)", line)
    field = re.search(r"public static int (\w+) = (\d+);", line)
    if kind:
        rtype = kind.group(1)
    elif field and defined.get(rtype + "/" + field.group(1), int(field.group(2))) != int(field.group(2)):
        print("R.java %s.%s = %s, the resources give 0x%x"
              % (rtype, field.group(1), field.group(2), defined[rtype + "/" + field.group(1)]))
        bad = 1
sys.exit(bad)
EOF

echo "android_resource_apk=$out/resources.ap_" > "$out/test-config/com/android/tools/test_config.properties"
