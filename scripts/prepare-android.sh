#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml): unpacks the Android libraries (AARs)
# that maven-dependency-plugin copied to target/aars, puts their classes into target/classes,
# links the app's and the libraries' resources with Debian's aapt into target/resources.ap_
# (the resource package Robolectric loads) and writes R.java for the app and for each library.
set -euo pipefail
framework_res="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
target="$root/target"
aars="$target/aars"
unpacked="$target/aar-unpacked"
gen="$target/generated-sources/r"
app_package=com.pridevio.progress

mkdir -p "$unpacked" "$target/classes" "$gen"
res_args=()
packages=()
for aar in "$aars"/*.aar; do
    name="$(basename "$aar" .aar)"
    dir="$unpacked/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$target/classes"
        done
        if [ -d "$dir/res" ]; then
            # aapt (v1) does not read three forms that AAPT2 accepts
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
                -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
            find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    [ -n "$pkg" ] && [ "$pkg" != "$app_package" ] && packages+=("$pkg")
done

rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res_args[@]}" \
    -I "$framework_res" \
    -J "$gen" -F "$target/resources.ap_"

# The app's R with nested classes that each library's R extends, so that library code finds its
# resources under its own package.
app_r="$gen/${app_package//.//}/R.java"
sed -i 's/public static final class/public static class/' "$app_r"
classes="$(sed -n 's/^ *public static class \([a-z_]*\) {.*/\1/p' "$app_r")"
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u); do
    out="$gen/${pkg//.//}/R.java"
    mkdir -p "$(dirname "$out")"
    {
        echo "package $pkg;"
        echo "public final class R {"
        for c in $classes; do
            echo "    public static final class $c extends $app_package.R.$c {}"
        done
        echo "}"
    } > "$out"
done

# Where Robolectric finds the manifest and the resource package
config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$app_package
PROPS
