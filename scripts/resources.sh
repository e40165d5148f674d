#!/usr/bin/env bash
# The resource step of the build (run by Maven before compiling): unpacks the AARs that
# maven-dependency-plugin copied to target/aars, puts their classes on the class path
# (target/classes), rewrites their res for Debian's aapt 1, compiles them with src/main/res into
# target/resources.ap_, writes the R classes and tells Robolectric where the apk and manifest are.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$root/target
manifest=$root/src/main/AndroidManifest.xml
framework=/usr/share/android-framework-res/framework-res.apk
# Their R classes are committed with the app's code (src/main/java) and keep their ids.
committed_r="androidx.recyclerview com.microsoft.azure.android"

mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
packages=()
res_args=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir/x"
    for jar in "$dir"/x/classes.jar "$dir"/x/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/x/res" ]; then
      cp -r "$dir/x/res" "$dir/res"
      # aapt 1 knows neither <id name>, a format on android: attributes, nor ids used before
      # they are declared.
      find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i \
        -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
        -e 's/"@id\//"@+id\//g'
    fi
    touch "$dir/.done"
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/x/AndroidManifest.xml" | head -n 1)
  case " $committed_r " in
    *" $package "*) ;;
    *) packages+=("$package") ;;
  esac
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
rm -rf "$target/generated-sources/r"/* "$target/resources.ap_"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$manifest" -S "$root/src/main/res" "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra" 2>&1 | grep -v -e 'nothing matches overlay file' -e '^\s*$' || true
[ -f "$target/resources.ap_" ] || { echo "aapt failed" >&2; exit 1; }

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=com.gardanex.ingenium.yourcoaching
EOF

# The download tests' S3 server speaks HTTPS (the S3 client accepts nothing else): a certificate for
# 127.0.0.1, and the trust store that surefire's argLine hands the test JVM.
certificate=$target/test-certificate
if [ ! -f "$certificate/trust.p12" ]; then
  mkdir -p "$certificate"
  openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj /CN=127.0.0.1 -addext subjectAltName=IP:127.0.0.1 \
    -keyout "$certificate/key.pem" -out "$certificate/cert.pem" 2>/dev/null
  keytool -importcert -noprompt -alias s3 -file "$certificate/cert.pem" -keystore "$certificate/trust.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null
fi
