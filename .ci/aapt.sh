#!/usr/bin/env bash
# Makes R (for the app and every library package) and the resource table Robolectric loads, with Debian's aapt.
# Called by the pom: aapt.sh TARGET_DIR GENERATED_SOURCES_DIR FRAMEWORK_APK
set -euo pipefail
target=$1; gen=$2; framework=$3
base=$(cd "$(dirname "$0")/.." && pwd)
args=(); packages=(); assets=()
# unpack each AAR; its classes (and the test monitor's) go where the compiler and Surefire find them
rm -rf "$target/aars" "$target/test-libs" && mkdir -p "$target/aars" "$target/classes" "$target/test-libs"
for f in "$target"/aar-files/*.aar; do
  d="$target/aars/$(basename "$f" .aar)"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
  out="$target/classes"; case "$(basename "$f")" in monitor-*) out="$target/test-libs";; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$out" && jar xf "$j"); done
done
rm -rf "$target/classes/META-INF" "$target/test-libs/META-INF"
for aar in "$target"/aars/*/; do
  [ -d "$aar/res" ] && args+=(-S "$aar/res")
  [ -d "$aar/assets" ] && assets+=("$aar/assets")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
# aapt takes one assets folder: merge the app's and the libraries' into one
rm -rf "$target/assets" && mkdir -p "$target/assets" "$gen"
for a in "${assets[@]}" "$base/src/main/assets"; do [ -d "$a" ] && cp -r "$a"/. "$target/assets"/; done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
  -A "$target/assets" -I "$framework" --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=fileexplorer.filemanager.filebrowser
PROPS
