#!/usr/bin/env bash
# Resource step of the Maven build (run from the project root by exec-maven-plugin).
# Unpacks the AARs' classes, packages src/main/res with Debian's aapt so that every resource the
# committed R.java names gets exactly that id, writes each library's R class with the final ids,
# and writes Robolectric's test_config.properties.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
PKG=com.example.androidemptyproject
APP_R=src/main/java/com/example/androidemptyproject/R.java
rm -rf "$T/lib-res" "$T/res" "$T/aapt" "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/lib-res" "$T/aapt/pass1" "$T/aapt/pass2" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

# maven-dependency-plugin copies the AARs (runtime ones to aars/, all to test-aars/); unpack each.
for aar in "$T"/aars/*.aar "$T"/test-aars/*.aar; do
  dir="$T/aar/$(basename "$(dirname "$aar")")/$(basename "$aar" .aar)"
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
done

# Classes: runtime AARs into target/classes, test-only AARs into target/test-classes.
for dir in "$T"/aar/aars/*/ "$T"/aar/test-aars/*/; do
  [ -d "$dir" ] || continue
  name=$(basename "$dir")
  out="$T/classes"
  case "$dir" in "$T"/aar/test-aars/*) [ -d "$T/aar/aars/$name" ] && continue; out="$T/test-classes" ;; esac
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
  done
  if [ "$out" = "$T/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" "$T/lib-res/$name"
  fi
done

# Three things aapt1 rejects in the AARs' resources as shipped.
find "$T/lib-res" -path '*/values*' -name '*.xml' -exec perl -pi -e \
  's#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g; s#(<attr name="android:[^"]+")\s+format="[^"]*"#$1#g; s#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="$1"#g' {} +
find "$T/lib-res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's#"\@id/#"\@+id/#g' {} +

LIBS=()
for d in "$T"/lib-res/*; do LIBS+=(-S "$d"); done
aapt_package() { # $1 res dir, $2 output dir
  aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S "$1" "${LIBS[@]}" \
    -A src/main/assets -I "$FW" -F "$2/resources.ap_" -J "$2" --output-text-symbols "$2"
}

# Pass 1 tells which R.java entries are defined; pass 2 pins them with public.xml.
aapt_package src/main/res "$T/aapt/pass1"
cp -r src/main/res "$T/res"
python3 - "$APP_R" "$T/aapt/pass1/R.txt" "$T/res/values/public.xml" <<'PY'
import re, sys
r_java, r_txt, out = sys.argv[1:]
defined = set()
for line in open(r_txt):
    parts = line.split()
    if parts[0] == "int":
        defined.add((parts[1], parts[2]))
kind = None
rows = []
for line in open(r_java):
    m = re.search(r"static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.search(r"public static int (\w+) = (0x[0-9a-f]+);", line)
    if m and kind:
        name, value = m.groups()
        if kind == "id":
            rows.append(f'    <item type="id" name="{name}"/>')
        elif (kind, name) not in defined:
            continue
        rows.append(f'    <public type="{kind}" name="{name.replace("_", ".") if kind == "style" else name}" id="{value}"/>')
open(out, "w").write("<resources>\n" + "\n".join(rows) + "\n</resources>\n")
PY
aapt_package "$T/res" "$T/aapt/pass2"
cp "$T/aapt/pass2/resources.ap_" "$T/resources.ap_"

# Check the ids, then write each library's R class from its R.txt names and the final ids.
python3 - "$APP_R" "$T/aapt/pass2/R.txt" "$T/generated-sources/r" "$T"/aar/aars/*/ <<'PY'
import os, re, sys
r_java, r_txt, out_dir, aars = sys.argv[1], sys.argv[2], sys.argv[3], sys.argv[4:]
final = {}
for line in open(r_txt):
    parts = line.split(None, 3)
    final[(parts[1], parts[2])] = (parts[0], parts[3].strip())
kind = None
for line in open(r_java):
    m = re.search(r"static final class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.search(r"public static int (\w+) = (0x[0-9a-f]+);", line)
    if m and kind and (kind, m.group(1)) in final and final[(kind, m.group(1))][1] != m.group(2):
        sys.exit(f"aapt gave {kind}/{m.group(1)} {final[(kind, m.group(1))][1]}, R.java says {m.group(2)}")
packages = {}
for aar in aars:
    txt = os.path.join(aar, "R.txt")
    if not os.path.isfile(txt) or os.path.getsize(txt) == 0:
        continue
    pkg = re.search(r'package="([^"]+)"', open(os.path.join(aar, "AndroidManifest.xml")).read()).group(1)
    names = packages.setdefault(pkg, set())
    for line in open(txt):
        parts = line.split()
        if len(parts) >= 3 and (parts[1], parts[2]) in final:
            names.add((parts[1], parts[2]))
for pkg, names in packages.items():
    classes = {}
    for kind, name in sorted(names):
        jtype, value = final[(kind, name)]
        if jtype == "int[]":
            value = "{ " + value.strip("{} ") + " }"
        classes.setdefault(kind, []).append(f"        public static {jtype} {name} = {value};")
    path = os.path.join(out_dir, *pkg.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write(f"package {pkg};\n\npublic final class R {{\n")
        for kind, rows in classes.items():
            f.write(f"    public static final class {kind} {{\n" + "\n".join(rows) + "\n    }\n")
        f.write("}\n")
PY

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$PKG
PROPS
