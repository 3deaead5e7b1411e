#!/usr/bin/env bash
# Unpacks the support library AARs, makes R with Debian's aapt and tells Robolectric where the
# linked resources are. Maven runs it in generate-sources.
set -e
top=$(pwd)
for f in target/aar/*.aar; do d=${f%.aar}; [ -d "$d" ] || unzip -q -o "$f" -d "$d"; done
# the progress library ships a sample launcher icon under density folders, which would win over the app's
rm -f target/aar/*/res/drawable-*/ic_launcher.png
mkdir -p target/classes/com/android/tools target/generated-sources/r
for j in target/aar/*/classes.jar; do unzip -qq -o "$j" -d target/classes -x 'META-INF/*'; done
S=() PACKAGES=()
for d in target/aar/*/; do
  [ -d "$d/res" ] || continue
  S+=(-S "$d/res")
  PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")"
cat > target/classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$top/target/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=com.alvilia.cleanboost
EOF
