#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpacks each AAR (its classes.jar into
# target/classes), then aapt makes R for the app and for every library package, and the resource
# package (target/app.ap_) that Robolectric loads. $1: the framework-res.apk to compile against.
set -e
cd "$(dirname "$0")"
mkdir -p target/aar target/classes target/generated-sources/r
res= pkgs=
for f in target/aars/*.aar; do
    d=target/aar/$(basename "$f" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && (cd "$d" && jar xf "../../aars/$(basename "$f")")
        [ -f "$d/classes.jar" ] && (cd target/classes && jar xf "../../$d/classes.jar")
    fi
    if [ -d "$d/res" ]; then
        res="$res -S $d/res"
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -A src/main/assets -I "$1" -J target/generated-sources/r -F target/app.ap_ \
    --extra-packages "${pkgs#:}"
