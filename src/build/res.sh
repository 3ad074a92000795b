#!/usr/bin/env bash
# Android resources with Debian's aapt, called by Maven before compiling: unpacks the AAR libraries
# that dependency:copy-dependencies left in target/aar, puts their classes into target/classes (and
# those of target/aar-test, the tests' own, into target/test-classes),
# makes R.java for the app and for each library whose classes use their R, writes the resources
# apk, and tells Robolectric where it is (com/android/tools/test_config.properties).
set -euo pipefail
t=target
rm -rf $t/aar-x && mkdir -p $t/aar-x $t/classes $t/generated-sources/r $t/assets $t/test-classes/com/android/tools
res=(-S src/main/res) pkgs=()
for aar in $t/aar/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes
    done
    if [ -d "$d/res" ]; then
        # aapt 1 reads neither <id name>, nor a format on a platform attr, nor @id before @+id
        find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' -e 's/"@id\//"@+id\//g' {} +
        res+=(-S "$d/res")
    fi
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -a "${p//.//}/R\\$" >/dev/null; then
        pkgs+=("$p")
    fi
done
for aar in $t/aar-test/*.aar; do
    unzip -p "$aar" classes.jar > $t/aar-x/test.jar && unzip -qo $t/aar-x/test.jar -d $t/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $t/generated-sources/r -F $t/calculadora.apk
cat > $t/test-classes/com/android/tools/test_config.properties <<FIN
android_resource_apk=$PWD/$t/calculadora.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$t/assets
android_custom_package=org.fenrator.calculadora_taras
FIN
