#!/usr/bin/env bash
# Makes R for the app and every library, and the resource APK, with Debian's aapt (aapt 1), then
# the config through which Robolectric finds that APK and the manifest. The pom calls it in
# generate-sources, after the AARs are copied to target/aar; it unpacks each, and puts its classes
# into target/classes as they would go into the APK.
set -euo pipefail
cd "$(dirname "$0")/../.."
root=$(pwd)
out=$root/target
res=(-S src/main/res)
pkgs=jp.co.aldelio.Paykezh
mkdir -p "$out/classes"
for file in "$out"/aar/*.aar; do
  aar=${file%.aar}
  rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
  [ -f "$aar/classes.jar" ] && (cd "$out/classes" && jar xf "$aar/classes.jar")
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$out/generated-sources/r"
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" -F "$out/res.ap_" \
  --extra-packages "$pkgs"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/res.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=jp.co.aldelio.Aldelio1
PROPS
