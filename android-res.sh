#!/bin/sh
# Run by Maven's validate phase: unpacks each AAR dependency, puts its classes in target/classes,
# links the app's and the AARs' resources with aapt (target/app.ap_) and compiles the R classes.
set -e
rm -rf target/aar target/gen
mkdir -p target/aar target/gen target/classes
res="-S src/main/res"
packages=""
for aar in $(sed -n 's/^maven\.dependency\..*\.aar\.path=//p' target/aars.properties); do
    dir=target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res="$res -S $dir/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
    fi
done
aapt p -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res --extra-packages "${packages#:}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/gen -F target/app.ap_
javac -nowarn -d target/classes $(find target/gen -name R.java)
