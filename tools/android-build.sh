#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of the AARs that Maven copied into
# target/aars (main) and target/aars-test (test only) on the class paths, and makes R and the
# packaged resources with aapt, against Debian's framework-res.apk.
# Usage: android-build.sh BASEDIR BUILD_DIRECTORY JAVA_HOME
set -euo pipefail
base=$1 target=$2 jar=$3/bin/jar
unpack() { # AAR, folder for its classes
  local aar=$1 classes=$2 dir=$target/aar/$(basename "$1" .aar)
  rm -rf "$dir" && mkdir -p "$dir" "$classes"
  (cd "$dir" && "$jar" xf "$aar")
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$classes" && "$jar" xf "$j")
  done
  rm -rf "$classes/META-INF/MANIFEST.MF"
}
packages=() res=()
for aar in "$target"/aars/*.aar; do
  unpack "$aar" "$target/classes"
  dir=$target/aar/$(basename "$aar" .aar)
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res")
done
for aar in "$target"/aars-test/*.aar; do
  [ -e "$target/aars/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  "${res[@]}" -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/kimmilyoner.ap_"
