#!/usr/bin/env bash
# Called by exec-maven-plugin before the tests:  standin-cert.sh <basedir> <output dir>
# Makes with the JDK's keytool, for the stand-in server of stubs/server:
#   <out>/server.p12  a local CA and a leaf certificate it signed, naming every host of
#                     stubs/server/data/hosts.txt; the stand-in answers TLS with it
#   <out>/trust.p12   the CA alone; surefire's argLine gives it as javax.net.ssl.trustStore
# Both stores have the password "standin". Made again only when hosts.txt changed.
set -euo pipefail
base=${1:-$(dirname "$0")/..}
cd "$base"
out=${2:-target/standin}
hosts=stubs/server/data/hosts.txt
if [ -f "$out/server.p12" ] && [ "$out/server.p12" -nt "$hosts" ]; then
  exit 0
fi
rm -rf "$out"; mkdir -p "$out"
pass=standin
log=$out/keytool.log
trap 'cat "$log" >&2' ERR
kt() { keytool -storetype PKCS12 -storepass "$pass" "$@" >>"$log" 2>&1; }
san=$(grep -v '^#' "$hosts" | sed '/^$/d; s/^/dns:/' | paste -sd, -)

kt -genkeypair -keystore "$out/ca.p12" -alias ca -keyalg RSA -keysize 2048 -validity 3650 \
   -dname "CN=Stand-in server CA" -ext bc:c
kt -exportcert -keystore "$out/ca.p12" -alias ca -rfc -file "$out/ca.pem"

kt -genkeypair -keystore "$out/server.p12" -alias server -keyalg RSA -keysize 2048 -validity 3650 \
   -dname "CN=stand-in server"
kt -certreq -keystore "$out/server.p12" -alias server -file "$out/server.csr"
kt -gencert -keystore "$out/ca.p12" -alias ca -infile "$out/server.csr" -outfile "$out/server.pem" -rfc \
   -validity 3650 -ext "SAN=$san" -ext KU=digitalSignature,keyEncipherment -ext EKU=serverAuth
kt -importcert -keystore "$out/server.p12" -alias ca -file "$out/ca.pem" -noprompt
kt -importcert -keystore "$out/server.p12" -alias server -file "$out/server.pem"

kt -importcert -keystore "$out/trust.p12" -alias standin-ca -file "$out/ca.pem" -noprompt
rm -f "$out/ca.p12" "$out/server.csr"
echo "standin-cert: $(grep -vc '^#' "$hosts") host names in $out/server.p12"
