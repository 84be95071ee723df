#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AAR libraries copied to target/aar/{main,test},
# puts their classes into target/classes (test ones into target/test-classes), and compiles
# src/main/res with the libraries' resources into R classes and target/resources.ap_ with aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar/x
mkdir -p $t/classes $t/test-classes $t/generated-sources/aapt
packages=()
libs=""
for kind in main test; do
  out=$t/classes; [ $kind = test ] && out=$t/test-classes
  for aar in $t/aar/$kind/*.aar; do
    d=$t/aar/x/$(basename "$aar" .aar)
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d $out
    done
    [ $kind = test ] && continue
    if [ -s "$d/R.txt" ]; then
      packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
      # A library's R.txt holds its dependencies' entries too, so more lines puts it first.
      [ -d "$d/res" ] && libs+="$(wc -l < "$d/R.txt") $d/res"$'\n'
    fi
  done
done
res=()
for dir in $(printf '%s' "$libs" | sort -rn | cut -d' ' -f2); do res+=(-S "$dir"); done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $t/generated-sources/aapt -F $t/resources.ap_
