#!/usr/bin/env bash
# Run once (its output is committed): makes the project's own RSA key pair for the encrypted
# channel ("encrypt wall") with openssl.
#   stubs/server/data/sealkey.pem      the private half (PKCS#8), kept by the stand-in server, which
#                                      opens the sealed AES key and IV of each request with it
#   stubs/server/data/sealkey.pub.txt  the public half as a PUBLICKEYBLOB (06 02 0000, 0xA400,
#                                      "RSA1", bit length, exponent, little-endian modulus) in Base64:
#                                      the form PublicKeyLoader / RsaKeyParser read; it stands in the
#                                      app's seal-key constants (ReportEncoder.sealKey,
#                                      SogouEncryptTool / SogouUrlEncrypt / SogouEncrypt
#                                      SOGOU_RSA_PUBLIC_KEY, encryptwall.SogouUrlEncrypt.keyTable)
# Usage: standin-sealkey.sh [basedir] [--force]
set -euo pipefail
base=${1:-$(dirname "$0")/..}
cd "$base"
data=stubs/server/data
if [ -f "$data/sealkey.pem" ] && [ "${2:-}" != "--force" ]; then
  echo "$data/sealkey.pem exists: the app's constants hold its public half (--force makes a new pair)" >&2
  exit 1
fi
mkdir -p "$data"
openssl genpkey -algorithm RSA -pkeyopt rsa_keygen_bits:2048 -out "$data/sealkey.pem" 2>/dev/null
openssl rsa -in "$data/sealkey.pem" -pubout -outform MSBLOB 2>/dev/null | base64 -w0 > "$data/sealkey.pub.txt"
echo >> "$data/sealkey.pub.txt"
cat "$data/sealkey.pub.txt"
