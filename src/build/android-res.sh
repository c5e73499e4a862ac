#!/bin/bash
# Called by maven-antrun-plugin in generate-sources.
#  1. explodes target/aar-files/{main,test}/*.aar into target/aar/<name>/
#  2. extracts each AAR's classes.jar + libs/*.jar into target/classes (main) or target/test-classes (test)
#  3. compiles app + AAR resources with Debian's aapt (v1) against framework-res (API 29):
#     R.java for the app package and every AAR package (--extra-packages), target/resources.ap_
#  4. writes com/android/tools/test_config.properties pointing Robolectric at resources.ap_
set -euo pipefail
base="$1"; out="$2"; JAR="${3:-jar}"
AAPT="${AAPT:-aapt}"
FW="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
APP_PACKAGE=de.velvetia.bildkontakte
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

sanitize() { # rewrite aapt2-only syntax in an exploded AAR's res/values*/ so that aapt v1 accepts it
  local v
  [ -d "$1/res" ] || return 0
  for v in "$1"/res/values*/*.xml; do
    [ -f "$v" ] || continue
    sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      "$v"
  done
  # aapt2 allows forward references @id/x before @+id/x; aapt v1 does not
  find "$1/res" -path "$1/res/values*" -prune -o -name '*.xml' -type f -print0 \
    | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}
explode() { # $1 = aar-files subdir, $2 = class output dir
  local f name d
  mkdir -p "$2"
  for f in "$out/aar-files/$1"/*.aar; do
    [ -e "$f" ] || continue
    name=$(basename "$f" .aar); d="$out/aar/$1/$name"
    if [ ! -f "$d/.done" ] || [ "$f" -nt "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"
      (cd "$d" && "$JAR" xf "$f")
      sanitize "$d"
      touch "$d/.done"
    fi
    if [ ! -f "$2/.aar-$name" ]; then
      for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && (cd "$2" && "$JAR" xf "$j")
      done
      rm -f "$2/META-INF/MANIFEST.MF"
      touch "$2/.aar-$name"
    fi
  done
}
explode main "$out/classes"
explode test "$out/test-classes"

gen="$out/generated-sources/r"; cfg="$out/generated-test-resources/com/android/tools"
apk="$out/resources.ap_"
rm -rf "$gen"; mkdir -p "$gen" "$cfg"

res=(-S "${APP_RES:-$base/src/main/res}")
pkgs=()
for d in "$out"/aar/main/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "${d%/}/res"); fi
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    if [ -n "$p" ]; then pkgs+=("$p"); fi
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$APP_PACKAGE" | paste -sd: -)
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi

"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$FW" "${res[@]}" "${assets[@]}" \
  -J "$gen" -F "$apk" --extra-packages "$extra"

cat > "$cfg/test_config.properties" <<P
android_resource_apk=$apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=$APP_PACKAGE
P
echo "android-res: $(( ${#res[@]} / 2 )) res dirs; R classes for $APP_PACKAGE:$extra"
