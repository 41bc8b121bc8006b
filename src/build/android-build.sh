#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, from the project basedir:
#   bash src/build/android-build.sh ${project.build.directory} ${java.home}
# Input: $1/aars.txt, written just before by `dependency:list` (every AAR dependency of every
# scope, with its absolute path in the local repository, in Maven's resolution order).
#  1. unpacks each AAR to $1/aar/<name>/ and its classes.jar (+ libs/*.jar) into $1/classes,
#     which Maven puts on every class path (compile, test, exec:exec);
#  2. rewrites three aapt2-only constructs in library resources so that aapt v1 accepts them;
#  3. runs aapt v1: R.java for the app, the extra packages and each library package into
#     $1/generated-sources/aapt (added as a source root by exec-maven-plugin), and the binary
#     resource APK $1/app-res.ap_ that Robolectric loads (src/test/resources/com/android/tools/
#     test_config.properties);
#  4. compiles stubs/native/*.c (the stand-in of ProxyHelper's library) into $1/native/lib<name>.so (JNI; '_' in <name> becomes '-').
set -euo pipefail
T=$1
JAVA_HOME=${2:-${JAVA_HOME:-}}
APP_PACKAGE=com.lantador.hulavpn
EXTRA_PACKAGES=com.albevo.common:com.albevo.rate
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk   # API 29
command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ] ||
  { echo "needs Debian packages: apt-get install -y aapt android-framework-res" >&2; exit 1; }

aars=$(grep -o '/.*\.aar' "$T/aars.txt")
if [ "$aars" != "$(cat "$T/aar/list.txt" 2>/dev/null)" ]; then
  # first build, or the AAR set changed: start over (javac then recompiles the app classes)
  rm -rf "$T/aar" "$T/classes"
  mkdir -p "$T/aar" "$T/classes"
  while read -r aar; do
    d=$T/aar/$(basename "$aar" .aar)
    mkdir -p "$d" && (cd "$d" && "$JAVA_HOME/bin/jar" xf "$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then j=$(realpath "$j"); (cd "$T/classes" && "$JAVA_HOME/bin/jar" xf "$j"); fi
    done
    if [ -d "$d/res" ]; then
      # aapt v1 knows no <id name=".."/> shorthand, rejects format= on android: attributes
      # in a styleable, and forward references to ids that are declared later (@id/ -> @+id/)
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)" ?/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
      find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  done <<< "$aars"
  echo "$aars" > "$T/aar/list.txt"
fi

res_dirs=(-S src/main/res)           # first -S wins: the app overrides its libraries
packages=$EXTRA_PACKAGES
while read -r aar; do
  d=$T/aar/$(basename "$aar" .aar)
  [ -d "$d/res" ] && res_dirs+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then         # the library's code refers to <its package>.R
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done <<< "$aars"

gen=$T/generated-sources/aapt
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res_dirs[@]}" \
  -I "$FRAMEWORK_RES" --custom-package "$APP_PACKAGE" --extra-packages "$packages" \
  -J "$gen" -F "$T/app-res.ap_"

mkdir -p "$T/tmp"
for c in stubs/native/*.c; do
  [ -f "$c" ] || continue
  mkdir -p "$T/native"
  name=$(basename "$c" .c)
  gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$T/native/lib${name//_/-}.so" "$c"
done
