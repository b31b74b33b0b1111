#!/usr/bin/env bash
# Run by Maven (generate-test-resources): the stand-in backend's HTTPS key, its certificate naming every https host that
# the code calls, and a trust store holding that certificate (surefire's -Djavax.net.ssl.trustStore). Made anew when
# the list of hosts changes.
set -euo pipefail
T=${1:-target}/standin
hosts=$(grep -rhoE 'https://[A-Za-z0-9.-]+' src/main/java stubs/server | sed 's#https://#dns:#' | sort -u | paste -sd, -)
[ -f $T/trust.p12 ] && [ "$(cat $T/hosts 2>/dev/null)" = "$hosts" ] && exit 0
mkdir -p $T; rm -f $T/server.p12 $T/trust.p12
keytool -genkeypair -keystore $T/server.p12 -storetype PKCS12 -storepass standin -alias standin -keyalg RSA \
  -keysize 2048 -validity 3650 -dname CN=standin -ext "SAN=$hosts"
keytool -exportcert -keystore $T/server.p12 -storepass standin -alias standin -file $T/standin.cer
keytool -importcert -noprompt -keystore $T/trust.p12 -storetype PKCS12 -storepass standin -alias standin -file $T/standin.cer
echo "$hosts" > $T/hosts
