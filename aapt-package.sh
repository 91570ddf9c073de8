#!/usr/bin/env bash
# Maven's generate-sources step (pom.xml): packages the app's resources together with those of every
# aar (copied to target/aars by Maven), writes R.java for each package, puts each aar's classes.jar
# on the class path (as an APK would hold them) and tells Robolectric where the packaged app is.
set -euo pipefail
cd "$(dirname "$0")"
target="$PWD/target"
res_args=()
packages=()
for file in "$target"/aars/*.aar; do
  aar="${file%.aar}"
  rm -rf "$aar" && unzip -q "$file" -d "$aar"
  if [ -d "$aar/res" ]; then
    # Debian's aapt (v1) takes no <id name="…"/> in values files.
    { grep -rlZ '<id name=' "$aar/res" || true; } | xargs -0 -r sed -i 's#<id name="\([^"]*\)"[^>]*/>#<item type="id" name="\1"/>#g'
    res_args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
  if [ -f "$aar/classes.jar" ]; then
    mkdir -p "$target/classes"
    (cd "$target/classes" && unzip -qo "$aar/classes.jar")
  fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.seltenia.javamailapi
CONFIG
