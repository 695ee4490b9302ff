#!/usr/bin/env bash
# Unpacks the AARs and the pull-to-refresh apklib that Maven copied into target/,
# puts their classes on the class path and makes R and the resource apk with aapt.
# Usage: resources.sh <target dir> <aapt> <framework-res.apk>
set -euo pipefail
target=$1 aapt=$2 framework=$3
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/unpacked" "$target/generated-sources/r"
res_args=() packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    out="$target/classes"
    case "$name" in androidx.*|org.robolectric*|com.google.*) out="$target/test-classes" ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
  fi
  case "$name" in androidx.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for apklib in "$target"/aars/*.apklib; do
  [ -e "$apklib" ] || continue
  dir="$target/apklib"
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$apklib" -d "$dir"; }
  res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
"$aapt" package -f -m --auto-add-overlay --no-version-vectors \
  -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  --extra-packages "$extra" -I "$framework" -F "$target/resources.ap_"
