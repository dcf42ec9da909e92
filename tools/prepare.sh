#!/usr/bin/env bash
# Build step run by Maven (generate-sources): gathers the sources that are in the
# build, puts the AARs' classes on the class path, and turns the resources into R
# classes and a resource APK that Robolectric reads.
#   tools/prepare.sh <build dir>   (Maven passes ${project.build.directory})
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
T=$(mkdir -p "$1" && cd "$1" && pwd)
cd "$root"

# 1. sources: src/main/java less the files listed in tools/excluded.txt, plus the stand-ins in stubs/
src="$T/included-src"
rm -rf "$src" "$T/classes/com/rensafen" "$T/classes/uk"  # no stale classes of the app
mkdir -p "$src" "$T/classes"
cp -r src/main/java/. "$src/"
{ grep -v '^\s*\(#\|$\)' "${EXCLUDED_LIST:-tools/excluded.txt}" || true; } | sed 's/\s*$//' | (cd "$src" && xargs -r rm -f --)
for d in stubs/*/; do
  [ -d "$d" ] || continue
  (cd "$d" && find . -name '*.java' -o -name '*.kt') | while read -r f; do
    mkdir -p "$src/$(dirname "$f")"; cp "$d/$f" "$src/$f"; done
  (cd "$d" && find . -type f ! -name '*.java' ! -name '*.kt' ! -name '*.md') | while read -r f; do
    mkdir -p "$T/classes/$(dirname "$f")"; cp "$d/$f" "$T/classes/$f"; done
done

# 1b. Kotlin 1.2 rejects the Kotlin 1.9 module files that Robolectric's android-all jar carries
# (META-INF/*.kotlin_module), so every Kotlin file would fail; they are taken out of the jar in the
# local repository (its classes stay as they are).
for j in "${M2_REPO:-$HOME/.m2/repository}"/org/robolectric/android-all/*/android-all-*.jar; do
  if [ -f "$j" ] && unzip -l "$j" 'META-INF/*.kotlin_module' >/dev/null 2>&1; then
    cp "$j" "$j.tmp$$" && zip -q -d "$j.tmp$$" 'META-INF/*.kotlin_module' && mv -f "$j.tmp$$" "$j" || rm -f "$j.tmp$$"
  fi
done

# 2. AARs (copied to $T/aar by Maven): classes.jar and libs/*.jar onto the class path, res/ and assets/ to aapt
stamp="$T/aars/.done"
if [ ! -f "$stamp" ] || [ -n "$(find "$T/aar" -newer "$stamp" -name '*.aar' 2>/dev/null)" ]; then
  rm -rf "$T/aars"; mkdir -p "$T/aars"
  for a in "$T"/aar/*.aar; do
    n=$(basename "$a" .aar); mkdir -p "$T/aars/$n"
    unzip -q -o "$a" -d "$T/aars/$n"
    for j in "$T/aars/$n/classes.jar" "$T/aars/$n"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qq -o "$j" -d "$T/classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
  done
  touch "$stamp"
fi

# 3. resources: R for the app and for every library package, and the resource APK
res_args=(); pkgs=(com.facebook com.rensafen.mercari)
for d in "$T"/aars/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    pkgs+=("$p")
  fi
done
gen="$T/generated-sources/r"; rm -rf "$gen"; mkdir -p "$gen"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
for d in "$T"/aars/*/assets; do [ -d "$d" ] && assets+=(-A "$d"); done
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
(cd "$gen" && find . -name R.java) | while read -r f; do mkdir -p "$src/$(dirname "$f")"; cp "$gen/$f" "$src/$f"; done
mkdir -p "$T/classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_custom_package=uk.mercariapp.mercari\n' "$T/resources.ap_" \
  > "$T/classes/com/android/tools/test_config.properties"
