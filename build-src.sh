#!/usr/bin/env bash
# build-src.sh BASEDIR BUILDDIR EXCLUDES
# Run by exec-maven-plugin at generate-sources (see pom.xml), before aapt-res.sh.
# Links every source file under src/main/java into BUILDDIR/build-src, except those matched by the
# patterns in EXCLUDES (whitespace-separated, relative to src/main/java; '*' also crosses '/').
# Both kotlinc and javac compile BUILDDIR/build-src, so one list in the pom keeps a file out of both.
set -euo pipefail -f
B=$(cd "$1" && pwd); OUT=$2/build-src; read -r -a PATTERNS <<< "$(echo $3)"
rm -rf "$OUT"; mkdir -p "$OUT"
cd "$B/src/main/java"
find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | while read -r f; do
  for p in "${PATTERNS[@]}"; do [[ $f == $p ]] && continue 2; done
  mkdir -p "$OUT/$(dirname "$f")"; ln -s "$B/src/main/java/$f" "$OUT/$f"
done
echo "build-src: $(find "$OUT" -type l | wc -l) sources in the build"
