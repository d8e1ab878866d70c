#!/usr/bin/env bash
# aapt-res.sh BASEDIR BUILDDIR APP_PACKAGE
# Run by exec-maven-plugin at generate-sources (see pom.xml). Needs: unzip, aapt (Debian 'aapt'),
# /usr/share/android-framework-res/framework-res.apk (Debian 'android-framework-res', API 29).
#  1. explodes the AARs that maven-dependency-plugin copied to BUILDDIR/aar-files (main) and
#     BUILDDIR/aar-test-files (test-only) into BUILDDIR/aar/{main,test}/<group.artifact-version>/
#  2. unzips each AAR's classes.jar (+ libs/*.jar) into BUILDDIR/classes (main) or BUILDDIR/test-classes
#     (test-only): that is how AAR classes get onto the javac / kotlinc / surefire class paths
#  3. rewrites aapt2-era syntax in the AARs' res that aapt 1 can't read, declares every @+id up front
#  4. runs aapt 1: R.java (final ids) for the app package + every AAR package (--extra-packages),
#     and the binary resource APK BUILDDIR/resources.ap_
#  5. writes BUILDDIR/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
B=$(cd "$1" && pwd); T=$2; PKG=$3
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
X=$T/aar; GENRES=$T/generated-res/aapt1; RDIR=$T/generated-sources/r
rm -rf "$X" "$GENRES" "$RDIR"
mkdir -p "$X/main" "$X/test" "$GENRES/values" "$RDIR" "$T/classes" "$T/test-classes/com/android/tools"

explode() { # $1 dir of .aar files, $2 where to explode them, $3 where their classes go
  [ -d "$1" ] || return 0
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=$2/$(basename "$f" .aar); mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -q -o "$j" -d "$3"; fi
    done
  done
  rm -rf "$3/META-INF/MANIFEST.MF" "$3/module-info.class" "$3/META-INF/versions"
}
explode "$T/aar-files" "$X/main" "$T/classes"
explode "$T/aar-test-files" "$X/test" "$T/test-classes"

# ---- aapt 1 compatibility patches (each is a no-op for libraries that don't need it) ----
VALUES=$(find "$X/main" -path '*/res/values*' -name '*.xml')
if [ -n "$VALUES" ]; then
  # <id name="x"/> (aapt2 shorthand)                -> <item type="id" name="x"/>
  # <attr format=".." name="android:x"/> in styleables -> <attr name="android:x"/> (aapt1: "already defined")
  # <attr name="android:lStar"/> (core >= 1.7, API 31) -> private attr android_lStar: same R field name
  #     R.styleable.ColorStateListItem_android_lStar, never set, so core falls back to app:lStar
  # <dimen>30%</dimen> (material >= 1.6)            -> fraction-format dimen item
  echo "$VALUES" | tr '\n' '\0' | xargs -0 sed -i -E \
    -e 's#<id name=#<item type="id" name=#g' -e 's#</id>#</item>#g' \
    -e 's#<attr format="[a-z|]+" name="android:#<attr name="android:#g' \
    -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' \
    -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
fi
# <macro> (aapt2 only; material >= 1.9): inline every @macro/NAME, then drop the declarations
for r in "$X"/main/*/res; do
  [ -d "$r" ] || continue
  grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$r" --include='*.xml' \
    | sed -E 's#<macro name="([^"]+)">([^<]*)</macro>#s~@macro/\1\\b~\2~g#' > "$T/macros.sed" || true
  if [ -s "$T/macros.sed" ]; then
    for i in 1 2 3 4; do  # macros may refer to macros
      grep -rlZ '@macro/' "$r" --include='*.xml' | xargs -0 -r sed -i -E -f "$T/macros.sed" || true
    done
    find "$r" -path '*/values*' -name '*.xml' -print0 | xargs -0 sed -i -E 's#<macro name="[^"]+">[^<]*</macro>##g'
  fi
done
# framework-res.apk is API 29: drop library folders qualified -v30 and up (they use API 30+ @android: ids)
find "$X/main" -mindepth 3 -maxdepth 3 -type d -path '*/res/*' \
  -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -prune -exec rm -rf {} +

RES=("$B/src/main/res")
for d in "$X"/main/*/res; do [ -d "$d" ] && RES+=("$d"); done
# aapt 1 rejects a forward reference @id/x before @+id/x in the same file: declare every @+id up front
{ echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "${RES[@]}" --include='*.xml' | sed 's#@+id/##' | sort -u \
    | sed 's#.*#<item type="id" name="&"/>#' || true
  echo '</resources>'; } > "$GENRES/values/aapt1_ids.xml"

# package of every AAR (its manifest), for an R class in each: library code refers to its own R
PKGS=$(for m in "$X"/main/*/AndroidManifest.xml; do
         grep -oE 'package="[^"]+"' "$m" | head -1 | cut -d'"' -f2; done | grep -vxF "$PKG" | sort -u | paste -sd: -)
# -S order = priority: the app's res first (wins over libraries), then the AARs, then generated ids
SARGS=(); for d in "${RES[@]}" "$GENRES"; do SARGS+=(-S "$d"); done
ASSETS=(); [ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" "${SARGS[@]}" "${ASSETS[@]}" -I "$FW" \
  -J "$RDIR" ${PKGS:+--extra-packages "$PKGS"} -F "$T/resources.ap_"
# the app keeps its own permission constants in src/main/java/.../Manifest.java
rm -f "$RDIR/${PKG//.//}/Manifest.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
echo "aapt-res: $(ls "$X/main" | wc -l) AARs linked; R for $PKG and $(echo "$PKGS" | tr ':' '\n' | grep -c .) library packages"
