#!/bin/bash
# Run by exec-maven-plugin in generate-sources. $1: class path of the jar dependencies, $2: annotation processor path
set -euo pipefail
cd "$(dirname "$0")/.."; T=target; A=$T/aars; C=$T/aar-classes
rm -rf $C $T/generated-sources/r && mkdir -p $C $T/generated-sources/r $T/test-classes/com/android/tools
S=(); P=com.galdalor.chatroom
for f in $A/*.aar; do
  d=${f%.aar}/; rm -rf "$d"; unzip -qo "$f" -d "$d"
  # aapt (v1) rejects the <id name=".."/> shorthand that aapt2-built AARs carry
  [ -d "$d"res ] && find "$d"res -path '*/values*/*.xml' -exec sed -i 's#<id name=#<item type="id" name=#' {} +
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $C; done
  [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ] && S+=(-S "${d}res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1); [ -n "$p" ] && P="$P:$p"
done
# Jetifier stand-in for arouter-api (classes) and arouter-compiler (processor path, $2): android.support -> androidx
rm -rf $T/jetified-apt && mkdir -p $T/jetified-apt
unzip -qo "$(tr ':' '\n' <<<"$2" | grep '/arouter-compiler-')" -d $T/jetified-apt
mapfile -t OLD < <(grep -rlE 'android[./]support[./]' $C $T/jetified-apt --include=*.class)
ASM=$(tr ':' '\n' <<<"$1" | grep -E '/asm(-commons|-tree)?-[0-9.]+\.jar$' | paste -sd:)
java -cp "$ASM" tools/Jetify.java "${OLD[@]}"
aapt package -f -m --auto-add-overlay --extra-packages "$P" \
  -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
B=$(pwd)/$T
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.drarovia.xinxue\n' \
  "$B/resources.ap_" "$(pwd)/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
