#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes on the class path, and links the app's and the AARs' resources with Debian's aapt.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar $T/aar-test $T/generated-sources/r $T/rtxt
third=(); androidx=()
for aar in $T/aars/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar/$n
  rm -rf "$d"; unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
  [ -d "$d/res" ] || continue
  # Debian's aapt (v1) rejects three aapt2 constructs found in these AARs.
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*"([[:space:]]+name="android:[^"]+")#<attr\1#g' {} +
  # The cropper's sample themes (AppBaseTheme, AppTheme) would replace the app's and QMUI's.
  if [[ $n == com.edmodo.cropper* ]]; then
    rm -rf "$d"/res/values-v11 "$d"/res/values-v14; sed -i '/<style name="App/,/<\/style>/d' "$d"/res/values/values.xml
  fi
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  case "$n" in androidx.*) androidx+=(-S "$d/res");; *) third+=(-S "$d/res");; esac
done
# Test-only AARs (androidx.test:monitor from Robolectric): classes only, for the tests.
for aar in $T/aars-test/*.aar; do
  [ -f "$T/aars/$(basename "$aar")" ] && continue
  d=$T/aar-test/$(basename "$aar" .aar); rm -rf "$d"; unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/test-classes
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I $FW \
  -S src/main/res "${third[@]}" "${androidx[@]}" -A src/main/assets \
  -J $T/generated-sources/r --output-text-symbols $T/rtxt -F $T/resources.ap_
python3 scripts/library-r.py $T/rtxt/R.txt $T/aar $T/generated-sources/r
