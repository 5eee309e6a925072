#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the classes of the AARs that copy-dependencies left in
# target/aars on the class path, makes R and the resources apk with Debian's aapt, and makes the
# stand-in servers' self-signed certificate.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aar"

res_args=()
packages=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    # Robolectric's own AARs belong to the tests only.
    case "$name" in androidx.test.*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    -A src/main/assets \
    -I "$FRAMEWORK" \
    --extra-packages "$extra" \
    -J "$T/generated-sources/r" \
    -F "$T/app.apk"

# The stand-ins serve HTTPS as blog.example and questions.example: their key, and a trust store
# holding its certificate for the app's JVM.
S="$T/stubs"
if [ ! -f "$S/truststore.p12" ]; then
    mkdir -p "$S"
    keytool -genkeypair -alias blog -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=blog.example" -ext "SAN=dns:blog.example,dns:questions.example" \
        -keystore "$S/keystore.p12" -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -alias blog -keystore "$S/keystore.p12" -storepass changeit -file "$S/blog.cer"
    keytool -importcert -noprompt -alias blog -file "$S/blog.cer" \
        -keystore "$S/truststore.p12" -storetype PKCS12 -storepass changeit
fi
