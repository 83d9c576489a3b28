#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the support-library AARs that copy-dependencies put in
# target/aar onto the class path, and builds R and the resource apk with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar-x r && mkdir -p aar-x r classes
res=() packages=()
for aar in aar/*.aar; do
  dir=aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d classes; fi
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F cryptomonitorwidget.apk
javac -nowarn -d classes $(find r -name '*.java')
