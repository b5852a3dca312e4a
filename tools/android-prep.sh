#!/bin/sh
# Turns the AARs that Maven copied to target/aar into what a plain JVM build can use:
#  - every classes.jar (and libs/*.jar) unpacked into target/classes (test-scope AARs: target/test-classes),
#    which kotlinc, javac and surefire already have on their class paths;
#  - one resource apk (aapt v1) from src/main/res plus every AAR's res/, with R.java for each AAR's package
#    (target/generated-sources/aapt); the app's own R.java is the committed one (ids pinned by public.xml);
#  - com/android/tools/test_config.properties, which tells Robolectric where the apk and manifest are;
#  - target/src-main: the sources kotlinc compiles, src/main/java less the files named in
#    tools/excluded-sources.txt (links to the files themselves; the README says why each stays out).
set -eu
cd "$(dirname "$0")/.."
SRC=target/src-main; APPDIR=com/velvoza/app
rm -rf "$SRC"; mkdir -p "$SRC"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' tools/excluded-sources.txt | sed "s|^|./$APPDIR/|" > target/excluded.txt
(cd src/main/java && find . -type f -name '*.kt' -o -type f -name '*.java') | sort | grep -vxF -f target/excluded.txt | while read -r f; do
  mkdir -p "$SRC/$(dirname "$f")"; ln -s "$PWD/src/main/java/$f" "$SRC/$f"
done
T=target; X=$T/aar-x; GEN=$T/generated-sources/aapt; CFG=$T/test-classes/com/android/tools
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "need Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2; exit 1; }
rm -rf "$X" "$GEN"; mkdir -p "$X" "$GEN" "$T/classes" "$CFG"
RES=""; PKGS=""
[ -d src/main/res ] && RES="-S src/main/res"
mkdir -p "$T/aar" "$T/aar-test" "$T/test-classes"
for f in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
  [ -f "$f" ] || continue
  case "$f" in "$T"/aar-test/*) OUT=$T/test-classes ;; *) OUT=$T/classes ;; esac   # test-scope AARs stay off main's class path
  d="$X/$(basename "$f" .aar)"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -Z1 "$j" | grep -v -e '/$' -e '^META-INF/MANIFEST.MF$' >> "$X/entries.txt"; unzip -qo "$j" -d "$OUT"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 knows the framework of API 29 only: drop attributes added later (lStar: API 31)
    grep -rl 'android:lStar' "$d/res" | xargs -r sed -i '/android:lStar/d'
    # aapt v1 reads <item type="id" name=".."/>, not aapt2's <id name=".."/>
    grep -rl '<id name=' "$d/res" | xargs -r sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g'
    RES="$RES -S $d/res"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] && [ -s "$d/R.txt" ] && PKGS="$PKGS:$pkg"
done
# the class jars share one folder: a name in two of them would shadow silently, so stop instead
DUP=$(sort "$X/entries.txt" | uniq -d | head -n 20)
[ -z "$DUP" ] || { echo "android-prep: the same entry is in two AARs (align their versions in pom.xml):" >&2; echo "$DUP" >&2; exit 1; }
ASSETS=src/main/assets; [ -d "$ASSETS" ] || { ASSETS=$T/no-assets; mkdir -p "$ASSETS"; }
# aapt v1 knows the framework of API 29 only: its copy of the manifest drops the API 31+ attributes
mkdir -p "$T/aapt"; sed -e 's/ *android:dataExtractionRules="[^"]*"//' -e 's/ *android:localeConfig="[^"]*"//' src/main/AndroidManifest.xml > "$T/aapt/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$T/aapt/AndroidManifest.xml" \
  $RES -A "$ASSETS" -I "$FRAMEWORK" -F "$T/resources.ap_" \
  -J "$GEN" --output-text-symbols "$T" --extra-packages "${PKGS#:}"
rm -f "$GEN/com/velvoza/app/R.java" "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"   # the committed R.java is the app's R
cat > "$CFG/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$ASSETS
android_custom_package=com.velvoza.app
PROPS
