#!/usr/bin/env bash
# Called by the pom (generate-sources): unpacks each support-library AAR copied to target/aar, puts its
# classes on the class path (target/classes) and runs aapt once for R of the app and of every library
# package, and for the resource package that Robolectric reads (target/resources.ap_).
set -euo pipefail
t=target; res=(); pkgs=()
mkdir -p $t/classes $t/generated-sources/r
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -x 'META-INF/*' -d $t/classes; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I "$1" -F $t/resources.ap_
# The app keeps its own Manifest class in src/main/java; the one aapt writes for the permission that
# the manifest declares would clash with it.
rm -f $t/generated-sources/r/com/galmera/applauncher/Manifest.java
