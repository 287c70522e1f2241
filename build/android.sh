#!/bin/bash
# The Android build steps that Maven has no plug-in for (run by antrun in generate-sources):
# unpack the AARs, put their classes on the class path, compile the resources with Debian's aapt,
# and tell Robolectric where the compiled resources and the manifest are.
set -euo pipefail
base="$1"; target="$2"; fwres="$3"
aar="$target/aar"; out="$target/aapt"
mkdir -p "$out/r" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

for dir in "$aar"/*/; do
  [ -f "$dir/.unpacked" ] && continue
  (cd "$dir" && unzip -qo ./*.aar)
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
  done
  # aapt1 does not take AAPT2's shorthand <id name="x"/>
  find "$dir" -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"([^/]*)/>#<item type="id" name="\1"\2/>#g' {} +
  touch "$dir/.unpacked"
done

# androidx.core declares android:lStar (API 31), which the API-29 framework-res lacks
extra="$out/extra"; mkdir -p "$extra/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$extra/AndroidManifest.xml"
cat > "$extra/res/values/attrs.xml" <<'X'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
X
aapt package -f -x -M "$extra/AndroidManifest.xml" -S "$extra/res" -I "$fwres" -F "$out/framework-extra.apk"

res_args=(); pkgs=()
for dir in $(ls -d "$aar"/*/ | sort); do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
rm -rf "$out/r"; mkdir -p "$out/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" -I "$fwres" -I "$out/framework-extra.apk" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$out/r" --output-text-symbols "$out" \
  -F "$out/resources.ap_" 2>&1 | grep -v -E "ResourceType|^\s*$" || true
[ -f "$out/resources.ap_" ] || { echo "aapt failed"; exit 1; }

# the library R classes; the project's own R.java is hand-kept
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
(cd "$out/r" && find . -name R.java ! -path './com/cyrevex/pro/*' -exec cp --parents {} "$target/generated-sources/r" \;)

cat > "$target/test-classes/com/android/tools/test_config.properties" <<X
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.cyrevex.pro
X
