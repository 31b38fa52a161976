#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar (their classes onto the class path) and links
# the app's resources with those of every AAR through Debian's aapt.
set -e
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
extra=
overlays=
for aar in $t/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/x/$name
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    if [ -f "$t/aar/main/$name.aar" ]; then out=$t/classes; else out=$t/test-classes; fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ -f "$t/aar/main/$name.aar" ] && [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ] || continue
    # aapt v1 rejects bare <id/> values, format= on android: attrs, and forward @id/ references.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    overlays="$overlays -S $dir/res"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ "$package" = androidx.cardview ] || extra="$extra:$package"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $overlays \
    -A src/main/assets -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "${extra#:}"
