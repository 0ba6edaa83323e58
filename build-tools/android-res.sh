#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied, puts
# their classes where kotlinc, javac and surefire see them, links the app's and the AARs'
# resources with Debian's aapt (R.java for every package, and a resource APK), and writes the
# properties through which Robolectric finds the resources and the manifest.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aar/unpacked
gen=$target/generated-sources/r
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes/com/android/tools" "$target/assets"

res_args=()
packages=()
for scope in main test; do
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$work/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    # META-INF/*.kotlin_module stay: Kotlin finds extension functions through them
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    # aapt 1 can't take what these AARs declare for API 31, <id name=".."/> in values, nor a
    # format on a redeclared framework attribute
    rm -rf "$dir/res/values-v31"
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  done
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  --extra-packages "$extra" \
  -I "$framework" \
  -J "$gen" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_custom_package=jp.pririrex.shakocho
EOF
