#!/usr/bin/env bash
# Unpacks each AAR that Maven copied into AAR_DIR: its classes (classes.jar, libs/*.jar) go into
# the output folder, so they are on the compile and test class path. Then runs Debian's aapt over
# the app's res/ and every AAR's res/ and assets/: writes R.java for the app package and, through
# --extra-packages, the same ids for the libraries and each AAR's package, plus the resource
# package that Robolectric reads (see src/test/resources/com/android/tools/test_config.properties).
# Usage: build/aapt.sh AAR_DIR TARGET_DIR
set -euo pipefail
aars=$(cd "$1" && pwd); out=$2
root=$(cd "$(dirname "$0")/.." && pwd)
packages=dn.library.utility:dn.library.news:evrero.uis.core
args=()
mkdir -p "$out/classes" "$out/generated-sources/r"
for f in "$aars"/*.aar; do
  d=${f%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "$f")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$out/classes" && jar xf "$j")
    done
    rm -rf "$out/classes/META-INF"
  fi
  [ -d "$d/res" ] && args+=(-S "$d/res")
  [ -d "$d/assets" ] && args+=(-A "$d/assets")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && packages=$packages:$p
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
