#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes.jar onto the class path, res/ for aapt),
# then compiles src/main/res with them into the resource APK that Robolectric loads and writes R.
# R is generated only for packages that have no given R class in src/main/java.
set -euo pipefail
target=$1 framework=$2
base=$(cd "$(dirname "$0")/../.." && pwd)
aars=$target/aars unpacked=$target/aar gen=$target/generated-sources/r
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$gen"
res_args=() packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar) dir=$unpacked/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    out=$target/classes; case $name in monitor-*) out=$target/test-classes;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # androidx.fragment keeps its given R$id (src/main/java/androidx/fragment)
    [ "$pkg" = androidx.fragment ] || packages+=("$pkg")
  fi
done
# the project's packages that read a generated R
packages+=(
  com.fenretix.sdk.wepay
  com.fenretix.utils
  com.fenretix.huawei.push
  com.welmebex.plugins.scanner
  com.welmebex.plugins.customer_service_monitor
  com.welmebex.plugins.android_webview
)
stamp=$target/resources.stamp
if [ -f "$stamp" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/assets" "$base/src/main/AndroidManifest.xml" "$base/src/build" -newer "$stamp" 2>/dev/null)" ]; then exit 0; fi
rm -rf "$gen" && mkdir -p "$gen"
# aapt 1 wants attr as the first type (0x01), but the given R has anim at 0x7f01 and attr at
# 0x7f03: aapt builds a copy of res whose public.xml trades the two, swap_types.py trades them back.
res=$target/res
rm -rf "$res" && cp -r "$base/src/main/res" "$res"
if [ -f "$res/values/public.xml" ]; then
  sed -i -E '/type="(anim|attr)"/ { s/id="0x7f01/id="0x7fXX/; s/id="0x7f03/id="0x7f01/; s/id="0x7fXX/id="0x7f03/ }' \
    "$res/values/public.xml"
fi
# the app's assets go into the resource APK, where the AssetManager reads them
assets_args=(); [ -d "$base/src/main/assets" ] && assets_args=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$res" "${res_args[@]}" "${assets_args[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) -F "$target/resources.ap_"
python3 "$base/src/build/swap_types.py" "$target/resources.ap_" "$gen" 1 3
# com.welmebex.ehb holds its given R$drawable: no R is generated there
rm -f "$gen/com/welmebex/ehb/R.java"
mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.welmebex.ehb
PROPS
touch "$stamp"
