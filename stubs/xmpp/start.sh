#!/bin/sh
# Brings up the stand-in for the app's XMPP server: one ejabberd for this machine (ejabberd.yml, c2s on 0.0.0.0:5222),
# unless it is already running, with the key and certificate of the app build's keystore (a node without this host,
# e.g. the package's own service, is stopped first); then makes that keystore (the JVM's trust store) trust the
# certificate the running server shows, so tests from several trees can share the one server.
# usage: start.sh <workdir (spool and logs)> <stand-in.jks>
set -e
dir=$1; jks=$2
if ! ejabberdctl registered_vhosts 2>/dev/null | grep -qx xmpp-host.example; then
  if ejabberdctl status >/dev/null 2>&1; then ejabberdctl stop && ejabberdctl stopped; fi
  mkdir -p "$dir"
  keytool -importkeystore -noprompt -srckeystore "$jks" -srcstorepass changeit -srcalias stand-in -destkeystore "$dir/stand-in.p12" \
    -deststoretype PKCS12 -deststorepass changeit >/dev/null 2>&1
  openssl pkcs12 -in "$dir/stand-in.p12" -passin pass:changeit -nodes -out "$dir/stand-in.pem"
  rm "$dir/stand-in.p12"
  chown -R ejabberd: "$dir"
  ejabberdctl --config "$(cd "$(dirname "$0")" && pwd)/ejabberd.yml" --ctl-config /dev/null --logs "$dir" --spool "$dir" start
  ejabberdctl started
fi
keytool -delete -alias xmpp -keystore "$jks" -storepass changeit >/dev/null 2>&1 || true
openssl x509 -in "$dir/stand-in.pem" | keytool -importcert -noprompt -alias xmpp -keystore "$jks" -storepass changeit >/dev/null 2>&1
