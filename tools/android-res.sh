#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AARs to
# target/aar-files/{main,test}. It
#   1. unzips every AAR to target/aars/{main,test}/<name>/
#   2. extracts classes.jar + libs/*.jar of main AARs into target/classes (javac and surefire see them),
#      and of test AARs into target/test-classes (the test class path, also of the start command)
#   3. runs Debian's aapt (v1) over src/main/res + every AAR's res -> R.java for the app and for each
#      library package (--extra-packages), plus target/resources.ap_ (binary manifest + resources.arsc)
#   4. writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
BASEDIR="$1"; TARGET="$2"; FRAMEWORK_RES="$3"; APP_PACKAGE="$4"

AAPT="${AAPT:-aapt}"
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install -y android-framework-res" >&2; exit 1; }

MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
GEN="$TARGET/generated-sources/r"
CFG="$TARGET/generated-test-resources/robolectric/com/android/tools"
APK="$TARGET/resources.ap_"

rm -rf "$TARGET/aars" "$GEN"
mkdir -p "$GEN" "$CFG" "$TARGET/classes" "$TARGET/test-classes"

res_args=(-S "$BASEDIR/src/main/res")
packages=()
for scope in main test; do
  dest_classes="$TARGET/classes"; [ "$scope" = test ] && dest_classes="$TARGET/test-classes"
  for aar in "$TARGET/aar-files/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d="$TARGET/aars/$scope/$(basename "$aar" .aar)"
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest_classes"; fi
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res_args+=(-S "$d/res")
      pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      packages+=("$pkg")
    fi
  done
done

rm -f "$TARGET/classes/META-INF/MANIFEST.MF" "$TARGET/test-classes/META-INF/MANIFEST.MF"

# aapt v1 does not know the aapt2 shorthand <id name="x"/> in values (error: Found tag id where item is expected)
grep -rl '<id name=' "$TARGET/aars" --include='*.xml' 2>/dev/null | while read -r f; do
  sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$f"
done

# aapt v1 links against framework-res.apk of API 29, which has no android:attr/lStar (API 31).
# androidx.core >= 1.7 declares <attr name="android:lStar"/> in styleable ColorStateListItem, and its code
# reads R.styleable.ColorStateListItem_android_lStar. Renaming it to a local attr "android_lStar" keeps the
# generated field name (and a valid index) while no longer needing the framework attribute.
grep -rl 'android:lStar' "$TARGET/aars" --include='*.xml' 2>/dev/null | while read -r f; do
  sed -i 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' "$f"
done

extra=$(IFS=:; echo "${packages[*]}")
"$AAPT" package -f -m --auto-add-overlay \
  --extra-packages "$extra" \
  -M "$MANIFEST" "${res_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" -F "$APK"

cat > "$CFG/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
EOF
echo "android-res: ${#packages[@]} library R packages, apk $APK"
