#!/bin/bash
# The Android build steps that Maven has no plug-in for (run by antrun in generate-sources):
# unpack the AARs, put their classes on the class path, compile the resources with Debian's aapt2,
# and tell Robolectric where the compiled resources and the manifest are.
set -euo pipefail
base="$1"; target="$2"; fwres="$3"
aar="$target/aar"; out="$target/aapt"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools"

for dir in "$aar"/*/; do
  [ -f "$dir/.unpacked" ] && continue
  (cd "$dir" && unzip -qo ./*.aar)
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
  done
  touch "$dir/.unpacked"
done

# androidx.core declares android:lStar (API 31), which the API-29 framework-res lacks: a tiny package
# "android" that declares it goes in as a second -I
extra="$out/extra"; mkdir -p "$extra/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$extra/AndroidManifest.xml"
cat > "$extra/res/values/attrs.xml" <<'X'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
X
aapt package -f -x -M "$extra/AndroidManifest.xml" -S "$extra/res" -I "$fwres" -F "$out/framework-extra.apk"

# aapt2 keeps the numbers of the hand-kept R.java (res/values/public.xml); aapt1 can't, as it puts attr first
rm -rf "$out/flat" "$out/r"; mkdir -p "$out/flat" "$out/r"
links=(); pkgs=()
for dir in $(ls -d "$aar"/*/ | sort); do
  name=$(basename "$dir")
  if [ -d "$dir/res" ]; then
    aapt2 compile --dir "$dir/res" -o "$out/flat/$name.zip"
    links+=(-R "$out/flat/$name.zip")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
aapt2 compile --dir "$base/src/main/res" -o "$out/flat/app.zip"
aapt2 link -o "$out/resources.ap_" --manifest "$base/src/main/AndroidManifest.xml" -I "$fwres" -I "$out/framework-extra.apk" \
  --auto-add-overlay "${links[@]}" -R "$out/flat/app.zip" -A "$base/src/main/assets" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" --java "$out/r" --output-text-symbols "$out/R.txt"

# the library R classes; the project's own R.java is hand-kept
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
(cd "$out/r" && find . -name R.java ! -path './com/cyrevex/pro/*' -exec cp --parents {} "$target/generated-sources/r" \;)

cat > "$target/test-classes/com/android/tools/test_config.properties" <<X
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.cyrevex.pro
X
