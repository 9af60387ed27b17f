#!/usr/bin/env bash
# Makes R.java and the resources apk of one Android module with Debian's aapt (see BUILD.md).
#   android-r.sh <module dir> <build dir>
# AARs copied by the build into <build dir>/aar/<scope>/ are unpacked: their classes.jar goes to the
# module's classes (test scope: test classes), their res/ joins the one aapt call.
set -eu
module=$1
build=$2
framework=/usr/share/android-framework-res/framework-res.apk
out_r=$build/generated-sources/r
rm -rf "$build/aar-x" "$out_r"
mkdir -p "$build/aar-x" "$out_r" "$build/classes" "$build/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$build"/aar/*/*.aar; do
  [ -e "$aar" ] || continue
  scope=$(basename "$(dirname "$aar")")
  name=$(basename "$aar" .aar)
  dir=$build/aar-x/$name
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    if [ "$scope" = test ]; then dest=$build/test-classes; else dest=$build/classes; fi
    unzip -q -o "$dir/classes.jar" -d "$dest"
  fi
  [ "$scope" = test ] && continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # Debian's aapt (API 29) knows neither android:lStar nor <id> tags in values.
    find "$dir/res" -name '*.xml' -exec sed -i -e '/"android:lStar"/d' -e 's/<id /<item type="id" /g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=()
if [ ${#packages[@]} -gt 0 ]; then
  extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
assets_dir=$module/src/main/assets
if [ -d "$module/src/main/default-apps" ]; then
  # Bundled placeholder apps: each folder holds one manifest and is named after its asset; the
  # apks made from them join a copy of src/main/assets (aapt takes one -A).
  assets_dir=$build/merged-assets
  rm -rf "$assets_dir"
  mkdir -p "$assets_dir"
  [ -d "$module/src/main/assets" ] && cp -r "$module/src/main/assets/." "$assets_dir/"
  for app in "$module"/src/main/default-apps/*/; do
    aapt package -f -M "$app/AndroidManifest.xml" -I "$framework" -F "$assets_dir/$(basename "$app")"
  done
fi
# Test apps: the same from src/test/apps/<name>/, with the files under its files/ folder, into
# the test classes' apps/ folder.
for app in "$module"/src/test/apps/*/; do
  [ -d "$app" ] || continue
  mkdir -p "$build/test-classes/apps"
  files=()
  [ -d "$app/files" ] && files=("$app/files")
  aapt package -f -M "$app/AndroidManifest.xml" -I "$framework" -F "$build/test-classes/apps/$(basename "$app")" "${files[@]}"
done
assets=()
[ -d "$assets_dir" ] && assets=(-A "$assets_dir")
res_main=()
[ -d "$module/src/main/res" ] && res_main=(-S "$module/src/main/res")

aapt package -f -m --auto-add-overlay "${extra[@]}" \
  -M "$module/src/main/AndroidManifest.xml" "${res_main[@]}" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$out_r" -F "$build/resources.ap_"

cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$module/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
PROPS
[ -d "$assets_dir" ] && echo "android_merged_assets=$assets_dir" >> "$build/test-classes/com/android/tools/test_config.properties"
exit 0
