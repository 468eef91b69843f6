#!/usr/bin/env bash
# Run by the pom in generate-sources: puts the unpacked AARs' classes on the class paths, then aapt
# writes R.java for the app and each library package, the resource package that Robolectric loads,
# and the test_config.properties that names it.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
for a in $t/aar/*.aar $t/aar-test/*.aar; do
  [ -d "${a%.aar}" ] || unzip -qo "$a" -d "${a%.aar}"
done
for j in $t/aar/*/classes.jar $t/aar/*/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
for j in $t/aar-test/*/classes.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/test-classes; done
res=(-S src/main/res)
pkgs=com.bravivio.androidhxbase
for d in $t/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  res+=(-S "$d/res")
  pkgs+=:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ --extra-packages "$pkgs"
# the first commit has its own com.bravivio.sxdr.Manifest
rm -f $t/generated-sources/r/com/bravivio/sxdr/Manifest.java
cat > $t/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.bravivio.sxdr
CONF
