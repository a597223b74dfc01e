#!/bin/bash
# Puts the AARs' classes on the class path, makes R for the app and each AAR package with
# Debian's aapt, tells Robolectric where the binary resources are, and makes the keystore
# that the backend stand-in serves https with (see stubs/hosts).
set -e
base="$1"; t="${2:-$base/target}"
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools" "$t/aar-x"
res=(); pkgs=()
for aar in "$t"/aar/*.aar; do
  [ -e "$aar" ] || continue
  d="$t/aar-x/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || true
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || true; done
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$d/res" ] && pkgs+=("$p")
done
pkgs+=(com.adtech.mobilesdk)  # the AdTech stand-in's R (TimelineFeedAdapter reads its app_name)
extra=$(IFS=:; echo "${pkgs[*]}")
# aapt rewrites every R.java, which makes the compiler rebuild everything: run it only on a change
if [ ! -f "$t/resources.ap_" ] || [ -n "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" "$t/aar" "$0" \
    -newer "$t/resources.ap_" -print -quit)" ]; then
  aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    ${extra:+--extra-packages "$extra"} -F "$t/resources.ap_"
fi
{
  echo "android_resource_apk=$t/resources.ap_"
  echo "android_merged_manifest=$base/src/main/AndroidManifest.xml"
  echo "android_custom_package=com.garnenex.app"
  [ -d "$base/src/main/assets" ] && echo "android_merged_assets=$base/src/main/assets"
} > "$t/test-classes/com/android/tools/test_config.properties"
if [ ! -f "$t/stubs.jks" ] || [ "$base/stubs/hosts" -nt "$t/stubs.jks" ]; then
  rm -f "$t/stubs.jks"
  san=$(grep -v '^#' "$base/stubs/hosts" | awk 'NF>1 {for (i=2;i<=NF;i++) printf "%sdns:%s", (n++?",":""), $i}')
  keytool -genkeypair -keystore "$t/stubs.jks" -storepass stubpass -keypass stubpass -alias stubs \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext "SAN=$san" >/dev/null 2>&1
fi
