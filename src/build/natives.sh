#!/usr/bin/env bash
# Builds the app's native libraries for this machine into <build dir>/native (the tests' and
# the start's java.library.path), and writes <build dir>/keys.properties: the key settings
# handed to the tests' environment. A key set in this environment (LAPA_BLE_KEY, ...) is used
# as it is; an unset one gets a random value for this build.
#   usage: natives.sh <basedir> <build dir>
set -euo pipefail
BASE=$1; OUT=$2
JDK=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$OUT/native"
for lib in api-defs app-defs; do
  gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" \
    -o "$OUT/native/lib$lib.so" "$BASE/src/main/c/$lib.c"
done
[ -s "$OUT/keys.properties" ] && exit 0
key() { local v=${!1:-}; [ -n "$v" ] || v=$(head -c 24 /dev/urandom | base64 | tr '+/' '-_'); echo "$2=$v"; }
{ key LAPA_BLE_KEY lapa.ble.key
  key LAPA_PRIVATE_KEY lapa.private.key
  key LAPA_ENCRYPT_KEY lapa.encrypt.key
  key LAPA_ENCRYPT_MASTER_KEY lapa.encrypt.master.key
  key LAPA_STORAGE_KEY lapa.storage.key; } > "$OUT/keys.properties"
