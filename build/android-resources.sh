#!/usr/bin/env bash
# Puts the support AARs' classes on the class path and links all resources with Debian's aapt:
# the R classes of the app and of the AAR packages that read their own R, and the resource
# package that Robolectric loads (target/app.ap_, named in test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-libs" "$T/generated-sources/r"

# Each AAR's classes.jar and libs/*.jar go into a class folder: the app's into the output folder
# that javac and surefire see, the tests' (Robolectric's own) into one on surefire's class path.
unpack() {
  local aar d j
  for aar in "$T/aars/$1"/*.aar; do
    d="$T/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qo "$j" -d "$2"
    done
  done
  rm -rf "$2/META-INF"
}
unpack main "$T/classes"
unpack test "$T/test-libs"

# App resources first, then each AAR package before the ones it depends on.
res=(-S src/main/res)
packages=()
for name in design appcompat-v7 cardview-v7 recyclerview-v7 transition coordinatorlayout \
            support-media-compat support-compat; do
  d=$(ls -d "$T"/aar/com.android.support."$name"-*)
  res+=(-S "$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
