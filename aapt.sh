#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (their classes into the class folders, their res/ for aapt),
# then has aapt make R for the app, the demo's R packages and each AAR's package, and the resource apk.
set -e
cd "$(dirname "$0")/target"
rm -rf aar-res && mkdir -p aar-res classes test-classes generated-sources/r
res=() packages=(com.sample.demo com.demo.app)
unpack() { # aar, class folder
    local dir=aar-res/$(basename "$1" .aar)
    mkdir -p "$dir" && (cd "$dir" && jar xf "../../$1")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$2" && jar xf "../$jar")
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' "$dir"/res/values*/*.xml 2>/dev/null || true
        res+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
}
for aar in aars/*.aar; do unpack "$aar" classes; done
for aar in test-aars/*.aar; do
    [ -f "aars/$(basename "$aar")" ] || unpack "$aar" test-classes
done
assets=()
[ -d ../src/main/assets ] && assets=(-A ../src/main/assets)
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F tcpz.ap_
