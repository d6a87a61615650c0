#!/usr/bin/env bash
# Android resource step of the Maven build (run by exec-maven-plugin in generate-sources).
#
#  1. Unpacks every AAR that Maven resolved. The lists come from dependency:build-classpath,
#     in Maven's resolution order: direct dependencies first, then theirs.
#  2. Extracts each AAR's classes.jar (and libs/*.jar) into target/classes (main scope) or
#     target/test-classes (test-only AARs such as androidx.test:monitor), so that javac,
#     kotlinc and surefire see them: Maven never puts an .aar on a classpath itself.
#  3. Runs aapt over the app's res plus every library's res (app first = highest priority,
#     --auto-add-overlay), which writes R.java for the app package (final ids, all symbols),
#     R.txt with the final ids, and the binary resource apk that Robolectric loads
#     (test_config.properties: android_resource_apk).
#  4. Writes one R.java per library package that has an R.txt in its AAR (AARs ship R.txt,
#     not R.class), holding just the symbols of that library's R.txt with the final ids.
#     (aapt --extra-packages would do it too, but copies the whole table into every package:
#     26 x 2 MB of source for the spike, 4x slower aapt + javac.)
#
# Inputs (environment, set in pom.xml): AAR_MAIN_LIST AAR_TEST_LIST WORK_DIR CLASSES_DIR
#   TEST_CLASSES_DIR R_DIR RES_APK MANIFEST RES_DIR [ASSETS_DIR] FRAMEWORK_APK [JAR_TOOL] [AAPT]
set -euo pipefail

for v in AAR_MAIN_LIST AAR_TEST_LIST WORK_DIR CLASSES_DIR TEST_CLASSES_DIR R_DIR RES_APK \
         MANIFEST RES_DIR FRAMEWORK_APK; do
  [ -n "${!v:-}" ] || { echo "aapt.sh: $v is not set" >&2; exit 2; }
done
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null ||
  { echo "aapt.sh: '$AAPT' not found: apt-get install -y aapt android-framework-res" >&2; exit 2; }
[ -f "$FRAMEWORK_APK" ] ||
  { echo "aapt.sh: $FRAMEWORK_APK missing: apt-get install -y android-framework-res" >&2; exit 2; }

# unzip is ~15x faster than 'jar xf' (one JVM start per archive); jar is the fallback.
if [ "${AAPT_SH_USE_JAR:-0}" != 1 ] && command -v unzip >/dev/null; then
  extract() { unzip -qo "$1" -d "$2"; }
else
  extract() { (cd "$2" && "${JAR_TOOL:-jar}" xf "$1"); }
fi

mkdir -p "$WORK_DIR" "$CLASSES_DIR" "$TEST_CLASSES_DIR" "$R_DIR"

# dependency:build-classpath writes one line, entries separated by ':'
# the list files have no final newline: add one, or `while read` drops the last AAR
list() { if [ -s "$1" ]; then { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; fi; }

# AARs are built with aapt2, whose resource syntax is a superset of what the old aapt reads.
# Rewrite the aapt2-only forms found in AndroidX/Material resources:
#  - <id name="x"/>  ->  <item type="id" name="x"/>
#    (lifecycle >= 2.3, savedstate >= 1.1, ...: "Found tag id where item is expected")
#  - <attr format="f" name="android:x"/> inside a declare-styleable (a use of a framework attr
#    that repeats its format)  ->  <attr name="android:x"/>
#    (constraintlayout 2.x: 'Attribute "android:alpha" has already been defined')
#  - "@id/x" before the "@+id/x" that defines it (aapt2 resolves forward references, aapt
#    does not)  ->  "@+id/x" in layouts, menus, xml...  (material 1.4: "No resource found
#    that matches the given name (at 'checkedButton' with value '@id/material_clock_...')")
normalize_res() {
  [ -d "$1" ] || return 0
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i \
    -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"[[:space:]]*/>#<attr name="\1"/>#g'
  find "$1" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

unpack() {              # unpack <aar>: prints the directory it was unpacked into
  local aar=$1 dir
  # <last group segment>_<file name> keeps names unique, e.g. appcompat_appcompat-1.3.1
  dir="$WORK_DIR/$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")_$(basename "$aar" .aar)"
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    extract "$aar" "$dir"
    normalize_res "$dir/res"
    touch "$dir/.unpacked"
  fi
  echo "$dir"
}

copy_classes() {        # copy_classes <unpacked aar dir> <classes dir>
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    if [ -f "$j" ]; then extract "$j" "$2"; fi
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}

S_ARGS=(-S "$RES_DIR")
A_ARGS=()
if [ -n "${ASSETS_DIR:-}" ] && [ -d "$ASSETS_DIR" ]; then A_ARGS=(-A "$ASSETS_DIR"); fi
LIBS=()                 # unpacked dirs of AARs that have an R.txt
declare -A MAIN=()
while read -r aar; do
  MAIN[$aar]=1
  dir=$(unpack "$aar")
  copy_classes "$dir" "$CLASSES_DIR"
  if [ -d "$dir/res" ]; then S_ARGS+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then LIBS+=("$dir"); fi
done < <(list "$AAR_MAIN_LIST")

while read -r aar; do
  if [ -n "${MAIN[$aar]:-}" ]; then continue; fi
  copy_classes "$(unpack "$aar")" "$TEST_CLASSES_DIR"
done < <(list "$AAR_TEST_LIST")

GEN=$(mktemp -d)
trap 'rm -rf "$GEN"' EXIT
mkdir -p "$(dirname "$RES_APK")" "$GEN/R"

CMD=("$AAPT" package -f -m --auto-add-overlay
     -M "$MANIFEST" -I "$FRAMEWORK_APK" "${S_ARGS[@]}" "${A_ARGS[@]}"
     -J "$GEN/R" --output-text-symbols "$GEN" -F "$RES_APK")
printf '%q ' "${CMD[@]}" > "$WORK_DIR/aapt-command.txt"
"${CMD[@]}" || { echo "aapt.sh: aapt failed; command in $WORK_DIR/aapt-command.txt" >&2; exit 1; }
cp "$GEN/R.txt" "$WORK_DIR/R.txt"

# Library R classes: every symbol of the AAR's R.txt, with the value aapt gave it. AARs that
# share a package (it happens) get one R with the union of their R.txt files.
declare -A PKG_RTXT=()
rm -f "$WORK_DIR/r-missing-symbols.txt"
for dir in "${LIBS[@]}"; do
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] || { echo "aapt.sh: no package in $dir/AndroidManifest.xml" >&2; exit 1; }
  PKG_RTXT[$pkg]="${PKG_RTXT[$pkg]:-} $dir/R.txt"
done
for pkg in "${!PKG_RTXT[@]}"; do
  out="$GEN/R/${pkg//.//}/R.java"
  mkdir -p "$(dirname "$out")"
  # shellcheck disable=SC2086  # word splitting of the R.txt list is intended
  awk -v pkg="$pkg" -v missing_log="$WORK_DIR/r-missing-symbols.txt" '
    FNR == NR {                          # final R.txt: "<int|int[]> <type> <name> <value...>"
      k = $2 " " $3; v = $0
      sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
      val[k] = v; jt[k] = $1; next
    }
    {
      k = $2 " " $3
      if (k in seen) next
      seen[k] = 1
      if (!(k in val)) { missing++; next }
      if (!($2 in body)) { types[++nt] = $2 }
      body[$2] = body[$2] "        public static " jt[k] " " $3 " = " val[k] ";\n"
    }
    END {
      printf "/* Generated by build/aapt.sh from the R.txt of the %s AAR(s) and aapt final ids. */\n", pkg
      printf "package %s;\n\npublic final class R {\n    private R() {}\n", pkg
      for (i = 1; i <= nt; i++)
        printf "    public static final class %s {\n        private %s() {}\n%s    }\n", types[i], types[i], body[types[i]]
      print "}"
      # Normal: symbols of older versions of a dependency the AAR was built against (material
      # 1.4.0 lists appcompat 1.1 drawables that appcompat 1.3 dropped). Logged, not fatal.
      if (missing) printf "%s: %d symbols of its R.txt are not in the final table\n", pkg, missing >> missing_log
    }' "$GEN/R.txt" ${PKG_RTXT[$pkg]} > "$out"
done

# Only touch R.java files whose content changed, so an unchanged build does not make
# maven-compiler-plugin recompile every source file.
(cd "$GEN/R" && find . -name '*.java') | while read -r f; do
  if ! cmp -s "$GEN/R/$f" "$R_DIR/$f"; then
    mkdir -p "$(dirname "$R_DIR/$f")" && cp "$GEN/R/$f" "$R_DIR/$f"
  fi
done
echo "aapt.sh: $(( ${#S_ARGS[@]} / 2 )) res dirs; R.java for the app + ${#PKG_RTXT[@]} library packages"
