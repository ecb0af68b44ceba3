#!/usr/bin/env bash
# Prepares what plain Maven can't do for this Android app (see BUILD-NOTES): it fetches the AndroidX/Material
# AARs, puts their classes on one jar, links the app's and the libraries' resources with Debian's aapt 1 into
# the R classes and a resource apk for Robolectric. OUT (default build-libs) is where the per-build output goes.
set -euo pipefail
cd "$(dirname "$0")"
OUT=$(mkdir -p "${OUT:-build-libs}" && cd "${OUT:-build-libs}" && pwd)
CACHE=$PWD/build-libs/cache
mkdir -p "$CACHE"

unpack() {  # stage 1, once: fetch and unpack the AARs, mend the syntax aapt 1 rejects, build the jars
  [ -f "$CACHE/.done" ] && return
  mvn -q -B dependency:copy@fetch-aars -Dlibs.dir="$PWD/build-libs"
  rm -rf "$CACHE/unpacked" "$CACHE/classes" "$CACHE/test-classes" && mkdir -p "$CACHE/unpacked" "$CACHE/classes" "$CACHE/test-classes"
  for f in "$CACHE"/artifacts/* "$CACHE"/test-artifacts/*; do
    dest=$CACHE/classes; case "$f" in */test-artifacts/*) dest=$CACHE/test-classes;; esac
    name=$(basename "${f%.*}")
    if [[ "$f" == *.aar ]]; then
      mkdir -p "$CACHE/unpacked/$name" && unzip -q -o "$f" -d "$CACHE/unpacked/$name"
      for j in "$CACHE/unpacked/$name/classes.jar" "$CACHE/unpacked/$name"/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -d "$dest"
      done
    else
      unzip -q -o "$f" -d "$dest"
    fi
  done
  find "$CACHE/unpacked" -path '*/res/values*/*.xml' -print0 | xargs -0 perl -0pi -e '
    s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<attr format="[^"]*" name="(android:[^"]+)"}{<attr name="$1"}g;
    s{<dimen name="([^"]+)">([0-9.]+%)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;'
  local mat=$CACHE/unpacked/material-1.9.0/res
  perl -0ne 'while (/<macro name="([^"]+)">([^<]*)<\/macro>/g) { print "$1\t$2\n" }' "$mat"/values/values.xml > "$CACHE/macros.tsv"
  find "$mat" -name '*.xml' -print0 | xargs -0 perl -0pi -e '
    BEGIN { local $/ = "\n"; open(M, "<", "'"$CACHE"'/macros.tsv"); while (<M>) { chomp; my ($k, $v) = split /\t/; $m{$k} = $v } }
    s{<macro name="[^"]+">[^<]*</macro>\s*}{}g; s{\@macro/([A-Za-z0-9_]+)}{$m{$1}}g;'
  find "$CACHE/unpacked" -path '*/res/*' -name '*.xml' ! -path '*/res/values*' -print0 | xargs -0 perl -pi -e 's{"\@id/}{"\@+id/}g'
  (cd "$CACHE/classes" && rm -f META-INF/*.SF META-INF/*.RSA META-INF/*.DSA && jar cfM "$CACHE/libs.jar" .)
  (cd "$CACHE/test-classes" && jar cfM "$CACHE/test-libs.jar" .)
  mkdir -p "$CACHE/fw" && (cd "$CACHE/fw" && unzip -q -o "$CACHE"/framework/android-all-*.jar resources.arsc AndroidManifest.xml \
    && rm -f "$CACHE/framework.apk" && zip -q -0 "$CACHE/framework.apk" resources.arsc AndroidManifest.xml)
  touch "$CACHE/.done"
}
exec 9>"$CACHE/.lock"; flock 9; unpack; flock -u 9

# stage 2, every build: link the resources, compile the R classes
rm -rf "$OUT/gen" "$OUT/rclasses" && mkdir -p "$OUT/gen" "$OUT/rclasses"
res=(-S src/main/res) pkgs=(com.eldevex.common_ui)
for d in "$CACHE"/unpacked/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then pkgs+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$d/AndroidManifest.xml")"); fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I "$CACHE/framework.apk" --custom-package com.eldevex.launcher --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$OUT/gen" -F "$OUT/resources.ap_"
find "$OUT/gen" -name R.java > "$OUT/rsources.txt"
javac -nowarn -encoding UTF-8 -d "$OUT/rclasses" @"$OUT/rsources.txt"
(cd "$OUT/rclasses" && jar cfM "$OUT/r.jar" .)
[ "$OUT/libs.jar" -ef "$CACHE/libs.jar" ] || cp "$CACHE/libs.jar" "$CACHE/test-libs.jar" "$OUT/"
