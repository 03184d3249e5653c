#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources.
# $1 = project basedir, $2 = build dir (target), $3 = application package
set -euo pipefail
BASE=$1; T=$2; APP_PKG=$3
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK (apt-get install android-framework-res)" >&2; exit 1; }
# extra R packages the app code imports (besides the app package)
EXTRA_APP_PKGS="com.vellarex.user:com.vellarex.ibd.smart.model.custom.bus:com.vellarex.ibd.smart.model.xian.iccard:com.vellarex.ibd.base.model:com.vellarex.model.pay"

python3 "$BASE/scripts/prepare-sources.py" "$BASE" "$T"
A=$T/android; mkdir -p "$A" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
# unzip exits 11 when an -x pattern matched nothing: not an error here
uz() { unzip -qo "$@" 2>/dev/null || [ $? -eq 11 ]; }
# 1. classes of every AAR -> target/classes (so they are on compile + test class path)
RES_ARGS=(); LIB_PKGS=()
mkdir -p "$T/aars"
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  [ -d "$T/aars/$n" ] || { mkdir -p "$T/aars/$n"; unzip -qo "$f" -d "$T/aars/$n"; }
done
for d in $(ls -d "$T"/aars/*/ | sort); do
  d=${d%/}
  if [ ! -f "$d/.classes-done" ]; then
    if [ -f "$d/classes.jar" ]; then uz "$d/classes.jar" -x 'META-INF/MANIFEST.MF' 'META-INF/*.version' -d "$T/classes"; fi
    for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then uz "$j" -x 'META-INF/MANIFEST.MF' -d "$T/classes"; fi; done
    touch "$d/.classes-done"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # sanitized copy of the library res (see sanitize-res.py)
    RES_ARGS+=(-S "$A/libres/$(basename "$d")")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    LIB_PKGS+=("$pkg")
  fi
done
python3 "$BASE/scripts/sanitize-res.py" "$FRAMEWORK" "$T/aars" "$A/libres"
# 2. aapt: one resource table for app + all libraries
cp "$BASE/src/main/AndroidManifest.xml" "$A/AndroidManifest.xml"
rm -rf "$T/generated-sources/r" "$A/gen"; mkdir -p "$T/generated-sources/r" "$A/gen"
set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$A/AndroidManifest.xml" -I "$FRAMEWORK" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" -A "$BASE/src/main/assets" \
  -J "$A/gen" --output-text-symbols "$A" \
  -F "$A/resources.ap_"
set +x
# R.java for the app + extra app packages (all symbols) and each library package (its R.txt symbols)
python3 "$BASE/scripts/gen-r.py" "$A/R.txt" "$A/removed-styleable-attrs.txt" "$T/aars" "$T/generated-sources/r" "$APP_PKG:$EXTRA_APP_PKGS"
# 3. tell Robolectric where the binary resources are
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$A/AndroidManifest.xml
android_resource_apk=$A/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-prepare: $(ls "$T"/aars | wc -l) AARs, ${#LIB_PKGS[@]} with res, R packages: $(find "$T/generated-sources/r" -name R.java | wc -l)"
