#!/bin/sh
# Run by Maven before compiling: unpacks each AAR that target/aar holds, puts its classes on the class
# path (androidx.test ones on the test class path), makes R and target/resources.ap_ with Debian's
# aapt, and points Robolectric at the manifest and that resource apk.
set -e
target=$PWD/target
res=""
packages=""
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    case $(basename "$aar") in
        androidx.*) classes=$target/test-classes ;;
        *)
            classes=$target/classes
            [ -d "$dir/res" ] && res="$res -S $dir/res"
            packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
            ;;
    esac
    mkdir -p "$classes"
    (cd "$classes" && jar xf "$dir/classes.jar")
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --extra-packages "${packages#:}"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.garlerio.bloodywoundsphotoeditor
EOF
