#!/bin/bash
# Called by exec-maven-plugin in generate-sources: aapt.sh <target dir> <framework-res.apk>
# 1) unzip each AAR (copied to target/aars by maven-dependency-plugin); unzip its classes.jar (and libs/*.jar) into target/classes
# 2) aapt v1: app res + all AAR res -> R.java (app, its other R packages and library packages, compiled into
#    target/classes) + resources.ap_
# 3) aapt v1 insists that type 0x01 is attr, while the code's anim ids are 0x7f01xxxx and its attr ids 0x7f04xxxx:
#    PublicIds.java writes the code's numbers as public entries with the two types swapped, and SwapTypes.java
#    swaps them back in the linked table, the compiled XML files and R.java.
set -euo pipefail
T="$1"; FW="$2"; B="$(cd "$(dirname "$0")/.." && pwd)"
AARS="$T/aars"; GEN="$T/r-src"; OUT="$T/android"
# the R classes of the project's own packages besides the manifest's
OWN="com.welvotra.sdks.smartvoicekitui:com.welvotra.sdks.smartvoicekitwidgets:com.welvotra.sdks.smartvoicekitaudiorecorder:resources"
mkdir -p "$T/classes" "$GEN" "$OUT"
stamp="$OUT/.stamp"
# skip when nothing changed (res, manifest, AAR set, this step)
if [ -f "$stamp" ] && [ -n "$(ls -A "$GEN")" ] && [ -z "$(find "$B/src/main/res" "$B/src/main/assets" "$B/src/main/AndroidManifest.xml" "$AARS" "$B/build" -newer "$stamp" -print -quit)" ]; then exit 0; fi
resargs=(); pkgs=()
rm -rf "$T/aar-x"; mkdir -p "$T/aar-x"
for a in "$AARS"/*.aar; do
  d="$T/aar-x/$(basename "$a" .aar)"; mkdir -p "$d"
  unzip -qo "$a" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || true
  # aapt v1 compatibility of AAR values: <id name=x/> -> <item type="id" name=x/>;
  # drop format= on android: attrs re-declared inside declare-styleable; a % dimen -> fraction-format item
  [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e '/name="android:/ s# format="[^"]*"##' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%p?)</dimen>#<item type="dimen" name="\1" format="fraction">\2</item>#g' {} +
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
  # resources that need a newer framework than Debian's (API 29) are left out
  [ -d "$d/res" ] && find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\)\(-.*\)?$' -exec rm -rf {} +
  # ExoPlayer 2's UI res are media3-ui's under the same names, with attrs that clash: media3's serve both
  [[ "$d" == *com.google.android.exoplayer.exoplayer-ui ]] && rm -rf "$d/res"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && resargs+=(-S "$d/res")
  # an R class for every library whose R.txt is non-empty (its code or its deps' code reads it)
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
# the app's res, with a public entry for each resource that the code names by number (see 3)
rm -rf "$T/res-link"; cp -r "$B/src/main/res" "$T/res-link"
java "$B/build/PublicIds.java" "$B/src/main/java" "$B/src/main/res" "$T/res-link/values/public_ids.xml"
# aapt v1 fails on an @id/x that comes before its @+id/x (aapt2 allows it): declare every @+id up front
mkdir -p "$T/aar-x/_ids/res/values"
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$B/src/main/res" "$T/aar-x" --include='*.xml' | sed 's#@+id/##' | sort -u \
    | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$T/aar-x/_ids/res/values/ids.xml"
resargs+=(-S "$T/aar-x/_ids/res")
extra=$(IFS=:; echo "$OWN:${pkgs[*]}")
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" \
  -S "$T/res-link" "${resargs[@]}" \
  -I "$FW" -A "$B/src/main/assets" \
  -J "$GEN" --extra-packages "$extra" \
  -F "$OUT/resources.ap_"
java "$B/build/SwapTypes.java" "$OUT/resources.ap_" "$GEN"
# the R classes (about 150 MB of source for all packages) are compiled here, once, onto the class path
javac -J-Xmx4g -nowarn -encoding UTF-8 -d "$T/classes" $(find "$GEN" -name R.java)
cp "$B/src/main/AndroidManifest.xml" "$OUT/AndroidManifest.xml"
touch "$stamp"
