#!/usr/bin/env bash
# Build step run by Maven at generate-sources, from the project folder. It unpacks the AARs that
# Maven copied to target/aar/main and target/aar/test, puts their classes where javac, kotlinc and
# surefire find them, and compiles the app's resources together with the libraries' through
# Debian's aapt into target/resources.ap_, which Robolectric reads, plus R classes for the
# libraries' packages. The app's own R classes are the hand-written ones under src/main/java.
# Usage: android-resources.sh FRAMEWORK_RES_APK
set -euo pipefail
framework=$1
target=target
unpacked=$target/aar/unpacked
rm -rf "$unpacked" "$target/generated-sources/r"
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# Unpacks one AAR and its classes; prints the folder it went to.
unpack() { # aar classes-folder
  local dir=$unpacked/$(basename "$1" .aar) jar
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$2"
  done
  echo "$dir"
}

# aapt 1 rejects some forms that newer tools write; rewrite the unpacked copies.
patch_res() { # res folder
  rm -rf "$1"/*-v31
  find "$1" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"( )?/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
  find "$1" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
}

res_dirs=()
packages=()
for aar in "$target"/aar/main/*.aar; do
  dir=$(unpack "$aar" "$target/classes")
  if [ -d "$dir/res" ]; then
    patch_res "$dir/res"
    # material's resources override those of the libraries it builds on, so they come first.
    case "$aar" in
      */material-*) res_dirs=(-S "$dir/res" "${res_dirs[@]}") ;;
      *) res_dirs+=(-S "$dir/res") ;;
    esac
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in "$target"/aar/test/*.aar; do
  unpack "$aar" "$target/test-classes" > /dev/null
done

extra=$(IFS=:; echo "${packages[*]:1}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" -A src/main/assets \
  -I "$framework" -F "$target/resources.ap_" -J "$target/generated-sources/r" \
  --custom-package "${packages[0]}" --extra-packages "$extra"
