#!/bin/bash
# Makes the AARs that Maven resolved usable without the Android SDK. Run by the pom at generate-sources:
#   android-prep.sh <build dir> <app package> [more R packages, ':'-separated]
# - unzips each AAR of <build dir>/aars.txt (main) and test-aars.txt (test only), and puts its classes.jar and
#   libs/*.jar into <build dir>/classes resp. test-classes
# - aapt: one R.java per package (app, AARs, the other packages of src/main/res) and resources.ap_
# - writes com/android/tools/test_config.properties, which tells Robolectric where they are
set -euo pipefail
trap 'echo "android-prep.sh: line $LINENO failed" >&2' ERR
B=$1 PKG=$2 MORE_R=${3:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
  else
    echo "android-prep.sh: needs Debian's aapt, android-framework-res and unzip packages" >&2; exit 1
  fi
fi
rm -rf "$B/aar" "$B/generated-sources/r"
mkdir -p "$B/aar" "$B/classes" "$B/test-classes/com/android/tools" "$B/generated-sources/r"

RES=(-S src/main/res) ASSETS=() PKGS=()
if [ -d src/main/assets ]; then ASSETS+=(-A src/main/assets); fi
if [ -n "$MORE_R" ]; then PKGS+=("$MORE_R"); fi
unpack() { # <file with ':'-separated .aar paths> <dir for their classes> <main|test>
  local list aar d j
  IFS=: read -r -a list < "$1" || true
  for aar in "${list[@]}"; do
    d="$B/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
    [ "$3" = main ] || continue
    if [ -d "$d/res" ]; then
      # aapt v1 can't read three things that aapt2 wrote into newer AARs: <id name=".."/>, a format on an
      # android: attr inside a styleable, and android:lStar (API 31)
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' \
        -e 's/(<attr[^>]*) format="[^"]*"([^>]*name="android:)/\1\2/g' \
        -e 's/(<attr[^>]*name="android:[^"]*")[^>]*format="[^"]*"/\1/g' \
        -e 's/<attr name="android:lStar"[[:space:]]*\/>/<attr name="android_lStar" format="float"\/>/g' {} +
      { grep -rlZ 'android:lStar=' "$d/res" || true; } | xargs -0r sed -i -E 's/android:lStar="[^"]*"//g'
      RES+=(-S "$d/res")
    fi
    if [ -d "$d/assets" ]; then ASSETS+=(-A "$d/assets"); fi
    PKGS+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  done
}
unpack "$B/aars.txt" "$B/classes" main
unpack "$B/test-aars.txt" "$B/test-classes" test

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  "${RES[@]}" "${ASSETS[@]}" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J "$B/generated-sources/r" -F "$B/resources.ap_"

cat > "$B/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$B" && pwd)/resources.ap_
android_custom_package=$PKG
PROPS
