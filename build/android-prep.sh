#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after dependency:copy-dependencies put every
# AAR (transitive too) under target/aar-files/<scope>/.
#  1. unzip each AAR to target/aar/<scope>/<groupId.artifactId>/
#  2. put its classes on the class path: classes.jar (+ libs/*.jar) of compile-scope AARs into
#     target/classes, of test-scope AARs (androidx.test:monitor, ...) into target/test-classes
#  3. aapt: R.java for the app and for every AAR's package (--extra-packages), and
#     target/resources.ap_ (binary resources Robolectric loads via test_config.properties)
# Args: <project basedir> <project build directory> <the app's other R packages, colon-separated>
set -euo pipefail
BASE=$1
OUT=$2
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt  >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip missing: apt-get install unzip" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

res_args=(-S "$BASE/src/main/res")   # app first: the leftmost -S wins on a clash
pkgs=(${3//:/ })
for scope in compile test; do
  case $scope in compile) classes=$OUT/classes ;; test) classes=$OUT/test-classes ;; esac
  mkdir -p "$classes"
  for aar in "$OUT/aar-files/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$OUT/aar/$scope/$(basename "$aar" .aar)
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      rc=0
      msg=$(unzip -qqo "$jar" -x 'META-INF/*' -d "$classes" 2>&1) || rc=$?
      # 11 = nothing to extract (support-v4 28's classes.jar holds only META-INF)
      if [ "$rc" -ne 0 ] && [ "$rc" -ne 11 ]; then echo "$msg" >&2; exit "$rc"; fi
    done
    if [ "$scope" = compile ]; then
      [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
      pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
      [ -n "$pkg" ] && pkgs+=("$pkg")
    fi
  done
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
GEN=$OUT/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")

cmd=(aapt package -f -m --auto-add-overlay
     -M "$BASE/src/main/AndroidManifest.xml"
     -I "$FRAMEWORK"
     "${res_args[@]}" "${assets[@]}"
     --extra-packages "$extra"
     -J "$GEN"
     -F "$OUT/resources.ap_")
printf '%q ' "${cmd[@]}" > "$OUT/aapt-command.txt"; echo >> "$OUT/aapt-command.txt"
"${cmd[@]}"
