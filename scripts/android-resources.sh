#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin listed (classes into target/classes or
# target/test-classes) and makes R and the resource package with Debian's aapt.
set -euo pipefail
target=$1
base=$(dirname "$target")
res=() packages=() n=0
unpack() { # list file, class folder
  local aar dir jar
  mkdir -p "$2"
  IFS=: read -ra aars < "$1" || true
  for aar in "${aars[@]}"; do
    n=$((n + 1)); dir=$target/aar/$n
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$2"
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
}
unpack "$target/app-aars.txt" "$target/classes"
unpack "$target/test-aars.txt" "$target/test-classes"
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
