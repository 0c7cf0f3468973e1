#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unzips each AAR's classes into target/aar-classes
# and has Debian's aapt build R for the app and every library, and the resource apk Robolectric loads.
# aapt v1 needs three rewrites of a copy of the libraries' res: short <id/> items, format= on android:
# attrs inside declare-styleable, and forward @id/ references in library layouts.
set -euo pipefail
framework_res="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
target="$base/target"
aars="$target/aars"
libres="$target/aar-res"
mkdir -p "$target/aar-classes" "$target/generated-sources/r"

if [ ! -f "$libres/.done" ] || [ -n "$(find "$aars" -newer "$libres/.done" -name '*.aar')" ]; then
  rm -rf "$libres" && mkdir -p "$libres"
  for aar in "$aars"/*.aar; do
    name="$(basename "$aar" .aar)"
    work="$libres/$name"
    mkdir -p "$work"
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$work" 2>/dev/null || true
    for jar in "$work"/classes.jar "$work"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/MANIFEST.MF' 'module-info.class' -d "$target/aar-classes"
    done
    rm -rf "$work/classes.jar" "$work/libs"
    if [ -d "$work/res" ]; then
      find "$work/res" -name '*.xml' -path '*/values*' -exec perl -pi -e \
        's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g; s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="$1"#g; s#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="$1"#g' {} +
      find "$work/res" -name '*.xml' -path '*/layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -1 > "$work/package"
    else
      rm -rf "$work"
    fi
  done
  touch "$libres/.done"
fi

args=()
packages=()
for work in "$libres"/*/; do
  args+=(-S "${work}res")
  packages+=("$(cat "${work}package")")
done
extra="$(IFS=:; echo "${packages[*]}")"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework_res" \
  -S "$base/src/main/res" "${args[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"
