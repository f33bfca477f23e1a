#!/bin/bash
# Build step run by Maven in generate-sources: unzips the AARs' classes into target/classes (test-scope AARs into
# target/test-classes), then runs Debian's aapt to make one R (package com.bravolor.mainmodel, library packages too)
# and target/resources.ap_ for Robolectric.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x $T/generated-sources/r && mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r
res=() ; pkgs=()
for aar in $T/aars/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar-x/$n
  unzip -q -o "$aar" -d "$d"
  # Debian's aapt v1 reads <item type="id"> but not the newer <id> tag, nor a format on android:
  # attributes, nor a percentage in a <dimen>
  [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*values*' \
    -exec sed -i -e 's/<id name=/<item type="id" name=/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
    -e 's/<dimen name="\([^"]*\)">\([0-9.]*%\)<\/dimen>/<item name="\1" type="dimen" format="fraction">\2<\/item>/' {} +
  # ... and it knows API 29 only: drop the API 31+ folders
  rm -rf "$d"/res/*-v31 "$d"/res/*-v33 "$d"/res/*-v34
  # ... and it needs @+id where a layout names an id before declaring it
  [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*layout*' -exec sed -i 's/"@id\//"@+id\//g' {} +
  out=$T/classes
  case "$n" in androidx.test*) out=$T/test-classes ;; esac
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true; done
  if [ -d "$d/res" ] && [ "$out" = "$T/classes" ]; then res+=(-S "$d/res"); fi
  if [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] && [ "$out" = "$T/classes" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_
