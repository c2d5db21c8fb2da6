#!/bin/sh
# Makes the TLS files of the vendor stand-in server (stubs/java/vendorstub/VendorServer.java):
#   vendor-keystore.p12   self-signed key and certificate for *.social.sdkvendor.example
#                         (SANs manifest./analytics.social.sdkvendor.example, localhost), 3650 days
#   vendor-truststore.p12 that certificate alone, for -Djavax.net.ssl.trustStore
# Both are PKCS12 with password "changeit". Run from anywhere: sh stubs/make-certs.sh
set -e
cd "$(dirname "$0")"
rm -f vendor-keystore.p12 vendor-truststore.p12 vendor.crt
keytool -genkeypair -alias vendor -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=*.social.sdkvendor.example" \
    -ext "SAN=dns:manifest.social.sdkvendor.example,dns:analytics.social.sdkvendor.example,dns:localhost" \
    -storetype PKCS12 -keystore vendor-keystore.p12 -storepass changeit
keytool -exportcert -alias vendor -keystore vendor-keystore.p12 -storepass changeit -file vendor.crt
keytool -importcert -noprompt -alias vendor -file vendor.crt \
    -storetype PKCS12 -keystore vendor-truststore.p12 -storepass changeit
rm -f vendor.crt
