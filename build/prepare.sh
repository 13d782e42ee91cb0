#!/usr/bin/env bash
# Makes what the Android build tools would: unpacks the AARs and the apklib that Maven
# copied into target/aar, puts their classes on the class path (target/classes), compiles
# the .aidl files, and has Debian's aapt make R and the resource apk for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar-x $T/generated-sources/r $T/generated-sources/aidl $T/classes \
  $T/generated-test-resources/com/android/tools
res=() pkgs=()
for a in $T/aar/*.aar $T/aar/*.apklib; do
  [ -f "$a" ] || continue
  d=$T/aar-x/$(basename "$a")
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$a" -d "$d"; }
  [[ $a == *.aar ]] && for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null || true
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# the apklib's sources are compiled with the app (pom: build-helper)
[ -d $T/aar/viewpagerindicator ] || { v=$(ls -d $T/aar-x/*.apklib | head -1); ln -sfn "$(pwd)/$v" $T/aar/viewpagerindicator; }
# a private method there now clashes with LinearLayout's protected one of the same name
sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' \
  $T/aar/viewpagerindicator/src/com/viewpagerindicator/IcsLinearLayout.java
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I $FRAMEWORK --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) -F $T/app.ap_
if [ -d src/main/aidl ]; then
  find src/main/aidl -name '*.aidl' -exec aidl -Isrc/main/aidl -o$T/generated-sources/aidl {} \;
fi
cat > $T/generated-test-resources/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$T/app.ap_
android_custom_package=com.rallerel.mglive
PROPS
