#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AARs copied to target/aar and target/test-aar: their
# classes go onto the class paths; their res/ (and libphonenumber's assets) are linked with
# src/main/res by Debian's aapt into target/res.apk, which Robolectric loads (test_config.properties).
# The libraries' R classes are compiled from target/gen; the app's R is src/main/.../R.java.
set -e
t=$PWD/target
rm -rf "$t/aar-x" "$t/gen"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/gen" "$t/tmp"
args=() packages=
for aar in "$t"/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$t/classes"; fi
  done
  if [ -d "$d/res" ]; then
    # aapt rejects <id name="x"/>
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' {} +
    args+=(-S "$d/res")
    packages+=:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  fi
  if [ -d "$d/assets" ]; then args+=(-A "$d/assets"); fi
done
for aar in "$t"/test-aar/*.aar; do
  unzip -p "$aar" classes.jar > "$t/tmp/classes.jar"
  unzip -qo "$t/tmp/classes.jar" -d "$t/test-classes"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/gen" --extra-packages "${packages#:}" -F "$t/res.apk"
rm "$t/gen/com/example/gmapplication/R.java"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.example.gmapplication\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/res.apk" > "$t/test-classes/com/android/tools/test_config.properties"
