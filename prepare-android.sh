#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) after copy-dependencies has put the AARs in
# target/aar (runtime) and target/aar-test (all scopes). Puts each AAR's classes on the class path
# (target/classes, or target/test-classes for test-only ones), then has Debian's aapt make R for the
# app and every library package, and target/resources.ap_ with Robolectric's test_config.properties.
set -euo pipefail
t=target
res=(-S src/main/res)
pkgs=()
for aar in $t/aar-test/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-x/$name
  out=$t/test-classes
  [ -f "$t/aar/$name.aar" ] && out=$t/classes
  rm -rf "$dir" && mkdir -p "$dir" "$out" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [ "$out" = $t/classes ] || continue
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.example.fanpredit
PROPS
