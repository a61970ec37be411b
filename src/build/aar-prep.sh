#!/usr/bin/env bash
# Android library (AAR) support for a plain Maven build; exec-maven-plugin runs it in
# generate-sources, after maven-dependency-plugin has copied every AAR (all scopes)
# to <build dir>/aar-files/.
#   usage: aar-prep.sh <basedir> <build dir> <framework-res.apk> <app package>
# It
#   1. unzips each AAR into <build dir>/aar/<name>/ and makes its res/ readable by aapt (v1)
#   2. unzips each AAR's classes.jar and libs/*.jar into <build dir>/classes, which javac
#      and surefire both have on their class path (Maven never puts an AAR there)
#   3. runs aapt over src/main/res plus every AAR's res/: R.java for the app and for each
#      library package (library code reads its own R fields), and <build dir>/resources.ap_
#   4. puts the AARs' assets into that .ap_ too, and writes
#      com/android/tools/test_config.properties, from which Robolectric finds it all
set -euo pipefail
BASE=$1; OUT=$2; FRAMEWORK=$3; APP_PKG=$4
AARS=$OUT/aar-files; LIBS=$OUT/aar; CLASSES=$OUT/classes
GEN=$OUT/generated-sources/r; ASSETS=$OUT/merged-assets
CFG=$OUT/test-classes/com/android/tools
MANIFEST=$OUT/manifest/AndroidManifest.xml
rm -rf "$LIBS" "$GEN" "$ASSETS"
mkdir -p "$LIBS" "$CLASSES" "$GEN" "$ASSETS" "$CFG" "$OUT/manifest"

cp "$BASE/src/main/AndroidManifest.xml" "$MANIFEST"
shopt -s nullglob

quiet() { "$@" 2> >(grep -v '^ResourceType W' >&2); }   # aapt's noisy table warnings

# aapt (v1) cannot read some things that aapt2-built AARs contain; rewrite them.
fix_res_for_aapt1() {
  local dir=$1 res=$1/res
  # <id name="x"/>                          -> <item type="id" name="x"/>
  # format= on an android: attr in a styleable -> dropped (aapt: "already defined")
  find "$res" -path '*/values*/*.xml' -exec sed -i \
    -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
    -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' \
    -e 's|\(<attr name="android:[^"]*"\) format="[^"]*"|\1|g' {} +
  # a layout may use @id/x before the @+id/x that defines it: declare every id of R.txt
  # up front, except those declared in values already (aapt rejects a second one)
  if [ -s "$dir/R.txt" ]; then
    mkdir -p "$res/values"
    { grep -rhoE '<item [^>]*type="id"[^>]*>' "$res" --include='*.xml' |
        grep -oE 'name="[^"]+"' | cut -d'"' -f2 | sed 's/^/declared /' || true
      cat "$dir/R.txt"; } |
    awk 'BEGIN { print "<resources>" }
         $1 == "declared" { seen[$2] = 1; next }
         $2 == "id" && !seen[$3] { printf "<item type=\"id\" name=\"%s\"/>\n", $3 }
         END { print "</resources>" }' > "$res/values/aapt1-ids.xml"
  fi
}

# the app's own layouts may use @id/x before @+id/x as well (aapt2 allows it): declare
# all of its ids in an overlay that follows src/main/res
mkdir -p "$OUT/app-ids/values"
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$BASE/src/main/res" 2>/dev/null | cut -d/ -f2 | sort -u |
    sed 's|.*|<item type="id" name="&"/>|' || true
  echo '</resources>'; } > "$OUT/app-ids/values/aapt1-ids.xml"
res_args=(-S "$BASE/src/main/res" -S "$OUT/app-ids")
for aar in "$AARS"/*.aar; do
  dir=$LIBS/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    unzip -q -o "$jar" -d "$CLASSES"
  done
  [ -d "$dir/assets" ] && cp -rn "$dir/assets/." "$ASSETS/"
  if [ -d "$dir/res" ]; then
    fix_res_for_aapt1 "$dir"
    res_args+=(-S "$dir/res")
  fi
  # library code reads <its package>.R: remember which symbols (R.txt) each package has
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && cat "$dir/R.txt" >> "$LIBS/symbols-$pkg.txt"
  fi
done

# -S: the app's res first (the first match wins), then the libraries';
# --auto-add-overlay: resources that only a library defines are added
quiet aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" "${res_args[@]}" \
  -A "$ASSETS" -J "$GEN" --output-text-symbols "$OUT" -F "$OUT/resources.ap_"

# Each library's R class: its own symbols (its R.txt) with the final values that aapt
# gave them (target/R.txt), as the Android Gradle plugin does. (aapt --extra-packages
# would write every symbol of the app into every library's R: 50 x 2.5 MB of source.)
for syms in "$LIBS"/symbols-*.txt; do
  pkg=${syms##*/symbols-}; pkg=${pkg%.txt}
  mkdir -p "$GEN/${pkg//.//}"
  awk -v pkg="$pkg" '
    FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; typ[k] = $1; next }
    ($2 " " $3) in val && !(($2 " " $3) in done) {
      k = $2 " " $3; done[k] = 1
      if (!($2 in body)) order[++n] = $2
      body[$2] = body[$2] "    public static final " typ[k] " " $3 " = " val[k] ";\n"
    }
    END {
      print "package " pkg ";\n\npublic final class R {"
      for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
      print "}"
    }' "$OUT/R.txt" "$syms" > "$GEN/${pkg//.//}/R.java"
done

# the three keys Robolectric 4.18.1 reads (assets are read from the .ap_)
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
