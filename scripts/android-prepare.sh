#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs onto the class paths, makes R with
# Debian's aapt and writes Robolectric's test_config.properties. Argument: framework-res.apk.
set -euo pipefail
shopt -s globstar nullglob
cd "$(dirname "$0")/.."
base=$PWD
t=$base/target
framework=$1

# Sources: src/main/java and stubs/, less the files build-excludes.txt lists (one glob a line, relative to a root).
rm -rf "$t/src-filtered"
mkdir -p "$t/src-filtered"
for root in src/main/java stubs; do
  [[ -d $root ]] && cp -rp "$root/." "$t/src-filtered/"
done
excludes=${BUILD_EXCLUDES:-build-excludes.txt}
if [[ -f $excludes ]]; then
  while IFS= read -r pat; do
    [[ -z $pat || $pat == \#* ]] && continue
    (cd "$t/src-filtered" && rm -rf -- $pat)
  done < "$excludes"
fi

# AARs: unpack each, its classes onto the main (or test) class path.
unpack() { # aar folder, class folder
  local aar dir
  mkdir -p "$2"
  for aar in "$1"/**/*.aar; do
    dir=$t/aars-x/$(basename "$aar" .aar)-$(echo "$aar" | md5sum | cut -c1-8)
    if [[ ! -d $dir ]]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      unzip -qo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || true
    done
  done
}
unpack "$t/aars" "$t/classes"
unpack "$t/test-aars" "$t/test-classes"

# R: app resources first, then every AAR's.
args=(-S src/main/res)
packages=()
for res in "$t"/aars-x/*/res; do
  [[ -d $res ]] || continue
  args+=(-S "$res")
done
for manifest in "$t"/aars-x/*/AndroidManifest.xml; do
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^co\.melrenex\.pinkbird$' | paste -sd: -)
mkdir -p "$t/generated-sources/r" "$t/aapt"
assets=()
[[ -d src/main/assets ]] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${assets[@]}" "${args[@]}" \
  -J "$t/generated-sources/r" -F "$t/aapt/resources.ap_" --extra-packages "$extra"

# Robolectric: where the manifest, resources and assets are.
mkdir -p "$t/test-classes/com/android/tools" "$base/src/main/assets"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/aapt/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=co.melrenex.pinkbird
PROPS
