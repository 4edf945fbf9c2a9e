#!/usr/bin/env bash
# Unpacks each AAR of target/aar (classes into target/classes, res/ kept for aapt), runs aapt over
# src/main/res and the AARs' res/ (R.java for the app and every library package, and the resource
# apk that Robolectric reads) and writes Robolectric's test_config.properties for this checkout.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
mkdir -p "$t/aar-x" "$t/aar-classes" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res_args=() pkgs=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  d="$t/aar-x/$name"
  if [[ ! -f $d/.done || $aar -nt $d/.done ]]; then
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && unzip -qo "$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [[ -f $j ]]; then (cd "$t/aar-classes" && unzip -qo "$j" >/dev/null); fi
    done
    touch "$d/.done"
  fi
  if [[ -d $d/res ]] && [[ -n $(ls -A "$d/res") ]]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
rm -rf "$t/aar-classes/META-INF"
cp -a "$t/aar-classes/." "$t/classes/"
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[[ -d $base/src/main/assets ]] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res_args[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<CFG
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.calrefen.ci101
CFG
