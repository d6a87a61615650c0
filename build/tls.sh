#!/usr/bin/env bash
# Test step of the Maven build: the REST server stand-in's self-signed certificate, a trust
# store holding it, and the hosts file that points the app's server names (and the host of the legislation
# documents, which the stand-in serves in S3's place) at 127.0.0.1.
# Usage: tls.sh <dir> <password>
set -euo pipefail
dir=$1 pass=$2
names="api.auditapp.example.cn api.auditapp.example legislation.s3.amazonaws.com"
mkdir -p "$dir"
if [ ! -f "$dir/truststore.p12" ]; then
  rm -f "$dir/server.p12" "$dir/server.pem"
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=api.auditapp.example.cn" \
    -ext "SAN=dns:api.auditapp.example.cn,dns:api.auditapp.example,dns:*.auditapp.example,dns:legislation.s3.amazonaws.com,ip:127.0.0.1" \
    -keystore "$dir/server.p12" -storetype PKCS12 -storepass "$pass" -keypass "$pass"
  keytool -exportcert -rfc -alias server -keystore "$dir/server.p12" -storepass "$pass" -file "$dir/server.pem"
  keytool -importcert -noprompt -alias server -file "$dir/server.pem" \
    -keystore "$dir/truststore.p12" -storetype PKCS12 -storepass "$pass"
fi
{ echo "127.0.0.1 localhost"; for n in $names; do echo "127.0.0.1 $n"; done; } > "$dir/hosts"
